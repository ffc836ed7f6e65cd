/*
 * Network constants: UDP and TCP share one port number, packet size is limited to 2048, and the
 * multicast group address is fixed.
 */
package ru.dz.roomteem.net.protocol;

/**
 * Global network defaults and limits.
 */
public class ProtocolDefs {

    /** Protocol version */
    public static final int VERSION = 0;

    public static final int UDP_PORT = 16013;
    public static final int TCP_PORT = 16013;

    public static final int MAX_PACKET_SIZE = 2048;

    public final static String multicastGroupName = "238.16.0.33";
    
}
