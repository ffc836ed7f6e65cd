/*
 * Remote view of a network node, reporting its IP address, given name and host name as strings.
 */
package ru.dz.roomteem.rmi.interfaces;

import java.rmi.Remote;

public interface RoomTeemNodeInfo extends Remote {
	String getIpAddress ();
	String getGivenName ();
	String getHostName ();
}
