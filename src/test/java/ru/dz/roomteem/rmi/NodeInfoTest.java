/*
 * The test starts RoomTeemMain in a child JVM that shares this JVM's preferences root and home
 * folder. It polls the RMI registry port until RmiManager returns the node's info for the local
 * host name. It then compares address, given name and host name against what this JVM sees. The
 * child is always destroyed and awaited in finally.
 */
package ru.dz.roomteem.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.NotBoundException;

import org.junit.Test;

import ru.dz.roomteem.rmi.interfaces.RoomTeemNodeInfo;
import ru.dz.roomteem.setup.ConfigurationFactory;

public class NodeInfoTest {

	/** A node started with -alpha publishes its info; another JVM reads it by host name. */
	@Test
	public void nodeInfoIsReadFromAnotherJvm() throws Exception {
		Process node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Droomteem.netif=lo",
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
				"-Duser.home=" + System.getProperty("user.home"),
				"ru.dz.roomteem.RoomTeemMain", "-noupdate", "-alpha")
				.redirectErrorStream(true).redirectOutput(new File("target/rmi-node.log")).start();
		try {
			InetAddress local = InetAddress.getLocalHost();
			RoomTeemNodeInfo info = null;
			// Up to 120 tries at 500 ms each gives the node 60 s to start.
			for (int i = 0; info == null && i < 120; i++) {
				Thread.sleep(500);
				try {
					new Socket(local, 1099).close(); // the node's registry is up: don't make our own
					// An IOException means the registry is not reachable yet, and
					// NotBoundException means the info is not bound yet. Both are ignored so the
					// loop tries again.
					info = new RmiManager().getNodeInfo(local.getHostName());
				} catch (IOException | NotBoundException e) {
				}
			}
			assertNotNull("no node info, see target/rmi-node.log", info);
			assertEquals(local.getHostAddress(), info.getIpAddress());
			// This JVM's configuration matches the child's because both read the same preferences
			// root and home folder.
			assertEquals(ConfigurationFactory.getConfiguration().getGeneral().getNetNodeName(), info.getGivenName());
			assertEquals(local.getHostName(), info.getHostName());
		} finally {
			node.destroy();
			node.waitFor();
		}
	}
}
