/*
 * Wraps the RMI registry on one fixed port: the constructor creates a registry in this JVM, or, if
 * that fails, takes a reference to one already on the local port. bind registers objects in that
 * registry, while find queries another host's registry on the same port.
 */
package ru.dz.roomteem.rmi;

import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RmiRegistryManager 
	{
	/**
	 * Used for local creation, local fallback and remote lookups alike, so every peer must use
	 * this same port.
	 */
	private static final int RMI_REGISTRY_PORT = 1099;
	private static final Logger log = Logger.getLogger(RmiRegistryManager.class.getName());
	private Registry registry = null;

	public RmiRegistryManager() throws RemoteException
		{
		// Try to start our own registry first, fall back to an already running one
		try
			{
			registry = LocateRegistry.createRegistry(RMI_REGISTRY_PORT);
			log.fine("RMI registry is ready."); //$NON-NLS-1$
			}
		catch (Exception e)
			{
			log.log(Level.SEVERE, "unable to start RMI registry server: "+e.getMessage(), e); //$NON-NLS-1$
			}

		// Null here only when createRegistry threw, for example because the port is taken; that
		// exception was logged, not rethrown.
		if( registry == null )
			{
			try
				{
				registry = LocateRegistry.getRegistry(RMI_REGISTRY_PORT);
				}
			catch (RemoteException e)
				{
				log.log(Level.SEVERE, "unable to find RMI registry server: "+e.getMessage(), e); //$NON-NLS-1$
				throw e;
				}
			}
		}

	public void bind( String name, Remote obj ) throws AccessException, RemoteException
		{
		// rebind replaces any object already bound under this name instead of failing.
		registry.rebind(name, obj);
		}

	public Remote find( String host, String name ) throws AccessException, RemoteException, NotBoundException
		{
		// A fresh registry reference on each call; lookup throws NotBoundException if the name is
		// absent.
		Registry remoteRegistry = LocateRegistry.getRegistry(host, RMI_REGISTRY_PORT);
		return remoteRegistry.lookup(name);
		}
	}
