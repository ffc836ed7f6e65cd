/*
 * Runs a node that adds self-announcement to the client behavior it inherits. While it is running,
 * a daemon thread multicasts a NODE packet holding the host name every five seconds. setRunning
 * starts and stops that thread, and the announceThread field decides which thread is current.
 */
package ru.dz.roomteem.net.server;

import java.io.IOException;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.dz.roomteem.net.client.NetClient;
import ru.dz.roomteem.net.protocol.NetException;
import ru.dz.roomteem.net.protocol.NetIO;
import ru.dz.roomteem.net.protocol.NetPacket;
import ru.dz.roomteem.net.protocol.PacketKind;
import ru.dz.roomteem.net.protocol.PacketType;

/**
 * Network node: a client which also announces itself to the others.
 */
public class NetServer extends NetClient {

	private static final Logger log = Logger.getLogger( NetServer.class.getName() );

	/** How often this node announces itself */
	private static final long ANNOUNCE_PERIOD_MS = 5000;

	private final String hostName;

	private volatile Thread announceThread = null;

	public NetServer(String hostName) throws SocketException, IOException {
		this.hostName = hostName;
	}

	/**
	 * Starts or stops announcing this node to the others.
	 */
	public synchronized void setRunning(boolean running) {
		if( !running ) {
			if( announceThread != null )
				announceThread.interrupt();
			announceThread = null;
			return;
		}
		// Starting while already running does nothing, so only one announcer is current at a time.
		if( announceThread != null )
			return;

		announceThread = new Thread() {
			public void run() {
				// Stopping clears the field and a restart replaces it. An old thread therefore
				// ends at its next check even if it missed the interrupt.
				while( announceThread == this ) {
					// The first announcement goes out at once, before the first sleep.
					sendNodeInfo();
					try {
						Thread.sleep(ANNOUNCE_PERIOD_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		announceThread.setName("Node announcer"); //$NON-NLS-1$
		announceThread.setDaemon(true);
		announceThread.start();
	}

	private void sendNodeInfo() {
		NetPacket p = new NetPacket(PacketKind.BROADCAST, PacketType.NODE);
		p.setItem("NAME", hostName); //$NON-NLS-1$
		try {
			io.sendPacket(p);
		} catch (NetException e) {
			// A failed send is logged only. The loop keeps running and tries again after the next
			// period.
			log.log(Level.SEVERE, "Can't send node info", e);
		}
	}

	public NetIO getIo() {
		return io;
	}

}
