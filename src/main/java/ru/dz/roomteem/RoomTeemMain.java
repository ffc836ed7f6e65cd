package ru.dz.roomteem;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.UIManager;

import ru.dz.roomteem.chat.BroadcastFrame;
import ru.dz.roomteem.chat.ChatFrame;
import ru.dz.roomteem.clipboard.ClipboardManager;
import ru.dz.roomteem.clipboard.SharedData;
import ru.dz.roomteem.inbox.FileStorage;
import ru.dz.roomteem.menu.ListFrame;
import ru.dz.roomteem.net.protocol.NetException;
import ru.dz.roomteem.net.protocol.NetPacket;
import ru.dz.roomteem.net.protocol.PacketKind;
import ru.dz.roomteem.net.protocol.PacketType;
import ru.dz.roomteem.net.server.NetServer;
import ru.dz.roomteem.processing.PictureEditor;
import ru.dz.roomteem.rmi.NodeInfo;
import ru.dz.roomteem.rmi.RmiManager;
import ru.dz.roomteem.setup.ConfigurationFactory;
import ru.dz.roomteem.tcp.TcpFileSender;
import ru.dz.roomteem.update.UpdaterRunner;
import ru.dz.roomteem.upload.UploadDialog;

/**
 * This class has main() and contains common code.
 * It parses arguments, creates TrayManager, NetServer etc
 *
 */
public class RoomTeemMain {

	private static final Logger log = Logger.getLogger(RoomTeemMain.class.getName());

	private static TrayManager tm;

	private static NetServer netServer;
	private static TcpFileSender tcpServer;

	/**
	 * Read from configuration when the class is initialized, before main parses any argument.
	 */
	private static String hostname = 
		ConfigurationFactory.getConfiguration().getGeneral().getNetNodeName();
	private static Menu receiveHostsMenu = new Menu();

	private static FileStorage fileStorage;

	private static boolean argNoUpdate = false;
	private static boolean argAlphaFeaturesEnabled = false;
	private static boolean argBetaFeaturesEnabled = false;
	private static int argVerbose = 0;

	private static UpdaterRunner updaterRunner = new UpdaterRunner();
	private static RmiManager rmiManager;

	/**
	 * Starts the application
	 * @param args
	 * @throws RemoteException 
	 */
	public static void main(String[] args) throws RemoteException {
		log.severe("Starting");

		setLookAndFeel();

		// parse args
		for( String arg : args ) {
			// Flags are matched ignoring case, and unknown arguments are ignored. -verbose can be
			// repeated.
			if( arg.equalsIgnoreCase("-noupdate") ) argNoUpdate = true;
			if( arg.equalsIgnoreCase("-alpha") ) 	argAlphaFeaturesEnabled = true;
			if( arg.equalsIgnoreCase("-beta") ) 	argBetaFeaturesEnabled = true;
			if( arg.equalsIgnoreCase("-verbose") ) 	argVerbose++;
		}

		// Zero -verbose flags keep only SEVERE, one adds WARNING, and two or more log everything.
		// The "Starting" line above comes before this and is SEVERE, so it always appears.
		if( argVerbose > 1 )
			Logger.getLogger("").setLevel(Level.ALL);
		else if( argVerbose > 0 )
			Logger.getLogger("").setLevel(Level.WARNING);
		else
			Logger.getLogger("").setLevel(Level.SEVERE);


		// update plugins and self
		//
		if(!argNoUpdate)
			updaterRunner.start();

		// Showing tray icon before the network is started.
		//
		tm = new TrayManager(); // shows tray icon and menu

		// Any socket or I/O failure here ends the process with status 1, even though the tray icon
		// is already showing.
		try {
			netServer = new NetServer(hostname) {
				@Override
				protected void newNodeEvent(String senderHostName) {
					addNewHost(senderHostName);
		}};
		// tcpServer is created only after the UDP server is running. If NetServer fails, it stays
		// null until the process exits.
		netServer.setRunning(true);
		tcpServer = new TcpFileSender();
		} catch (SocketException e) {
			log.log(Level.SEVERE, "Can't start network", e);
			System.exit(1);
		} catch (IOException e) {
			log.log(Level.SEVERE, "Can't start network", e);
			System.exit(1);
		}

		// RMI and the picture editor start only with -alpha. A publish failure is logged and
		// startup continues.
		if(argAlphaFeaturesEnabled) {
			// here we set up RMI
			rmiManager = new RmiManager();
			try {
				rmiManager.publishNodeInfo(new NodeInfo(getHostname()));
			} catch (IOException e) {
				log.log(Level.SEVERE, "Can't publish node info", e);
			}
			
			// open graphics editor window during startup
			openAnnotateFrame();
		}
		
		// Created last, so getFileStorage returns null until main has finished.
		fileStorage = new FileStorage();
	}



    private static boolean landf_was_set = false;
	/**
	 * Sets system default look&feel
	 */
	private static void setLookAndFeel() {
		// The flag is set only on success, so a failed attempt is retried each time a frame getter
		// runs.
		if( landf_was_set ) return;
		try {
			UIManager.setLookAndFeel(
			        UIManager.getSystemLookAndFeelClassName());
			landf_was_set = true;
		} catch (Exception e) {
			log.log(Level.SEVERE, "Unable to set system default look and feel");
		}
	}


	private static Set<String> knownHosts = new HashSet<String>();
	private static int generationNumber = 0;


	/**
	 * Registers new host name as possible remote RoomTeem servers
	 * @param senderHostName
	 */
	protected static void addNewHost(String senderHostName) {
		// Case-sensitive check. createMenuItem records the name, so each distinct name gets only
		// one item through this path.
		if( knownHosts.contains(senderHostName) ) return;
			// Logged at SEVERE, so it shows even without -verbose.
			log.severe("Got host name: "+senderHostName);
		MenuItem mi = createMenuItem(senderHostName);
		receiveHostsMenu.add(mi);
	}	

	/**
	 * Creates menu item that is suitable to be put to clipboard
	 * @param nodeName
	 * @return the menu item
	 */
	private static MenuItem createMenuItem(String nodeName) {
		knownHosts.add(nodeName);
		MenuItem mi = new MenuItem(nodeName);
		receiveHostsMenu.add(mi);

		mi.setActionCommand(nodeName);

		mi.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				RoomTeemMain.putToClipboard(e.getActionCommand());
		}});
		return mi;
	}

	/**
	 * puts to clipboard data received from particular node
	 * @param nodeName node name to put from
	 */
	protected static void putToClipboard(String nodeName) {
		// The icon is cleared before the lookup, so it resets even when there is nothing to paste.
		tm.setIcon_Clipboard(false);
		// Exact, case-sensitive lookup by the item's action command, which is the node name the
		// item was created with.
		SharedData sharedData = receivedData.get(nodeName);
		if( sharedData == null ) { // the node has announced itself, but shared nothing yet
			showErrorMessage(Messages.getString("RoomTeemMain.9"), Messages.getString("RoomTeemMain.18")+Messages.getString("RoomTeemMain.20")+nodeName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		// Any failure while pasting is shown to the user instead of being thrown back to the menu
		// handler.
		try {
			sharedData.putToClipboard();
		} catch (Exception e1) {
			showErrorMessage(Messages.getString("RoomTeemMain.9"),e1.getMessage());
		}
	}




	/**
	 * @return host name
	 */
	public static String getHostname() {
		return hostname;
	}

	/**
	 * @return number of last clipboard broadcast
	 */
	public static int getGenerationNumber() {
		return generationNumber;
	}

	/**
	 * Increments clipboard broadcast number
	 */
	public static void incrementGenerationNumber() {
		generationNumber++;
	}




	/**
	 * Shows message to user about another node has clipboard
	 * @param type type of mail contents *according to Clipboard.getContents()
	 * @param hostName host name to be shown
	 * @param fileName file name to be shown
	 */
	private static void informAboutReception(String type, String hostName, String fileName) {
		// The icon is set even when reception notices are turned off in configuration.
		tm.setIcon_Clipboard(true);

		if(!ConfigurationFactory.getConfiguration().getGeneral().isInformAboutClipboardReceptionField()) return;

		String typeName = type;
		boolean useFileName = false;

		// A null type and the literal string "null" map to different messages. An unrecognized
		// type is shown as-is.
		if( typeName == null) typeName = Messages.getString("RoomTeemMain.10");
		else if( typeName.equalsIgnoreCase("file")) {typeName = Messages.getString("RoomTeemMain.12"); useFileName = true;} // file was sent
		else if( typeName.equalsIgnoreCase("image")) typeName = Messages.getString("RoomTeemMain.14"); // image was sent
		else if( typeName.equalsIgnoreCase("text")) typeName = Messages.getString("RoomTeemMain.16"); // text was sent
		else if( typeName.equalsIgnoreCase("null")) typeName = Messages.getString("RoomTeemMain.18"); // nothing was sent

		String message = Messages.getString("RoomTeemMain.19") + typeName + Messages.getString("RoomTeemMain.20") + hostName;
		// The file name is shown only for the "file" type. Otherwise an empty string is passed.
		tm.notifyAboutReception(message, useFileName?fileName:"");
	}




	/**
	 * Receives short message in background
	 * @param name host name
	 * @param text message text
	 */
	public static void receiveMessage(String name, String text) {
		showMessage(Messages.getString("RoomTeemMain.MessageFrom")+name, text);
	}



	private static Map<String,SharedData> receivedData = new HashMap<String,SharedData>();


	/**
	 * receives clipboard data from remote node
	 * @param sharedData
	 */
	public static void receive(SharedData sharedData) {
		extendMenu(sharedData.getNodeName());
		// Keyed by node name, so a newer share from the same node replaces the older one. The menu
		// is extended first, so every key here has a menu item.
		receivedData.put(sharedData.getNodeName(), sharedData);
		getListFrame().setValuesFrom(receivedData);

		informAboutReception(sharedData.getDataType(), sharedData.getNodeName(), sharedData.getFileName());
	}


	/**
	 * extends menu with new node if needed
	 * @param nodeName
	 */
	private static void extendMenu(String nodeName) {
		MenuItem mi = null;
		for( int i = 0; i < receiveHostsMenu.getItemCount(); i++ ) {
			MenuItem item = receiveHostsMenu.getItem(i);
			// Labels are compared ignoring case, so a node name that differs only in case reuses
			// the existing menu item.
			if( item.getLabel().equalsIgnoreCase(nodeName) ) {
				mi = item; break;
			}
		}
		if( mi == null ) mi = createMenuItem(nodeName);
	}

	/**
	 * Receive message to chat frame in background
	 * @param who
	 * @param text
	 */
	public static void receiveChat(String who, String text) {
		getChatFrame().receiveChatMessage(who, text);
	}




	/**
	 * Puts error message to user interface
	 * @param head
	 * @param message
	 */
	public static void showErrorMessage(String head, String message) {
		tm.showErrorMessage(head, message);
	}

	/**
	 * Puts plain message to user interface
	 * @param head
	 * @param message
	 */
	public static void showMessage(String head, String message) {
		tm.showPlainMessage(head, message);
	}



	/// ------------------ Message Frames ----------------------


	private static ListFrame _listFrame = null;
	/**
	 * @return list frame, created if needed
	 */
	public static ListFrame getListFrame() {
		// Runs before the frame is created, so new windows pick up the system look and feel.
		setLookAndFeel();
		// Created on first use and reused afterwards, so later calls return the same window.
		if(_listFrame == null) _listFrame = new ListFrame();
		return _listFrame;
	}

	/**
	 * makes menu list appear..
	 */
	public static void openListFrame() {
		getListFrame().setValuesFrom(receivedData);
		getListFrame().setVisible(true);
		getListFrame().toFront();
		// Opening the list counts as seeing the received data, so the clipboard icon is cleared.
		tm.setIcon_Clipboard(false);
	}



	private static ChatFrame _chatFrame = null;
	/**
	 * @return chat frame
	 */
	public static ChatFrame getChatFrame() {
		setLookAndFeel();
		if(_chatFrame == null) _chatFrame = new ChatFrame();
		return _chatFrame;
	}

	/**
	 * makes chat frame appear
	 */
	public static void openChatFrame() {
		getChatFrame().setVisible(true);
		getChatFrame().toFront();
	}




	private static BroadcastFrame _broadcastFrame = null;
	private static UploadDialog _uploadDialog;

	/**
	 * @return broadcast mail dialog
	 */
	public static BroadcastFrame getBroadcastFrame() {
		setLookAndFeel();
		if(_broadcastFrame == null) _broadcastFrame = new BroadcastFrame();
		return _broadcastFrame;
	}

	/**
	 * makes broadcast mail dialog appear
	 */
	public static void openBroadcastFrame() {
		getBroadcastFrame().setVisible(true);
		getBroadcastFrame().toFront();
	}

	/**
	 * @return upload dialog
	 */
	public static UploadDialog getUploadDialog() {
		setLookAndFeel();
		if(_uploadDialog == null) _uploadDialog = new UploadDialog();
		return _uploadDialog;
	}
	
	/**
	 * Makes upload dialog appear
	 */
	public static void openUploadDialog() {
		getUploadDialog().setVisible(true);
		getUploadDialog().toFront();
	}

	static PictureEditor _annotateFrame = null;
	public static PictureEditor getAnnotateFrame() {
		setLookAndFeel();
		if(_annotateFrame == null) _annotateFrame = new PictureEditor();
		return _annotateFrame;
	}
	
	public static void openAnnotateFrame() {
		getAnnotateFrame().setVisible(true);
		getAnnotateFrame().toFront();
	}

	/// ------------------ for Message Frames ----------------------



	/**
	 * @return the tray manager
	 */
	public static TrayManager getTrayManager() {
		return tm;
	}

	/**
	 * @return the updaterRunner
	 */
	public static UpdaterRunner getUpdaterRunner() {
		return updaterRunner;
	}

	/**
	 * @return the netServer
	 */
	public static NetServer getNetServer() {
		return netServer;
	}





	/**
	 * @return receiveHostsMenu
	 */
	public static Menu getReceiveHostsMenu() {
		return receiveHostsMenu;
	}

	/**
	 * @return tcpServer
	 */
	public static TcpFileSender getTcpServer() {
		return tcpServer;
	}
	
	public static FileStorage getFileStorage() {
		return fileStorage;
	}

	public static boolean isArgAlphaFeaturesEnabled() {
		return argAlphaFeaturesEnabled;
	}
	
	public static boolean isArgBetaFeaturesEnabled() {
		return argBetaFeaturesEnabled;
	}


	/**
	 * Sends clipboard broadcast as result of application menu
	 * @param transf transferable object from clipboard
	 * (to be passed to TCP sender)
	 */
	public static void sendClipboardAction(Transferable transf) {
		// The number is bumped before serialization, so a failed send still uses up a generation.
		// For example, if generation 5 fails, the next broadcast carries 6.
		incrementGenerationNumber();

		NetPacket p = new NetPacket(PacketKind.BROADCAST,PacketType.DATA);
		try {
			getTcpServer().setDataToSend(transf,p);
		} catch (IOException e) {
			log.log(Level.SEVERE, "Transferable serialization error", e);
			showErrorMessage(Messages.getString("RoomTeemMain.23"), e.getMessage()); //$NON-NLS-1$
			return;
		} catch (UnsupportedFlavorException e) {
			log.log(Level.SEVERE, "Transferable serialization error", e);
			showErrorMessage(Messages.getString("RoomTeemMain.25"), Messages.getString("RoomTeemMain.26")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}


		String clipboardText = ClipboardManager.getClipboardText();
		p.setItem("NAME", "Clipboard");
		// Only text shorter than 128 characters rides in the packet itself. For example, a
		// 200-character clipboard leaves DATA unset, and the content is available only through the
		// TCP sender.
		if( clipboardText != null )
			if( clipboardText.length() < 128 )	
				p.setItem("DATA", clipboardText);
		// Set once per call, so both copies sent below share this value.
		p.setItem("GenN", getGenerationNumber());

		try {
			// The same packet goes out twice, so receivers see every clipboard broadcast twice.
			// Both copies carry the same GenN value, which lets a receiver tell a repeat from a
			// new broadcast.
			getNetServer().getIo().sendPacket(p);
			getNetServer().getIo().sendPacket(p);
			if(ConfigurationFactory.getConfiguration().getGeneral().isInformAboutClipboardSent())
			showMessage(Messages.getString("RoomTeemMain.31"), Messages.getString("RoomTeemMain.32")+"RoomTeem"+Messages.getString("RoomTeemMain.33")); //$NON-NLS-1$ //$NON-NLS-2$			
		} catch (NetException e1) {
			log.log(Level.SEVERE, "Can't send packet", e1);
			showErrorMessage(Messages.getString("RoomTeemMain.35"), Messages.getString("RoomTeemMain.36"));
			return;
		}
	}


	/**
	 * Sends broadcast message
	 * @param messageText
	 */
	public static void sendBroadcastMessage(String messageText) {
		NetPacket p = new NetPacket(PacketKind.BROADCAST,PacketType.DATA);

		p.setItem("NAME", "Message");
		p.setItem("TEXT", messageText);

		try {
			getNetServer().getIo().sendPacket(p);
			// Sent twice like the clipboard broadcast, but with no GenN item, so both copies look
			// identical to a receiver.
			getNetServer().getIo().sendPacket(p);
			showMessage(Messages.getString("RoomTeemMain.40"), //$NON-NLS-1$
					Messages.getString("RoomTeemMain.41")+"RoomTeem"+Messages.getString("RoomTeemMain.42")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NetException e1) {
			log.log(Level.SEVERE, "Can't send packet", e1);
			showErrorMessage(Messages.getString("RoomTeemMain.44"), Messages.getString("RoomTeemMain.45")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
	}


	public static void sendChat(String text) {
		NetPacket p = new NetPacket(PacketKind.BROADCAST,PacketType.DATA);
		p.setItem("NAME", "Chat");
		p.setItem("TEXT", text);

		try {
			// Chat goes out only once, and a failure is only logged. The user gets no error
			// dialog.
			getNetServer().getIo().sendPacket(p);
		} catch (NetException e1) {
			log.log(Level.SEVERE, "Can't send packet", e1);
			return;
		}
	}
}
