package ru.dz.roomteem.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.Test;

import ru.dz.roomteem.clipboard.ClipboardManager;

public class PictureEditorTest {

	/**
	 * The images carry no alpha, and every getRGB result is masked with 0xFFFFFF before comparing.
	 */
	private static final int BLUE = 0x0000FF, RED = 0xFF0000;

	/**
	 * Paste, add an annotation by button and one by double click, move one and give it
	 * a text from the list, delete the other, zoom 2:1, copy: the copy is the original size
	 * with the annotation at its 1:1 place.
	 */
	@Test
	public void annotatesAndCopiesAtOriginalSize() throws Exception {
		BufferedImage in = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Graphics g = in.getGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 600, 400);
		// Blue everywhere, red in the lower right quarter from (300,200) to (600,400), so the
		// centre pixel is red unless something is drawn over it.
		g.setColor(Color.RED);
		g.fillRect(300, 200, 300, 200);

		open(in);
		add.doClick(); // arrow head in the middle (300,200), bubble at (400,280)
		mouse(picture, MouseEvent.MOUSE_CLICKED, 40, 300, 2); // arrow head (40,300), bubble at (140,380)
		// The drag starts on the double-clicked bubble's centre and moves it to (150,100); that
		// bubble then stays current for the text choice below.
		mouse(picture, MouseEvent.MOUSE_PRESSED, 140, 380, 1);
		mouse(picture, MouseEvent.MOUSE_DRAGGED, 150, 100, 0);
		mouse(picture, MouseEvent.MOUSE_RELEASED, 150, 100, 1);
		comments.setSelectedIndex(11);
		assertEquals(comments.getItemAt(11), picture.current.annotation.getBubbleText());
		// Clicking the first bubble makes it current, so Delete removes it and not the moved one.
		mouse(picture, MouseEvent.MOUSE_PRESSED, 400, 280, 1);
		mouse(picture, MouseEvent.MOUSE_RELEASED, 400, 280, 1);
		delete.doClick();
		// Index 4 gives 2:1 only when the picture may be zoomed; the second test shows it falling
		// back to 1:1.
		zoom.setSelectedIndex(4);
		assertEquals("2:1", zoom.getSelectedItem().toString());
		copy.doClick();
		// Copying leaves the view at 2:1, yet the copy is checked below at 600x400.
		assertEquals(2.0, picture.getZoom(), 0);

		BufferedImage out = copied();
		assertEquals(600, out.getWidth());
		assertEquals(400, out.getHeight());
		assertNotEquals(BLUE, out.getRGB(150, 100) & 0xFFFFFF); // the moved bubble, 1:1
		assertEquals(RED, out.getRGB(300, 200) & 0xFFFFFF); // not where 2:1 puts it; the deleted one gone
		assertEquals(RED, out.getRGB(590, 390) & 0xFFFFFF); // the whole picture, not the zoomed corner
	}

	/**
	 * A picture too large to zoom in stays at 1:1 when 2:1 is chosen, and its annotation
	 * stays where it was put, on screen and in the copy.
	 */
	@Test
	public void refusedZoomKeepsAnnotationsInPlace() throws Exception {
		BufferedImage in = new BufferedImage(1200, 1100, BufferedImage.TYPE_INT_RGB);
		Graphics g = in.getGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 1200, 1100);

		open(in);
		add.doClick(); // arrow head in the middle (600,550), bubble at (700,630)
		zoom.setSelectedIndex(4);
		assertEquals("1:1", zoom.getSelectedItem().toString());
		// The bubble keeps its 1:1 place, 100 right and 80 down from the centre (600,550).
		assertEquals(new Point(700, 630), picture.current.annotation.getBubbleCenterPosition());
		copy.doClick();
		assertNotEquals(BLUE, copied().getRGB(700, 630) & 0xFFFFFF);
	}

	private PictureEditComponent picture;
	private JComboBox<?> comments, zoom;
	private JButton add, delete, copy;

	/** Opens the editor and pastes the picture into it */
	private void open(BufferedImage in) {
		PictureEditor editor = new PictureEditor();
		// Components are taken by their index in the first panel, so changing the editor's layout
		// order breaks these casts.
		JPanel p = (JPanel) editor.getContentPane().getComponent(0);
		picture = (PictureEditComponent) ((JScrollPane) p.getComponent(0)).getViewport().getView();
		comments = (JComboBox<?>) p.getComponent(2);
		zoom = (JComboBox<?>) p.getComponent(7);
		add = (JButton) p.getComponent(3);
		delete = (JButton) p.getComponent(4);
		copy = (JButton) p.getComponent(6);

		// The picture goes in through the clipboard; component 5 is the button that pastes it.
		ClipboardManager.setClipboard(in);
		((JButton) p.getComponent(5)).doClick();
	}

	private static BufferedImage copied() {
		Image clip = ClipboardManager.getClipboardImage();
		// The clipboard image is redrawn into an RGB buffer so getRGB works whatever Image type
		// comes back.
		BufferedImage out = new BufferedImage(clip.getWidth(null), clip.getHeight(null), BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(clip, 0, 0, null);
		return out;
	}

	private static void mouse(PictureEditComponent c, int id, int x, int y, int clicks) {
		// Only drag events carry the button-1 down mask; every event names BUTTON1.
		c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
				x, y, clicks, false, MouseEvent.BUTTON1));
	}
}
