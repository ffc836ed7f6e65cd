/*
 * Turns a clipboard Transferable into bytes and streams them to a destination supplied by a
 * subclass. send picks the bytes, calls the subclass's open, which must set outputStream, writes
 * in 4096-byte blocks while reporting progress and checking for a cancel request, then always
 * calls close. Subclasses do the actual transfer in open and close. checkChars is a shared helper
 * they can use to validate their settings.
 */
package ru.dz.roomteem.upload;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Takes the clipboard contents and sends them somewhere, see the derived classes.
 */
public abstract class Uploader {

    private static final Logger log = Logger.getLogger(Uploader.class.getName());

    private static final int BLOCK_SIZE = 4096;

    /**
     * Set by the subclass's open and written by send.
     */
    protected OutputStream outputStream;

    /**
     * The default callback has no bar and never requests a cancel, so until it is replaced,
     * uploads run to the end silently.
     */
    private ProgressCallback progressCallback = new ProgressCallback();

    protected abstract void open() throws IOException;

    protected abstract void close() throws IOException;

    public abstract String getEndpointName();

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Sends text as UTF-8, an image as PNG, a file list as the first file's bytes.
     */
    public void send(Transferable data) throws IOException, UnsupportedFlavorException {
        byte[] bytes = getBytes(data);

        log.severe("Sending "+bytes.length+" bytes to "+getEndpointName()); //$NON-NLS-1$
        // open runs before the try block, so a failed open skips close.
        open();
        try {
            // Empty data skips the loop, but open and close still run.
            for( int done = 0; done < bytes.length; )
            {
                // A cancel is checked before each block. Breaking still reaches close in the
                // finally block, with only the blocks already written.
                if( progressCallback.isCancelRequested() )
                {
                    log.severe("Upload cancelled"); //$NON-NLS-1$
                    break;
                }
                // For 10000 bytes the blocks are 4096, 4096 and 1808, reported as 4096/10000,
                // 8192/10000 and 10000/10000.
                int len = Math.min(BLOCK_SIZE, bytes.length - done);
                outputStream.write(bytes, done, len);
                done += len;
                progressCallback.setProgress(done, bytes.length);
            }
        }
        finally {
            // close runs even when a write throws, so the subclass can finish or release its
            // destination.
            close();
        }
    }

    private static byte[] getBytes(Transferable data) throws IOException, UnsupportedFlavorException {
        // Flavors are tried in the order file list, image, text, so data offering several flavors
        // goes by the first match.
        if( data.isDataFlavorSupported(DataFlavor.javaFileListFlavor) )
        {
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) data.getTransferData(DataFlavor.javaFileListFlavor);
            // Only the first file's contents are sent. An empty list makes get(0) throw
            // IndexOutOfBoundsException.
            return Files.readAllBytes(files.get(0).toPath());
        }

        if( data.isDataFlavorSupported(DataFlavor.imageFlavor) )
        {
            Image image = (Image) data.getTransferData(DataFlavor.imageFlavor);
            // The image is redrawn onto an ARGB buffer of its own width and height so that ImageIO
            // can encode it as PNG.
            BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            bi.getGraphics().drawImage(image, 0, 0, null);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", bos); //$NON-NLS-1$
            return bos.toByteArray();
        }

        if( data.isDataFlavorSupported(DataFlavor.stringFlavor) )
        {
            String text = (String) data.getTransferData(DataFlavor.stringFlavor);
            return text.getBytes(StandardCharsets.UTF_8);
        }

        // Data with none of the three flavors is refused, and the exception names the text flavor.
        throw new UnsupportedFlavorException(DataFlavor.stringFlavor);
    }

    /**
     * Refuses an empty required value and a value with a forbidden character.
     * @param what field name for the message
     */
    protected static void checkChars(String value, String what, boolean required, String forbiddenChars) throws MalformedURLException {
        // A null or empty value throws only when it is required. Otherwise it passes without the
        // character check.
        if( null == value || value.isEmpty() )
        {
            if( required )
                throw new MalformedURLException(String.format(Messages.getString("Uploader.EmptyFieldMsg"), what)); //$NON-NLS-1$
            return;
        }

        // Forbidden characters are tried in their listed order, and the first one found is named.
        // For example, value "a/b" with forbidden "?/" reports '/'.
        for( char c : forbiddenChars.toCharArray() )
        {
            if( value.indexOf(c) >= 0 )
                throw new MalformedURLException(String.format(Messages.getString("Uploader.ForbiddenCharMsg"), what, c)); //$NON-NLS-1$
        }
    }

}
