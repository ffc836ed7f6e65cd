package ru.dz.roomteem.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.junit.Test;

import com.google.gdata.util.AuthenticationException;

/**
 * Runs against the Picasa stand-in started by stubs/picasa/picasa-standin.sh
 * (user tester, password secret); its albums are in "albums" beside its trust store.
 */
public class PicasaUploadTest {

    /**
     * javax.net.ssl.trustStore must be set, or new File(null) throws NullPointerException.
     */
    static final File albums = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "albums");

    @Test
    public void listsAlbumsAndUploadsClipboardImage() throws Exception {
        new File(albums, "Holidays").mkdirs();
        // The upload is expected in the album folder default, under the title set at 639.
        File uploaded = new File(albums, "default/Test photo");
        uploaded.delete();

        final BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 7, 0x123456);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.imageFlavor };
            }
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }
            public Object getTransferData(DataFlavor flavor) {
                return image;
            }
        }, null);
        PicasaUploadPanel panel = FtpUploadTest.find(new UploadDialog(), PicasaUploadPanel.class);
        panel.userNameField.setText("tester");
        panel.passwordField.setText("secret");
        // The album list is read when the password field loses focus
        for (FocusListener l : panel.passwordField.getFocusListeners())
            l.focusLost(new FocusEvent(panel.passwordField, FocusEvent.FOCUS_LOST));
        // The first JComboBox found under the panel is taken as the album list.
        JComboBox<?> albumField = FtpUploadTest.find(panel, JComboBox.class);
        // Waits up to 30 s for two or more entries, then checks that Holidays is among them.
        for (int i = 0; i < 300 && albumField.getItemCount() < 2; i++)
            Thread.sleep(100);
        assertTrue(((DefaultComboBoxModel<?>) albumField.getModel()).getIndexOf("Holidays") >= 0);

        panel.titleField.setText("Test photo");
        panel.descriptionField.setText("From the clipboard");
        panel.startButton.doClick();
        // File.length gives 0 for a missing file too, so this waits for the file to appear with
        // content.
        for (int i = 0; i < 300 && uploaded.length() == 0; i++)
            Thread.sleep(100);
        BufferedImage got = ImageIO.read(uploaded);
        assertEquals(40, got.getWidth());
        // An exact match at (5,7) needs the image to be stored in a lossless format.
        assertEquals(0x123456, got.getRGB(5, 7) & 0xffffff);
    }

    @Test(expected = AuthenticationException.class)
    public void refusesWrongPassword() throws Exception {
        // A null album is passed; the wrong password must fail in the constructor.
        new PicasaUploader("tester", "wrong", null, "title", "description");
    }
}
