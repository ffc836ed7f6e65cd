/*
 * Fetches one clipboard object from a remote host over TCP. It connects to the protocol's TCP port
 * at the address given to the constructor, reads a 16-byte NUL-padded ASCII type name, then reads
 * the rest of the stream until the peer closes it. Text and images are buffered in memory and
 * wrapped as a StringSelection or ImageSelection, while files are streamed straight into local
 * storage and wrapped in a FileSelection. The socket, its stream and the progress counters are
 * shared fields, so getData runs socketOpen, the read helpers and socketClose in that order, one
 * transfer at a time per instance.
 */
package ru.dz.roomteem.tcp;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import ru.dz.roomteem.RoomTeemMain;
import ru.dz.roomteem.clipboard.ImageSelection;
import ru.dz.roomteem.net.protocol.ProtocolDefs;

public class TcpFileReceiver {

    private static final Logger log = Logger.getLogger(TcpFileReceiver.class.getName());

    /**
     * After that time, progress dialog will be shown
     */
    private static final long TIME_TO_START_PROGRESS = 500;

    /**
     * Used to allow progress to show once per connect
     */
    private boolean canShowProgressDialog = true;
    
    /** 
     * Address to connect to for data
     */
    private SocketAddress sockaddr;

    /** 
     * Prepares the address of the host to get data from
     */
    public TcpFileReceiver(InetAddress addr, long expectedFileSize) throws Exception {
        this.expectedFileSize = expectedFileSize;
        // Only the address is built here; no connection is made until getData calls socketOpen.
        sockaddr = new InetSocketAddress(addr, ProtocolDefs.TCP_PORT );
    }

    /**
     * Receive all data from currently open socket until EOF and
     * return all read data as byte array.
     * 
     * @return
     * @throws IOException
     */
    private byte[] getDataBuffer() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte b[] = new byte[4096];
        int read;
        receivedBytes = 0;
        // Loops until read returns -1 when the sender closes the connection; each chunk refreshes
        // the progress display.
        while( (read = is.read(b)) > 0 ) {
            os.write( b, 0, read );
            receivedBytes += read;
            updateProgress();
        }

        os.close();

        return os.toByteArray();
    }

    /**
     * Receive all data from currently open socket until EOF and
     * write all read data to given file stream
     * 
     * @param os
     * @throws IOException
     */
    private void receiveToFile(FileOutputStream os) throws IOException {
        byte b[] = new byte[4096];
        int read;
        receivedBytes = 0;
        while( (read = is.read(b)) > 0 ) {
            os.write( b, 0, read );
            receivedBytes += read;
            updateProgress();
        }
    }

    /**
     * Get given number of bytes from socket
     * 
     * @param toGet
     * @return
     * @throws IOException
     */
    private byte[] getFixedSize( int toGet ) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // The buffer is refilled from offset 0 each pass, and toGet shrinks by what was read. Once
        // all bytes have arrived, a zero-length read returns 0 and ends the loop. If the peer
        // closes first, fewer bytes than requested are returned.
        byte b[] = new byte[toGet];
        int read;
        while( (read = is.read(b, 0, toGet)) > 0 ) {
            os.write( b, 0, read );
            toGet -= read;
        }

        os.close();

        return os.toByteArray();
    }

    /**
     * Close currently open socket
     * 
     * @throws IOException
     */
    private void socketClose() throws IOException {
        is.close();
        sock.close();
        progress.setVisible( false );        
    }


    long startTimeMilli = -1;

    private void socketOpen() throws IOException {        
        try {
            sock = new Socket();

            // The connect gives up after two seconds, which surfaces through the
            // SocketTimeoutException branch below.
            int timeoutMs = 2000;
            sock.connect( sockaddr, timeoutMs );
        } catch (UnknownHostException e) {
            log.log(Level.SEVERE, "Can't find host "+sockaddr, e);
            throw new IOException( Messages.getString("TcpFileReceiver.1")+sockaddr ); //$NON-NLS-1$
        } catch (SocketTimeoutException e) {
            log.log(Level.SEVERE, "Connect timeout to "+sockaddr, e);
            throw new IOException( Messages.getString("TcpFileReceiver.3")+sockaddr ); //$NON-NLS-1$
        } catch (IOException e) {
            log.log(Level.SEVERE, "IO error connecting to "+sockaddr, e);
            throw new IOException( Messages.getString("TcpFileReceiver.5")+sockaddr ); //$NON-NLS-1$
        }
        // The clock starts only after a successful connect, so connection time does not count
        // toward the 500 ms delay.
        startTimeMilli = System.currentTimeMillis();

        progressValue = 0;
        // Re-arming the flag lets a reused receiver show the dialog again on each new connection.
        canShowProgressDialog = true;
        is = sock.getInputStream();        
    }

    private TCPProgressDialog progress = new TCPProgressDialog();

    private int progressValue = 0;
    private Socket sock;
    private InputStream is;

    /**
     * Total expected file size
     */
    private final long expectedFileSize;
    private long receivedBytes;
    private void updateProgress() {

        long now = System.currentTimeMillis();

        // Checked on every chunk. The flag makes setVisible(true) run at most once per connection,
        // even though the delay stays exceeded.
        if( canShowProgressDialog && now > startTimeMilli + TIME_TO_START_PROGRESS ) {
            progress.setVisible(true);
            canShowProgressDialog = false;
        }

        // With no known size, the bar advances one step per chunk, so it shows activity rather
        // than the fraction done.
        if( expectedFileSize <= 0 ) {            
            progressValue++;
            progress.setProgress( progressValue );
            progress.setAbsoluteProgress( receivedBytes );
        } else {
            // Example: 524288 bytes received of 2097152 expected gives 100 * 0.25 = 25 percent.
            progress.setProgress( (int) (100.0d * (receivedBytes/ (double) expectedFileSize) ) );
            progress.setAbsoluteProgress( receivedBytes, expectedFileSize );
        }

    }

    /**
     * Connect to host supplied in constructor and get 
     * requested object as a Transferable.
     * 
     * @param fName Name of the object; used to store received files.
     * 
     * @param srcHost Source host name who sent this data
     * 
     * @throws IOException if connect or read failed.
     */
    public Transferable getData(String fName, String srcHost) throws IOException { 

        socketOpen();

        String typeName;
        byte[] inData;
        try {
            // These 16 bytes carry the type name written by TcpFileSender.writeTypeName,
            // zero-padded after the name.
            byte[] inTypeName = getFixedSize(16);

            int pos;
            for( pos = 0; pos < inTypeName.length && inTypeName[pos] != 0; pos++ )
                ; // Simply find first NUL
            // The bound on pos keeps a name that fills all 16 bytes, or a short header, from
            // running past the array.
            typeName = new String( inTypeName, 0, pos, "ascii" ); //$NON-NLS-1$

            // Files go to disk without being buffered, so this branch closes the socket and
            // returns from inside the try.
            if( typeName.equalsIgnoreCase("FILE") ) { 
                log.severe("got file "+fName);
                File localFileName = RoomTeemMain.getFileStorage().getStoreFileName(fName, srcHost);
                FileOutputStream os = new FileOutputStream( localFileName );
                try {
                    receiveToFile( os );
                } finally {
                    // The file stream is closed even when reading fails; the IOException then
                    // reaches the outer catch, which closes the socket.
                    os.close();
                }
                FileSelection fs = new FileSelection(localFileName);
                socketClose();
                return fs;
            }

            inData = getDataBuffer();
        } catch (IOException e) {
            // Closing on failure releases the socket and hides the dialog before the error
            // propagates.
            socketClose();
            throw e;
        }
        socketClose();

        // TcpFileSender writes NULL for content it cannot send, and the caller receives null.
        if( typeName.equalsIgnoreCase("NULL") ) 
            return null;

        if( typeName.equalsIgnoreCase("TEXT") ) { 
            String text = new String( inData, "UTF8" ); //$NON-NLS-1$
            return new StringSelection(text);
        } 
        
        if( typeName.equalsIgnoreCase("FILE") ) { 
            log.severe("got file "+fName);
            File localFileName = RoomTeemMain.getFileStorage().storeFile(inData, fName, srcHost);
            return new FileSelection(localFileName);
        }

        if( typeName.equalsIgnoreCase("IMAGE") ) { 
            log.severe("got image"); //$NON-NLS-1$
            // ImageIO.read returns null when no registered reader recognizes the bytes, and that
            // null is passed on as the result.
            BufferedImage image = ImageIO.read( new ByteArrayInputStream(inData) );
            if( image == null ) return null;
            return new ImageSelection(image);
        }

        log.log(Level.SEVERE, "Got unknown data type "+typeName ); //$NON-NLS-1$
        return null;
    }


    /**
     * Add multiple file support to standard Transferable
     *
     */
    public static class FileSelection implements Transferable {

        /**
         * Holds only files that existed when added, so a missing file leaves the list empty rather
         * than failing.
         */
        private ArrayList<File> array = new ArrayList<File>();
        
        public FileSelection(File file) {
            add(file);
        }
        
        public void add(File file) {
            if( file.exists() )
                array.add( file );                
        }
        
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor flavor[] = {DataFlavor.javaFileListFlavor};
            return flavor;          
        }
    
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.javaFileListFlavor.equals(flavor);
        }
    
        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }       
            // The list itself is returned, matching javaFileListFlavor's List of File.
            return array;
        }
    }
    
}
