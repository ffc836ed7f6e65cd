/*
 * Publishes remote objects to an RMI registry under "RoomTeem." plus their runtime simple class
 * name, and looks up a node's info on a given host.
 */
package ru.dz.roomteem.rmi;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import ru.dz.roomteem.rmi.interfaces.RoomTeemNodeInfo;

public class RmiManager 
	{
	RmiRegistryManager registryManager = new RmiRegistryManager();
	
	public RmiManager() throws RemoteException
		{
		}

	private <T extends Remote> void publish(T object) throws RemoteException
		{
		String simpleName = object.getClass().getSimpleName();
		registryManager.bind( "RoomTeem."+simpleName, object ); //$NON-NLS-1$
		}
	
	public void publishNodeInfo( RoomTeemNodeInfo object ) throws RemoteException
		{
		publish(object);
		}

	public RoomTeemNodeInfo getNodeInfo( String hostname ) throws RemoteException, NotBoundException
		{
		// The lookup name uses NodeInfo's simple name, so it finds only an object published whose
		// runtime class is named NodeInfo.
		return (RoomTeemNodeInfo) registryManager.find( hostname, "RoomTeem."+NodeInfo.class.getSimpleName() );
		}
	
	
	}
