package ru.dz.roomteem.tcp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class TcpFileReceiverTest {

	/** A Get whose sender drops the connection midway fails and leaves no progress window behind */
	@Test
	public void droppedConnectionFailsAndHidesTheProgress() throws Exception {
		// A fixed loopback port with a backlog of one; only the one Get below connects.
		final ServerSocket server = new ServerSocket(16013, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				OutputStream os = s.getOutputStream();
				// The type goes first as a 16-byte field, padded with zero bytes.
				os.write(Arrays.copyOf("TEXT".getBytes("ascii"), 16));
				os.write(new byte[1000]);
				Thread.sleep(1000); // past the time after which the progress window shows
				os.write(new byte[1000]);
				Thread.sleep(200);
				s.setSoLinger(true, 0); // the close resets the connection
			} catch (Exception e) {
			}
		}).start();
		try {
			new TcpFileReceiver(InetAddress.getLoopbackAddress(), 10000).getData("x", "peer");
			fail("a dropped connection must fail the Get");
		} catch (IOException e) {
		} finally {
			server.close();
		}
		// Every window of this JVM is checked, so a progress dialog still showing from the Get
		// fails the test.
		for (Window w : Window.getWindows())
			assertFalse(w instanceof TCPProgressDialog && w.isVisible());
	}
}
