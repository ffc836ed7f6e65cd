/*
 * Puts the application into the system tray with two icons: a permanent one that carries the popup
 * menu and sends the clipboard when clicked, and a second one that is added only while there is
 * something to notify. Balloon messages and the blinking state images both go through the second
 * icon. Images to flash are kept in a shared vector of IconLoopItem entries, and a 500 ms Swing
 * timer steps a cursor through them, showing the default message image after the last one. When
 * the vector empties, the timer callback resets the image, takes the icon out of the tray and
 * stops itself.
 */
package ru.dz.roomteem;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import ru.dz.roomteem.misc.AboutFrame;
import ru.dz.roomteem.misc.VisualHelpers;
import ru.dz.roomteem.setup.ConfigurationFactory;

public class TrayManager {
    private static final Logger log = Logger.getLogger(TrayManager.class
	    .getName());

    private SystemTray tray;

    /**
     * Second tray icon, with no popup menu. It is put in the tray only on demand, and it shows
     * both the balloons and the rotating state images.
     */
    private TrayIcon messageIcon;
    /**
     * Added to the tray by the constructor. It holds the popup menu, and clicking it sends the
     * current clipboard contents.
     */
    private TrayIcon sendIcon;
    
    private Timer iconLoopTimer;

    private BufferedImage defaultIconImage;

    /**
     * Resting image of the message icon. It is also shown as the gap step after the last looped
     * image.
     */
    private BufferedImage messageIconDefaultImage;
    
    /**
     * Static, so a single About window is created lazily and reused every time the menu item is
     * chosen.
     */
    private static AboutFrame about = null;

    private final AbstractAction sendAction;

    private final AbstractAction openAction;

    public TrayManager() {
	tray = SystemTray.getSystemTray();

	// Both actions must exist before createPopupMenu runs, because the Send menu item reuses
	// sendAction.
	sendAction = new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		sendClipboardAction();
	    }
	};

	openAction = new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		openViewsAction();
	    }
	};

	PopupMenu menu = createPopupMenu();

	defaultIconImage = VisualHelpers.getApplicationIconImage();

	messageIconDefaultImage = VisualHelpers.loadImage("icons_001_tray_red_message.png"); //$NON-NLS-1$

	messageIcon = new TrayIcon(messageIconDefaultImage,
		"", null); //$NON-NLS-1$
	messageIcon.addActionListener(openAction);

	messageIcon.setActionCommand("OPEN"); //$NON-NLS-1$

	sendIcon = new TrayIcon(defaultIconImage, "", menu); //$NON-NLS-1$
	sendIcon.addActionListener(sendAction);
	sendIcon.setActionCommand("SEND"); //$NON-NLS-1$

	try {
	    tray.add(sendIcon);
	} catch (AWTException e) {
	    log.log(Level.SEVERE, "Error adding tray icon", e);
	}

	setupTrayTooltip();

	setupIconLoop();
    }

    private void sendClipboardAction() {
	// Reads whatever the system clipboard holds at the moment of the click and hands that
	// Transferable to RoomTeemMain.
	RoomTeemMain.sendClipboardAction(Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null));
    }

    /**
     * The message state opens the chat window and suppresses the list window, unless the clipboard
     * state is also set, which forces the list open too. With neither state set, the list window
     * opens. Afterwards the message icon leaves the tray if no looped images remain.
     */
    protected void openViewsAction() {
	boolean thenShowNeighbourhood = true;
	if (iconMessageShown) {
	    setIcon_Message(false);
	    RoomTeemMain.openChatFrame();
	    thenShowNeighbourhood = false;
	}
	if (iconClipboardShown) {
	    setIcon_Clipboard(false);
	    thenShowNeighbourhood = true;
	}
	if(thenShowNeighbourhood)
	    RoomTeemMain.openListFrame();
	checkIfRemoveMessageIcon();
    }

    /**
     * Each message method first makes sure messageIcon is in the tray, since the balloon is
     * displayed from that icon and it may not have been added yet.
     */
    public void notifyAboutReception(String head, String message) {
	enableSeparateMessageIcon(true);
	messageIcon.displayMessage(head, message, TrayIcon.MessageType.INFO);
    }

    public void showErrorMessage(String head, String message) {
	enableSeparateMessageIcon(true);
	messageIcon.displayMessage(head, message, TrayIcon.MessageType.ERROR);
    }

    public void showPlainMessage(String head, String message) {
	enableSeparateMessageIcon(true);
	messageIcon.displayMessage(head, message, TrayIcon.MessageType.INFO);
    }

    
    /**
     * Builds the Help submenu: web help and About, then a separator, then the two updater entries.
     */
    private Menu createHelpMenu() {
	Menu menuHelp = new Menu();
	menuHelp.setLabel(Messages.getString("TrayManager.HelpMenuItem"));

	MenuItem menuCheckForUpdates = new MenuItem();
	menuCheckForUpdates.setLabel(Messages
		.getString("TrayManager.CheckForUpdates")); //$NON-NLS-1$
	menuCheckForUpdates.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Any failure of the immediate update check is shown to the user as an error carrying the
		// exception text.
		try {
		    RoomTeemMain.getUpdaterRunner().runCheckNow();
		} catch (Exception e1) {
		    RoomTeemMain.showErrorMessage(Messages.getString("TrayManager.Updater"), //$NON-NLS-1$
			    e1.getMessage());
		}
	    }
	});

	MenuItem menuUpdatesOptions = new MenuItem();
	menuUpdatesOptions.setLabel(Messages
		.getString("TrayManager.UpdatesOptions")); //$NON-NLS-1$
	menuUpdatesOptions.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		RoomTeemMain.getUpdaterRunner().runConfigure();
	    }
	});

	MenuItem helpItem = new MenuItem(Messages.getString("TrayManager.WebHelpMenuItem")); //$NON-NLS-1$
	helpItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// A bad URI or a failure to open the page is logged and also shown to the user, titled
		// with the menu label.
		try {
		    VisualHelpers.openUrl(new URI("http://vendor.example/solutions/roomteem")); //$NON-NLS-1$
		} catch (IOException | URISyntaxException e1) {
		    log.log(Level.SEVERE, "Can't open web help", e1);
		    RoomTeemMain.showErrorMessage(Messages.getString("TrayManager.WebHelpMenuItem"), e1.getMessage()); //$NON-NLS-1$
		}
	    }
	});

	MenuItem aboutItem = new MenuItem(Messages.getString("TrayManager.AboutMenuItem")+Version.NAME); //$NON-NLS-1$
	aboutItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if(about == null)
		    about = new AboutFrame();
		about.setVisible(true);
	    }
	});

	menuHelp.add(helpItem);
	menuHelp.add(aboutItem);

	menuHelp.addSeparator();

	menuHelp.add(menuUpdatesOptions);
	menuHelp.add(menuCheckForUpdates);

	return menuHelp;
    }

    /**
     * Builds the popup in groups split by separators: send/get/show, chat/broadcast,
     * annotate/upload, settings, then help and exit. The Get entry is a submenu supplied by
     * RoomTeemMain; only its label is set here.
     */
    private PopupMenu createPopupMenu() {
	PopupMenu menu = new PopupMenu();

	MenuItem sendItem = new MenuItem(Messages.getString("TrayManager.SendMenuItem")); //$NON-NLS-1$
	Menu getMenu = RoomTeemMain.getReceiveHostsMenu();
	getMenu.setLabel(Messages.getString("TrayManager.GetMenuItem")); //$NON-NLS-1$
	MenuItem showItem = new MenuItem(Messages.getString("TrayManager.ShowMenuItem")); //$NON-NLS-1$

	menu.add(sendItem);
	menu.add(getMenu);
	menu.add(showItem);

	MenuItem chatItem = new MenuItem(Messages.getString("TrayManager.ChatMenuItem")); //$NON-NLS-1$
	MenuItem broadcastItem = new MenuItem(Messages.getString("TrayManager.BroadcastMenuItem")); //$NON-NLS-1$
	menu.addSeparator();
	menu.add(chatItem);
	menu.add(broadcastItem);
	
	MenuItem annotateItem = new MenuItem(Messages.getString("TrayManager.AnnotateMenuItem")); //$NON-NLS-1$
	MenuItem uploadItem = new MenuItem(Messages.getString("TrayManager.UploadMenuItem")); //$NON-NLS-1$
	menu.addSeparator();
	menu.add(annotateItem);
	menu.add(uploadItem);

	MenuItem configItem = new MenuItem(Messages.getString("TrayManager.SettingsMenuItem")); //$NON-NLS-1$
	menu.addSeparator();
	menu.add(configItem);

	MenuItem exitItem = new MenuItem(Messages.getString("TrayManager.ExitMenuItem")); //$NON-NLS-1$
	menu.addSeparator();
	menu.add(createHelpMenu());
	menu.add(exitItem);

	chatItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		RoomTeemMain.openChatFrame();
	    }
	});
	broadcastItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		RoomTeemMain.openBroadcastFrame();
	    }
	});
	
	annotateItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		RoomTeemMain.openAnnotateFrame();
	    }
	});

	uploadItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		RoomTeemMain.openUploadDialog();
	    }
	});
	
	sendItem.addActionListener(sendAction);
	sendItem.setActionCommand("SEND"); //$NON-NLS-1$
	showItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		RoomTeemMain.openListFrame();
	    }
	});
	exitItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Both icons are removed before exiting, and the flag is cleared so that it stays
		// consistent with the tray.
		tray.remove(messageIcon);
		messageIconAdded = false;
		tray.remove(sendIcon);
		System.exit(0);
	    }
	});
	configItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		ConfigurationFactory.startConfig();
	    }
	});
	return menu;
    }

    /**
     * One image in the rotation, with an absolute expiry time in milliseconds; zero means it never
     * expires.
     */
    public class IconLoopItem {
	
	private final Image image;
	private long finalTime;
	
	/**
	 * Seconds are multiplied as a long so that large values cannot overflow an int; for example, 5
	 * seconds at time T gives T + 5000. Negative values are rejected.
	 */
	public IconLoopItem(Image image, int secondsToLive) {
	    if(secondsToLive < 0) throw new IllegalArgumentException("secondsToLive < 0");
	    this.image = image;
	    // zero time to live means the item never expires
	    this.finalTime = (secondsToLive == 0) ? 0 : System.currentTimeMillis() + (secondsToLive * 1000L);
	}

	/**
	 * Merges another entry for the same image by keeping the longer lifetime. A never-expiring
	 * other makes this entry permanent, and a permanent entry stays permanent. Otherwise the later
	 * expiry wins, so T+5000 merged with T+10000 becomes T+10000.
	 */
	public void coalesce(IconLoopItem ii) {
	    if( ! this.image.equals(ii.image))
		return;
	    
	    if(ii.finalTime == 0 ) 
		{this.finalTime = ii.finalTime; return;} 
	    
	    if(ii.finalTime > this.finalTime && this.finalTime != 0) {
		this.finalTime = ii.finalTime;
	    }
	}

	public boolean sameImage(IconLoopItem ii) {
	    return image.equals(ii.image);
	}

	public boolean sameImage(Image ii) {
	    return image.equals(ii);
	}

	public Image getImage() {
	    return image;
	}

	/**
	 * An entry expires strictly after finalTime; permanent entries never expire.
	 */
	public boolean outdated() {
	    if(finalTime == 0) { return false; }
	    if( System.currentTimeMillis() > finalTime) { return true; }
	    return false;
	}
	
    }    
    
    private final Image iconMessage = VisualHelpers.loadImage("icons_001_tray_blue_message.png");
    private boolean iconMessageShown = false;

    /**
     * Records the state for openViewsAction, then adds the image to the rotation or removes it.
     */
    public void setIcon_Message(boolean on) {
	this.iconMessageShown = on;
	setOnOff(iconMessage, on);
    }

    
    private final Image iconClipboard = VisualHelpers.loadImage("icons_001_tray_clipboard.png");
    private boolean iconClipboardShown = false;
    
    public void setIcon_Clipboard(boolean on) {
	this.iconClipboardShown  = on;
	setOnOff(iconClipboard, on);
    }
    
    private void setOnOff(Image ii, boolean on) {
	if(on)
	    addIconToLoop(ii);
	else
	    removeIconFromLoop(ii);
    }

    /**
     * Tracks whether messageIcon is in the tray, so repeated enable or disable calls do nothing.
     */
    private boolean messageIconAdded = false;

    /**
     * If adding fails, the flag stays false, so the next enable call tries again.
     */
    public void enableSeparateMessageIcon(boolean enable) {
	if (enable) {
	    try {
		if (!messageIconAdded) {
			tray.add(messageIcon);
			messageIconAdded = true;
		}
	    } catch (AWTException e) {
		log.log(Level.SEVERE, "Can't add tray icon", e);
	    }
	} else {
	    if (messageIconAdded) {
		tray.remove(messageIcon);
		messageIconAdded = false;
	    }
	}
    }

    /**
     * Rotation list read by the timer tick. The add and remove methods lock on it.
     */
    final private Vector<IconLoopItem> icons = new Vector<IconLoopItem>();
    
    /**
     * The timer is created stopped; iconChangeLoop starts it once the list has an entry.
     * Throwables are caught so that an error in one tick does not propagate to the event thread.
     */
    private void setupIconLoop() {
	final int ms = 500;

	ActionListener iconLoopUpdater = new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		try {
		    iconChangeLoop();
		} catch (Throwable t) {
		    // ignore
		}
	    }
	};
	iconLoopTimer = new Timer(ms, iconLoopUpdater);
	iconLoopTimer.setCoalesce(true);
	iconLoopTimer.setRepeats(true);
	iconLoopTimer.stop();
    }
    
    private void checkIfRemoveMessageIcon() {
	if(icons.size() == 0)
	    enableSeparateMessageIcon(false);

    }

    /**
     * Index of the item shown last. A value of -1 means the default image was shown last, so the
     * next tick starts at 0.
     */
    private int iconLoopCursor = -1;
    /**
     * With two items, the ticks show item 0, item 1, the default image, then item 0 again. Null
     * entries are skipped, and after more than 20 of them the tick returns without changing the
     * image. An expired item is removed only after it has been shown once.
     */
    private void iconChangeLoop() {
	// Runs first so that an empty list also takes the icon out of the tray before the image is
	// reset and the timer stopped.
	checkIfRemoveMessageIcon();
	if(icons.size() == 0) {
	    messageIcon.setImage(messageIconDefaultImage);
	    if(iconLoopTimer.isRunning())
		iconLoopTimer.stop();
	    return;
	}
	
	IconLoopItem ii = null;
	int maxLoop = 0;
	Image selected = null;
	do {
	    iconLoopCursor ++;
	    // past the last item the default image is shown once before wrapping around
	    if( iconLoopCursor >= icons.size() ) {
		iconLoopCursor = -1;
		selected = messageIconDefaultImage;
		break;
	    }
	    ii = icons.get(iconLoopCursor);
	    if(ii != null) selected = ii.getImage();
	    if(maxLoop ++ > 20) return;
	} while (ii == null);
	
	// The first tick with a non-empty list starts the timer and puts the message icon in the tray.
	if(!iconLoopTimer.isRunning()) {
	    iconLoopTimer.start();
	    enableSeparateMessageIcon(true);
	}
	
	messageIcon.setImage(selected);
	
	if(ii != null && ii.outdated())
	    removeIconFromLoop(ii.getImage());
    }

    /**
     * Items are added with zero seconds, so they stay until removed. An image already in the list
     * is merged rather than added twice, and no tick runs then. A new image triggers an immediate
     * tick so it appears without waiting for the timer.
     */
    private void addIconToLoop(Image image) {
	synchronized (icons) {
	    IconLoopItem ii = new IconLoopItem(image, 0);
	    for (IconLoopItem ili : icons) {
		if(ili.sameImage(ii)) {
		    ili.coalesce(ii);
		    return;
		}
	    }
	    icons.add(ii);
	    iconChangeLoop();
	}
    }

    /**
     * Removes every entry with this image, one per pass. Each pass breaks after a removal, because
     * changing the Vector during for-each iteration would throw ConcurrentModificationException.
     * Nothing is redrawn here; the next tick hides the icon if the list became empty.
     */
    private void removeIconFromLoop(Image ii) {
	for (;;) {
	    synchronized (icons) {
		boolean removed = false;
		for (IconLoopItem ili : icons) {
		    if(ili.sameImage(ii)) {
			icons.remove(ili);
			removed = true;
			break;
		    }
		}
		if(!removed)
		    return;
	    }
	}
    }
    
    /**
     * Extra tooltip lines, indexed by slot; null slots are skipped.
     */
    private Vector<String> trayMessages = new Vector<String>();

    @Deprecated
    private void setupTrayTooltip() {

	// The message icon's tooltip lists the company, name and version, then the host on the second
	// line, then each non-null extra message on its own line.
	StringBuilder sb = new StringBuilder(String.format("%s %s ver. %s\n%s", Version.COMPANY, Version.NAME, Version.VERSION, "Host: "+RoomTeemMain.getHostname()));
	if (trayMessages != null) {
	    for (String msg : trayMessages) {
		if( msg == null ) continue;
		sb.append('\n');
		sb.append(msg);
	    }
	}
	messageIcon.setToolTip(sb.toString());

	sendIcon.setToolTip(Messages.getString("TrayManager.TraySendToolTip")); //$NON-NLS-1$
    }

    /**
     * Update tooltip info set for tray icon;
     */
    @Deprecated
    public void updateTrayData() {
	setupTrayTooltip();
    }

    /**
     * Set user message at some place in tray icon tooltip;
     * 
     * @param i
     * @param message
     */
    @Deprecated
    public void setTrayMessage(int i, final String message) {
	// Grows the list with null slots so that index i exists; for example, size 0 and i = 2 gives
	// size 3, with slots 0 and 1 empty. A negative i makes Vector.set throw.
	trayMessages.setSize(Math.max(trayMessages.size(), i + 1));
	trayMessages.set(i, message);
	setupTrayTooltip();
    }

}
