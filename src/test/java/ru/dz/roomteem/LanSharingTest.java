package ru.dz.roomteem;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.dz.roomteem.clipboard.ImageSelection;
import ru.dz.roomteem.net.protocol.*;
import ru.dz.roomteem.tcp.TcpFileReceiver.FileSelection;

/** Sharing between a node started by RoomTeemMain.main and a peer NetIO, on lo. */
public class LanSharingTest {

	interface Check { boolean ok() throws Exception; }
	interface Match { boolean ok(NetPacket p) throws Exception; }

	static final BlockingQueue<NetPacket> heard = new LinkedBlockingQueue<NetPacket>();
	static NetIO peer;
	static final Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();

	static NetIO netIO(final boolean listen) throws Exception {
		return new NetIO() {
			protected void receivePacket(NetPacket p) {
				if( listen ) heard.add(p);
			}
		};
	}

	static NetPacket packet(String name, String key, String value) {
		NetPacket p = new NetPacket(PacketKind.BROADCAST, name == null ? PacketType.NODE : PacketType.DATA);
		p.setItem("NAME", name == null ? value : name);
		p.setItem(key, value);
		return p;
	}

	static void waitFor(Check c) throws Exception {
		for( long end = System.currentTimeMillis() + 15000; !c.ok(); Thread.sleep(100) )
			if( System.currentTimeMillis() > end ) fail("timed out");
	}

	/** Next packet the peer hears that matches */
	static NetPacket heard(Match m) throws Exception {
		for( NetPacket p; (p = heard.poll(15, TimeUnit.SECONDS)) != null; )
			if( m.ok(p) ) return p;
		throw new AssertionError("not heard");
	}

	static void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	static <T> T find(Component c, Class<T> k) {
		if( k.isInstance(c) ) return k.cast(c);
		if( c instanceof Container )
			for( Component x : ((Container) c).getComponents() ) {
				T t = find(x, k);
				if( t != null ) return t;
			}
		return null;
	}

	static void type(Window w, String text) throws Exception {
		edt(() -> { JTextField f = find(w, JTextField.class); f.setText(text); f.postActionEvent(); });
	}

	static void texts(Component c, StringBuilder sb) {
		if( c instanceof Label ) sb.append(((Label) c).getText()).append('|');
		if( c instanceof Container ) for( Component x : ((Container) c).getComponents() ) texts(x, sb);
	}

	/** Closes tray balloons, as a user does, until one holding the text has shown */
	static void balloon(String text) throws Exception {
		waitFor(() -> {
			for( Window w : Window.getWindows() )
				if( w.getClass().getName().endsWith("Balloon") && w.isShowing() ) {
					StringBuilder sb = new StringBuilder();
					texts(w, sb);
					Button b = find(w, Button.class);
					edt(() -> { for( ActionListener l : b.getActionListeners() ) l.actionPerformed(new ActionEvent(b, 0, "")); });
					if( sb.indexOf(text) >= 0 ) return true;
				}
			return false;
		});
	}

	static MenuItem getItem(String node) {
		Menu m = RoomTeemMain.getReceiveHostsMenu();
		for( int i = 0; i < m.getItemCount(); i++ )
			if( m.getItem(i).getLabel().equals(node) ) return m.getItem(i);
		return null;
	}

	static Object showCell(String node, int col) {
		JTable t = find(RoomTeemMain.getListFrame(), JTable.class);
		for( int r = 0; r < t.getRowCount(); r++ )
			if( node.equals(t.getValueAt(r, 0)) ) return t.getValueAt(r, col);
		return null;
	}

	@BeforeClass
	public static void startNodeAndPeer() throws Exception {
		new File(System.getProperty("user.home")).mkdirs();
		RoomTeemMain.main(new String[] { "-noupdate" });
		RoomTeemMain.getListFrame(); // made before receiving starts, which may make it too
		peer = netIO(true);
		peer.sendPacket(packet(null, "NAME", "peer"));
		waitFor(() -> getItem("peer") != null);
	}

	@Test
	public void nodesListEachOtherButNotThemselves() throws Exception {
		heard(p -> p.getType() == PacketType.NODE && RoomTeemMain.getHostname().equals(p.getStringItem("NAME")));
		assertNotNull(getItem("peer"));
		assertNull(getItem(RoomTeemMain.getHostname()));
	}

	/** Send from the tray icon, the peer passes it back as its own, then Get ▸ peer */
	Object sendAndGet(Transferable t, String type, String shown, String notice, DataFlavor f) throws Exception {
		clip.setContents(t, null);
		for( TrayIcon i : SystemTray.getSystemTray().getTrayIcons() )
			if( "SEND".equals(i.getActionCommand()) ) i.getActionListeners()[0].actionPerformed(new ActionEvent(i, 0, "SEND"));
		final int gen = RoomTeemMain.getGenerationNumber();
		peer.sendPacket(heard(p -> "Clipboard".equals(p.getStringItem("NAME")) && p.getNumericItem("GenN") == gen));
		waitFor(() -> type.equals(showCell("peer", 1)) && shown.equals(showCell("peer", 2)));
		balloon(notice + " from peer");
		clip.setContents(new StringSelection("-"), null);
		MenuItem mi = getItem("peer");
		mi.getActionListeners()[0].actionPerformed(new ActionEvent(mi, 0, mi.getActionCommand()));
		waitFor(() -> clip.isDataFlavorAvailable(f) && !"-".equals(clip.getData(f)));
		return clip.getData(f);
	}

	@Test
	public void sendReceiveAndGetTextImageAndFile() throws Exception {
		assertEquals("short", sendAndGet(new StringSelection("short"), "TEXT", "short", "a text", DataFlavor.stringFlavor));

		String big = new String(new char[3000]).replace('\0', 'b');
		assertEquals(big, sendAndGet(new StringSelection(big), "TEXT", "--", "a text", DataFlavor.stringFlavor));

		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		img.setRGB(5, 7, 0xff0000);
		BufferedImage got = (BufferedImage) sendAndGet(new ImageSelection(img), "IMAGE", "--", "an image", DataFlavor.imageFlavor);
		assertEquals(30, got.getHeight());
		assertEquals(0xff0000, got.getRGB(5, 7) & 0xffffff);

		File f = File.createTempFile("sent", ".bin");
		f.deleteOnExit();
		byte[] bytes = new byte[200000];
		new Random(1).nextBytes(bytes);
		Files.write(f.toPath(), bytes);
		List<?> files = (List<?>) sendAndGet(new FileSelection(f), "FILE", f.getName(), "a file", DataFlavor.javaFileListFlavor);
		File stored = new File(System.getProperty("user.home"), "RoomTeem_Incoming/peer/" + f.getName());
		assertEquals(Collections.singletonList(stored), files);
		assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void showWindowSearchSelectsRowsOfNode() throws Exception {
		NetIO other = netIO(false);
		other.sendPacket(packet(null, "NAME", "other"));
		waitFor(() -> getItem("other") != null);
		other.sendPacket(packet("Clipboard", "DATA", "x"));
		peer.sendPacket(packet("Clipboard", "DATA", "y"));
		waitFor(() -> "x".equals(showCell("other", 2)) && "y".equals(showCell("peer", 2)));
		RoomTeemMain.openListFrame();
		JTable t = find(RoomTeemMain.getListFrame(), JTable.class);
		type(RoomTeemMain.getListFrame(), "pee");
		int[] rows = t.getSelectedRows();
		assertEquals(1, rows.length);
		assertEquals("peer", t.getValueAt(rows[0], 0));
	}

	@Test
	public void broadcastGoesOutUnlessEmptyAndShowsAsTrayMessage() throws Exception {
		type(RoomTeemMain.getBroadcastFrame(), "  ");
		type(RoomTeemMain.getBroadcastFrame(), "hello all");
		assertEquals("hello all", heard(p -> "Message".equals(p.getStringItem("NAME"))).getStringItem("TEXT"));

		peer.sendPacket(packet("Message", "TEXT", "hi from peer"));
		balloon("hi from peer");
	}

	@Test
	public void chatLinesGoBothWaysOnceAndFlagTheTray() throws Exception {
		JTable t = find(RoomTeemMain.getChatFrame(), JTable.class);
		peer.sendPacket(packet("Chat", "TEXT", "ping"));
		java.lang.reflect.Field flag = TrayManager.class.getDeclaredField("iconMessageShown");
		flag.setAccessible(true);
		waitFor(() -> t.getRowCount() == 1 && flag.getBoolean(RoomTeemMain.getTrayManager()));

		type(RoomTeemMain.getChatFrame(), "pong");
		assertEquals("pong", heard(p -> "Chat".equals(p.getStringItem("NAME"))).getStringItem("TEXT"));
		Thread.sleep(1000);
		assertEquals(2, t.getRowCount());
		assertEquals("peer: ping", t.getValueAt(0, 0));
		assertEquals("--: pong", t.getValueAt(1, 0));
	}
}
