/*
 * The class sets up one run and then checks its results. startTwice runs once before the tests. It
 * saves a new node name through the Settings frame in this JVM and flushes preferences. It then
 * registers a NetIO callback that collects node names and makes an XDG http handler that appends
 * each opened URL to a file. Last, it starts a child JVM that runs main with menu labels, and
 * stores that child's merged output and exit code. Each test only reads what startTwice left:
 * output, exitCode, announced, the updater log and the browsed file.
 */
package ru.dz.roomteem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.dz.roomteem.net.protocol.NetIO;
import ru.dz.roomteem.net.protocol.NetPacket;
import ru.dz.roomteem.net.protocol.PacketType;
import ru.dz.roomteem.setup.ConfigurationFactory;

/**
 * Start, settings, help and updates: the node name is saved in the Settings frame here,
 * then RoomTeem starts in a second JVM, as a user starts it, and picks tray menu items.
 */
public class StartTest {

	private static final String NEW_NAME = "renamed-node";
	/**
	 * This is the parent folder of user.home; the XDG folders and the browsed file are made under
	 * it.
	 */
	private static final File TARGET = new File(System.getProperty("user.home")).getParentFile();
	private static final File browsed = new File(TARGET, "xdg/browsed");
	/**
	 * ROOMTEEM_UPDATER_LOG must be set, because new File(null) throws NullPointerException and
	 * would fail class initialisation.
	 */
	private static final File updaterLog = new File(System.getenv("ROOMTEEM_UPDATER_LOG"));
	/**
	 * This holds every line the child JVM printed, in order; it is complete before any test runs.
	 */
	private static final List<String> output = new ArrayList<String>();
	/**
	 * The set is synchronized because receivePacket may add to it on a thread other than the
	 * test's.
	 */
	private static final Set<String> announced = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * This is the child's exit status, which startShowsTheTrayMenuAndExitQuits expects to be 0.
	 */
	private static int exitCode;

	/** The second JVM: starts RoomTeem, prints its tray menu, picks the items named in args. */
	public static void main(String[] args) throws Exception {
		// main must have added a tray icon before it returns, or index 0 throws
		// ArrayIndexOutOfBoundsException.
		RoomTeemMain.main(new String[0]);
		Menu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		printMenu(menu, "MENU ");
		// Labels are picked in argument order. After each pick, a 1.5 s pause lets the action show
		// its window before the visible frames are listed.
		for (String label : args) {
			pick(menu, label);
			Thread.sleep(1500);
			for (Frame f : Frame.getFrames())
				if (f.isVisible()) System.out.println("FRAME " + f.getTitle());
		}
	}

	/**
	 * Prints labels depth-first, extending the prefix with each submenu label and a slash, e.g.
	 * "MENU Help/Web help".
	 */
	private static void printMenu(Menu menu, String prefix) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println(prefix + item.getLabel());
			if (item instanceof Menu) printMenu((Menu) item, prefix + item.getLabel() + "/");
		}
	}

	/**
	 * Every matching leaf item in the whole tree is fired, not just the first. A submenu's own
	 * label is never fired, because the Menu branch is taken first.
	 */
	private static void pick(Menu menu, String label) throws Exception {
		for (int i = 0; i < menu.getItemCount(); i++) {
			final MenuItem item = menu.getItem(i);
			if (item instanceof Menu) pick((Menu) item, label);
			else if (item.getLabel().equals(label))
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						// Each listener gets an ActionEvent with the item as source and its action
						// command, as a real click would give. invokeAndWait returns only after
						// they all ran on the event thread.
						for (ActionListener l : item.getActionListeners())
							l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
					}
				});
		}
	}

	/**
	 * Searches depth-first below c, not c itself, and returns the first match or null. A non-null
	 * tip is allowed only with JButton types, since the tooltip is read through a JButton cast.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String tip) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (tip == null || tip.equals(((JButton) child).getToolTipText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, tip);
				if (found != null) return found;
			}
		}
		return null;
	}

	@BeforeClass
	public static void startTwice() throws Exception {
		// Settings: a new node name in the Personal tab, then Save
		ConfigurationFactory.startConfig();
		// The last frame with that title wins; if none is found, settings is null and find throws
		// NullPointerException.
		Frame found = null;
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("RoomTeem: Settings")) found = f;
		final Frame settings = found;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The first JTextField found depth-first is taken as the node name field.
				find(settings, JTextField.class, null).setText(NEW_NAME);
				find(settings, JButton.class, "Save settings").doClick();
			}
		});
		// The child JVM gets the same java.util.prefs.userRoot, so it reads the name saved here
		// only after this flush.
		Preferences.userRoot().flush();

		// The instance is not kept; its receivePacket adds the NAME item of each NODE packet to
		// announced.
		new NetIO() {
			@Override
			protected void receivePacket(NetPacket packet) {
				if (packet.getType() == PacketType.NODE) announced.add(packet.getStringItem("NAME"));
			}
		};

		// A browser stand-in that records the page it is asked to open
		File apps = new File(TARGET, "xdg/data/applications");
		// XDG looks for desktop entries in $XDG_DATA_HOME/applications and for mimeapps.list in
		// $XDG_CONFIG_HOME, set at 140 and 141.
		File config = new File(TARGET, "xdg/config");
		apps.mkdirs();
		config.mkdirs();
		// %u becomes $0 of sh, so each opened URL is appended as one line to browsed.
		write(new File(apps, "recorder.desktop"), "[Desktop Entry]\nType=Application\nName=recorder\n"
				+ "Exec=sh -c 'echo \"$0\" >> " + browsed + "' %u\nMimeType=x-scheme-handler/http;\n");
		write(new File(config, "mimeapps.list"), "[Default Applications]\nx-scheme-handler/http=recorder.desktop\n");
		// Both files are appended to, so old copies are removed to let the tests see this run
		// only.
		browsed.delete();
		updaterLog.delete();

		// The label order matters: the updater log must read /silent, /checknow, /configure. Exit
		// comes last, so every earlier pick has run first.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Droomteem.netif=lo",
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
				StartTest.class.getName(), "Check for updates", "Updates options", "Web help", "About RoomTeem", "Exit");
		pb.environment().put("XDG_DATA_HOME", apps.getParent());
		pb.environment().put("XDG_CONFIG_HOME", config.getPath());
		// Stderr is merged so a single stream is drained. Reading to end of stream before waitFor
		// keeps the child from blocking on a full pipe.
		pb.redirectErrorStream(true);
		Process child = pb.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(child.getInputStream()));
		for (String line; (line = r.readLine()) != null;)
			output.add(line);
		exitCode = child.waitFor();
	}

	private static void write(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void startShowsTheTrayMenuAndExitQuits() {
		// These are paths as printMenu writes them, without the MENU prefix.
		for (String label : new String[] { "Send", "Get", "Show", "Chat", "Broadcast", "Annotate", "Upload",
				"Settings", "Help", "Help/Web help", "Help/About RoomTeem", "Help/Updates options",
				"Help/Check for updates", "Exit" })
			assertTrue(label + " in " + output, output.contains("MENU " + label));
		assertEquals(output.toString(), 0, exitCode);
	}

	@Test
	public void savedNodeNameIsAnnouncedAfterRestart() {
		assertTrue(announced.toString(), announced.contains(NEW_NAME));
	}

	@Test
	public void updatesRunTheUpdaterSilentlyAndFromTheMenu() throws IOException {
		// The whole log must be exactly these three lines in this order.
		assertEquals("[/silent, /checknow, /configure]", Files.readAllLines(updaterLog.toPath()).toString());
	}

	@Test
	public void helpOpensTheWebPageAndAbout() throws Exception {
		// Waits up to 50 × 100 ms = 5 s, since the handler runs outside the child JVM.
		for (int i = 0; i < 50 && !browsed.exists(); i++)
			Thread.sleep(100);
		// The file must hold exactly one line, so only one URL was opened in the whole run.
		assertEquals("[http://vendor.example/solutions/roomteem]", Files.readAllLines(browsed.toPath()).toString());
		// main prints this after a pick left a visible frame titled exactly RoomTeem.
		assertTrue(output.toString(), output.contains("FRAME RoomTeem"));
	}
}
