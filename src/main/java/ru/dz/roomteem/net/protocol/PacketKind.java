package ru.dz.roomteem.net.protocol;

/**
 * Kind of a packet: a broadcast to all nodes or a request to one of them.
 */
public enum PacketKind {

    BROADCAST,

    REQUEST;

}
