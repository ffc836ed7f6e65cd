package ru.dz.roomteem.misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import ru.dz.roomteem.Version;

/**
 * Icons, colours and small dialogs shared by the windows.
 */
public class VisualHelpers {

	private static final Logger log = Logger.getLogger(VisualHelpers.class.getName());

	private static final String IMAGES_PATH = "/ru/dz/roomteem/misc/images/"; //$NON-NLS-1$

	private static final Color digitalZoneLightColor = new Color(0xE8, 0xF0, 0xF8);

	private VisualHelpers() {
	}

	public static BufferedImage getApplicationIconImage() {
		return loadImage("icons_001_roomteem.png"); //$NON-NLS-1$
	}

	/**
	 * @param name file name of an image in the application resources
	 * @return the image, or null if it can't be read
	 */
	public static BufferedImage loadImage(String name) {
		URL url = VisualHelpers.class.getResource(IMAGES_PATH + name);
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			log.log(Level.SEVERE, "Can't load image " + name, e);
			return null;
		}
	}

	public static ImageIcon loadIcon(String name) {
		return new ImageIcon(loadImage(name));
	}

	/**
	 * Opens the page in the system browser.
	 * @throws IOException if there is no browser to open it
	 */
	public static void openUrl(URI uri) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			throw new IOException("No browser to open " + uri);
		Desktop.getDesktop().browse(uri);
	}

	public static void showMessageDialog(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, Version.NAME, JOptionPane.INFORMATION_MESSAGE);
	}

	public static Color getDigitalZoneLightColor() {
		return digitalZoneLightColor;
	}
}
