package ru.dz.roomteem.net.protocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends and receives packets over UDP multicast.
 * <p>
 * The system property <code>roomteem.netif</code> names the network
 * interface to use; if unset, the system default one is used.
 * Packets sent by this very instance are not passed to {@link #receivePacket(NetPacket)}.
 */
public abstract class NetIO {

    private static final Logger log = Logger.getLogger(NetIO.class.getName());

    private final NodeHash nodeHash = new NodeHash();
    private final InetAddress group;
    private final MulticastSocket socket;

    public NetIO() throws SocketException, IOException {
        group = InetAddress.getByName(ProtocolDefs.multicastGroupName);
        socket = new MulticastSocket(ProtocolDefs.UDP_PORT);

        String ifName = System.getProperty("roomteem.netif"); //$NON-NLS-1$
        try {
            if( ifName != null ) {
                NetworkInterface netIf = NetworkInterface.getByName(ifName);
                if( netIf == null )
                    throw new SocketException("No network interface "+ifName);
                socket.setNetworkInterface(netIf);
                socket.joinGroup(new InetSocketAddress(group, ProtocolDefs.UDP_PORT), netIf);
            } else
                socket.joinGroup(group);
        } catch (IOException e) {
            socket.close();
            throw e;
        }

        Thread receiveThread = new Thread() {
            public void run() {
                receiveLoop();
            }
        };
        receiveThread.setName("UDP receiver"); //$NON-NLS-1$
        receiveThread.setDaemon(true);
        receiveThread.start();
    }

    private void receiveLoop() {
        byte[] buf = new byte[ProtocolDefs.MAX_PACKET_SIZE];
        while( true ) {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(dp);
            } catch (IOException e) {
                log.log(Level.SEVERE, "UDP receive failed", e);
                continue;
            }
            try {
                NetPacket packet = NetPacket.fromBytes(dp.getData(), dp.getLength(), dp.getAddress());
                if( nodeHash.equals(packet.getSrcNodeHash()) )
                    continue; // our own
                receivePacket(packet);
            } catch (Exception e) {
                log.log(Level.WARNING, "Packet from "+dp.getAddress()+" dropped", e);
            }
        }
    }

    /**
     * Called from the receiving thread for each packet from another node.
     */
    protected abstract void receivePacket(NetPacket packet) throws IOException, NetException;

    /**
     * Sends packet to all the nodes, marked as sent by this one.
     */
    public void sendPacket(NetPacket packet) throws NetException {
        byte[] data = packet.toBytes(nodeHash);
        try {
            socket.send(new DatagramPacket(data, data.length, group, ProtocolDefs.UDP_PORT));
        } catch (IOException e) {
            throw new NetException("Can't send packet", e);
        }
    }

}
