/*
 * Packet types; NetClient handles NODE, INFO and DATA and logs the others.
 */
package ru.dz.roomteem.net.protocol;

public enum PacketType {

    PING,
    
    NODE,
    
    INFO,
    
    DATA;
    
    
    
}
