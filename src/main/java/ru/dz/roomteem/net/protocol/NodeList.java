package ru.dz.roomteem.net.protocol;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Known nodes by their identity.
 */
public class NodeList {

    private final Map<NodeHash, NetNode> nodes = new HashMap<NodeHash, NetNode>();

    /**
     * Adds a node or updates the address and name of a known one.
     */
    public synchronized void updateNodeInfo(NodeHash hash, InetAddress address, String name) {
        NetNode node = nodes.get(hash);
        if( node == null ) {
            nodes.put(hash, new NetNode(hash, address, name));
            return;
        }
        node.setAddress(address);
        node.setName(name);
    }

    /**
     * @return the node, or null if unknown
     */
    public synchronized NetNode getNode(NodeHash hash) {
        return nodes.get(hash);
    }

}
