/*
 * One known remote node. Its identity hash is fixed, while its address and name can change as the
 * node announces itself again.
 */
package ru.dz.roomteem.net.protocol;

import java.net.InetAddress;

/**
 * A node we have heard of: its name, address and identity.
 */
public class NetNode {

    private final NodeHash hash;
    /**
     * Volatile because NodeList updates these fields under its own lock, while the getters read
     * them without any lock.
     */
    private volatile InetAddress address;
    private volatile String name;

    NetNode(NodeHash hash, InetAddress address, String name) {
        this.hash = hash;
        this.address = address;
        this.name = name;
    }

    public NodeHash getHash() {
        return hash;
    }

    public InetAddress getAddress() {
        return address;
    }

    /**
     * Package-private, so only code in the protocol package can change it.
     */
    void setAddress(InetAddress address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

}
