package ru.dz.roomteem.clipboard;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the system clipboard.
 */
public class ClipboardManager {

	private static final Logger log = Logger.getLogger(ClipboardManager.class.getName());

	private static Clipboard getClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * @return data of the given flavor in the clipboard, or null
	 */
	private static Object getClipboardData(DataFlavor flavor) {
		try {
			Transferable t = getClipboard().getContents(null);
			if( t != null && t.isDataFlavorSupported(flavor) )
				return t.getTransferData(flavor);
		} catch (Exception e) {
			log.log(Level.WARNING, "Can't read clipboard", e);
		}
		return null;
	}

	/**
	 * @return text in the clipboard, or null if it holds no text
	 */
	public static String getClipboardText() {
		return (String) getClipboardData(DataFlavor.stringFlavor);
	}

	/**
	 * @return image in the clipboard, or null if it holds no image
	 */
	public static Image getClipboardImage() {
		return (Image) getClipboardData(DataFlavor.imageFlavor);
	}

	public static void setClipboard(String text) {
		getClipboard().setContents(new StringSelection(text), null);
	}

	public static void setClipboard(Image image) {
		getClipboard().setContents(new ImageSelection(image), null);
	}

}
