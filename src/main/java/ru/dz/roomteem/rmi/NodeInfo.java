package ru.dz.roomteem.rmi;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import ru.dz.roomteem.rmi.interfaces.RoomTeemNodeInfo;

/**
 * This node's info, published in the RMI registry with -alpha.
 * Travels by value: its methods don't throw RemoteException.
 */
public class NodeInfo implements RoomTeemNodeInfo, Serializable 
	{
	private static final long serialVersionUID = 1L;

	private final String ipAddress;
	private final String givenName;
	private final String hostName;

	/**
	 * @param givenName configured node name
	 * @throws UnknownHostException if the local host address can't be found
	 */
	public NodeInfo( String givenName ) throws UnknownHostException
		{
		InetAddress localHost = InetAddress.getLocalHost();
		this.ipAddress = localHost.getHostAddress();
		this.givenName = givenName;
		this.hostName = localHost.getHostName();
		}

	public String getIpAddress()
		{
		return ipAddress;
		}

	public String getGivenName()
		{
		return givenName;
		}

	public String getHostName()
		{
		return hostName;
		}
	}
