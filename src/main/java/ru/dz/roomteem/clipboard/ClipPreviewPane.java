/*
 * Shows a live preview of the system clipboard: an image scaled down to fit, wrapped text, or the
 * first file of a file list. Each read goes through getClipboard, which is called directly, by the
 * clipboard flavor listener, or by a repeating Swing timer. doGetActualClipboard clears the cached
 * fields and fills typeName plus either clipImage or clipText; resizeImage derives drawImage from
 * clipImage and the current size; paintComponent draws drawImage or the text. Reading and painting
 * both synchronize on the pane, so a paint never sees fields that are only half updated.
 */
package ru.dz.roomteem.clipboard;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class ClipPreviewPane
		extends JComponent
{
	private static final Logger log = Logger.getLogger(ClipPreviewPane.class.getName());

	private Transferable clipboard;
	private FlavorListener listener;
	protected boolean autoUpdate;

	private String typeName;
	private String clipText;
	private Image clipImage;

	private JTextArea textRenderer = new JTextArea();
	private Timer timer;
	private Image drawImage;

	public ClipPreviewPane() {
		setMinimumSize(new Dimension(100, 100));
		setPreferredSize(new Dimension(150, 150));
		setSize(200, 200);

		textRenderer.setWrapStyleWord(true);
		textRenderer.setLineWrap(true);

		listener = new FlavorListener() {
			@Override
			public void flavorsChanged(FlavorEvent e) {
				// The listener is registered in the constructor for the pane's whole life, but it
				// only reads the clipboard while autoUpdate is on.
				if (autoUpdate)
					getClipboard();
			}
		};

		Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(listener);

		// The timer is built here but does not run until setAutoUpdate(true) is called.
		int delay = 10000; //milliseconds
		ActionListener clipboardUpdater = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// Ticks do nothing while the pane is not on screen, and any error from the
					// read is dropped so the timer keeps running.
					if (isShowing())
						getClipboard();
				} catch (Throwable th) {
					// empty
				}
			}
		};
		timer = new Timer(delay, clipboardUpdater);
		// Coalescing merges ticks that queue up behind a slow read into a single read.
		timer.setCoalesce(true);
		timer.setRepeats(true);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				processResize();
			}
		});
	}

	protected void processResize() {
		// textRenderer is never added to a parent, so its size is kept equal to the pane's here to
		// make its line wrapping match the visible area.
		textRenderer.setSize(getWidth(), getHeight());
		resizeImage();
	}

	public void setAutoUpdate(boolean update) {
		autoUpdate = update;
		if (autoUpdate) {
			timer.start();
		} else {
			timer.stop();
		}
	}

	/**
	 * 
	 * @param delay
	 *            тайм-аут в мс, коим происходит обновление картинки с буфера
	 */
	public void setUpdateInterval(int delay) {
		timer.setDelay(delay);
	}

	/**
	 * Reads clipboard
	 */
	public void getClipboard() {
		try {
			doGetActualClipboard();
			// Asks for a repaint within 100 ms, after the fields have been updated.
			repaint(100);
		} catch (UnsupportedFlavorException e) {
			log.log(Level.SEVERE, "Can't read clipboard", e);
		} catch (IOException e) {
			log.log(Level.SEVERE, "Can't read clipboard", e);
		}
	}

	private synchronized void doGetActualClipboard() throws UnsupportedFlavorException, IOException {

		log.severe("reading clipboard");
		Transferable trans;
		try {
			trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		} catch (IllegalStateException e) {
			throw new IOException("Can't read clipboard", e);
		}

		// Clearing the fields first means that content in an unsupported flavor shows as unknown
		// with nothing drawn, not as the previous clip.
		clipImage = null;
		drawImage = null;
		clipText = null;
		typeName = Messages.getString("ClipPreviewPane.TypeNameUnknown"); //$NON-NLS-1$

		// Image wins over text, and text wins over a file list, when several flavors are offered.
		if (trans.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			typeName = Messages.getString("ClipPreviewPane.TypeNameImage"); //$NON-NLS-1$
			clipImage = (Image) trans.getTransferData(DataFlavor.imageFlavor);
			resizeImage();
		} else if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			typeName = Messages.getString("ClipPreviewPane.TypeNameText"); //$NON-NLS-1$
			clipText = (String) trans.getTransferData(DataFlavor.stringFlavor);
		} else if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			typeName = Messages.getString("ClipPreviewPane.TypeNameFile"); //$NON-NLS-1$
			@SuppressWarnings("unchecked")
			final List<File> fList = (List<File>) trans.getTransferData(DataFlavor.javaFileListFlavor);
			final File fFile = fList.get(0);
			clipText = Messages.getString("ClipPreviewPane.File") + fFile;
		}

		if (clipText != null) {
			textRenderer.setText(clipText);
		}
		clipboard = trans;
	}

	private void resizeImage() {
		if (clipImage == null)
			return;
		double ih = clipImage.getHeight(null);
		double iw = clipImage.getWidth(null);
		// The scale factor is the larger ratio of image size to pane size. For example, a 400x300
		// image in a 200x200 pane gives max(1.5, 2) = 2, which draws at 200x150; a 50x50 image
		// gives 0.25, clamped to 1, so images are never enlarged.
		double div = Math.max(ih / getHeight(), iw / getWidth());
		if (div < 1) {
			div = 1;
		}

		drawImage = clipImage.getScaledInstance((int) (iw / div), (int) (ih / div), Image.SCALE_SMOOTH);
	}

	@Override
	protected synchronized void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		if (drawImage != null) {
			g2d.drawImage(drawImage, 0, 0, null);
		} else if (clipText != null) {
			textRenderer.paint(g2d);
		}

	}

	/**
	 * Returns the Transferable from the last successful read, or null before any read.
	 */
	public Transferable getTransferable() {
		return clipboard;
	}
}
