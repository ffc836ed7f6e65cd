package ru.dz.roomteem.tcp;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import ru.dz.roomteem.net.protocol.NetPacket;
import ru.dz.roomteem.net.protocol.ProtocolDefs;

/**
 * Opens server TCP socket for other hosts to get stuff from us.
 * 
 * Data to be sent is set using 
 * {@link #setDataToSend(Transferable, NetPacket)}
 * 
 */
public class TcpFileSender {

    private static final Logger log = Logger.getLogger(TcpFileSender.class.getName());
    /**
     * Pool size is processors × 20, e.g. 4 processors give 80 concurrent sends. Further
     * connections queue in the executor.
     */
    private static final int TCPSERV_THREAD_POOL_MULTIPLIER = 20;
    private static final long MAX_SEND_LENGTH = 10 * 1024 * 1024;

    private ServerSocket serverSocket;

    private ExecutorService xec;

    private Thread sendThread;
    
    /**
     * Constructor creates TCP server socket to send something 
     * on request.
     * 
     * @throws IOException if TCP socket can't be opened.
     */
    public TcpFileSender() throws IOException {
        try {
            serverSocket = new ServerSocket( ProtocolDefs.TCP_PORT );
        } catch (IOException e) {
            log.log(Level.SEVERE, "Can't create TCP server socket", e); //$NON-NLS-1$
            throw e;
        }

        int processors = Runtime.getRuntime().availableProcessors();
        xec = Executors.newFixedThreadPool( processors * TCPSERV_THREAD_POOL_MULTIPLIER );

        sendThread = new Thread() {
            public void run() {
                // Runs for the life of the process. As a daemon thread it does not keep the JVM
                // alive. acceptNew handles IOException itself, so this catch sees only other
                // throwables. The 100 ms wait keeps a repeating failure from spinning the CPU.
                while( true ) {
                    try {
                        acceptNew();
                    } catch (Throwable e) {
                        log.log(Level.SEVERE, "Net send error", e); //$NON-NLS-1$

                        // Locks the thread object, not the sender. This lets wait own its monitor
                        // without blocking setDataToSend.
                        synchronized (this) {
                            try {
                                wait(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        };

        sendThread.setName("TCP sender"); //$NON-NLS-1$
        sendThread.setDaemon(true);
        sendThread.start();
    }

    /**
     * Accept new socket connection from other host and schedule it to 
     * separate thread for servicing.
     * 
     */
    protected void acceptNew() {
        try {
            final Socket clientSocket = serverSocket.accept();

            xec.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tcpSend( clientSocket );
                    } catch (IOException e) {
                        log.log(Level.SEVERE, "Send failed: TCP server socket", e); //$NON-NLS-1$
                    }
                }
            });

        } catch (IOException e) {
            log.log(Level.SEVERE, "Accept failed: TCP server socket", e); //$NON-NLS-1$
        }

    }

    private byte[] dataToSend = null;
    private File fileToSend = null;

    /**
     * Send data to other host. 
     * 
     * @param clientSocket Socket to send to.
     * @throws IOException 
     */
    protected void tcpSend( Socket clientSocket ) throws IOException {
        try {
            OutputStream os = clientSocket.getOutputStream();

            byte[] toSend;
            File file;
            // setDataToSend is synchronized on this same object, so both fields are read from one
            // completed call.
            synchronized (this) { // header and file of the same clipboard
                toSend = dataToSend;
                file = fileToSend;
            }
            // If nothing has been set, the connection is closed without sending any bytes.
            if( toSend != null ) {
                // For text and image this holds the header plus the payload. For a file it holds
                // only the header, and the contents follow from disk.
                os.write( toSend );
            
                if( file != null ) {
                    FileInputStream fi = new FileInputStream( file );
                    try {
                        byte b[] = new byte[4096];
                        int read;
                        while( (read = fi.read(b)) > 0 ) {
                            os.write( b, 0, read );
                        }
                    } finally {
                        fi.close();
                    }
                }
            }
            
        } catch (IOException e) {
            log.log(Level.SEVERE, "Write failed: TCP server socket to "+clientSocket.getInetAddress(), e); //$NON-NLS-1$
        }
        // Closing the connection marks the end of data for the receiver, which reads until EOF.
        clientSocket.close();
    }

    /**
     * Support simple data selection -- copy.
     * 
     * @return Currently set data to give to use on request
     */
    @Deprecated
    public byte[] getDataToSend() {
        return dataToSend;
    }

    /**
     * Set raw data to be sent to other hosts.
     * 
     * @param dataToSend data which will be sent to other hosts as is.
     */
    @Deprecated
    public void setDataToSend(byte[] dataToSend) {
        this.dataToSend = dataToSend;
    }

    /**
     * Set data to be sent to other host when it asks
     * 
     * @param trans Data from clipboard
     * @param p protocol packet where to write data info
     * @throws IOException
     * @throws UnsupportedFlavorException
     */
    public synchronized void setDataToSend(Transferable trans, NetPacket p) throws IOException, UnsupportedFlavorException {

        if( trans == null ) return;

        ByteArrayOutputStream store = new ByteArrayOutputStream();

        // Cleared first, so if a call throws, nothing is offered rather than the previous
        // clipboard.
        fileToSend = null;
        dataToSend = null;

        // The first supported flavor wins, in this order: text, then image, then file list.
        if( trans.isDataFlavorSupported(DataFlavor.stringFlavor) ) {
            writeTypeName(store, p, "TEXT"); //$NON-NLS-1$

            String text = (String) trans.getTransferData(DataFlavor.stringFlavor);

            if( text != null )
                store.write( text.getBytes("UTF8") ); //$NON-NLS-1$
        } 
        else if( trans.isDataFlavorSupported(DataFlavor.imageFlavor) ) {
            writeTypeName(store, p, "IMAGE"); //$NON-NLS-1$

            Image img = (Image) trans.getTransferData(DataFlavor.imageFlavor);

            // TYPE_INT_RGB has no alpha channel. The new image starts black, so transparent areas
            // of the source arrive black.
            BufferedImage bufferedImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);  
            Graphics2D g2d = bufferedImage.createGraphics();                        
            if( img != null )
                g2d.drawImage(img, 0, 0, null);
            g2d.dispose();  

            ImageIO.write( bufferedImage, "PNG", store ); //$NON-NLS-1$

            log.severe("sent image");
        }        
        else if( trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ) {
            writeTypeName(store, p, "FILE"); //$NON-NLS-1$

            @SuppressWarnings("unchecked")
            List<File> fList = (List) trans.getTransferData(DataFlavor.javaFileListFlavor);
            // Only the first file of the list is sent. FILE and SIZE in the packet give the
            // receiver the name and the total for its percentage.
            File fFile = fList.get(0);
            fileToSend = fFile;
            p.setItem("FILE", fFile.getName()); //$NON-NLS-1$
            p.setItem("SIZE", fFile.length() ); //$NON-NLS-1$
        } 
        else {
            writeTypeName(store, p, "NULL"); //$NON-NLS-1$
            throw new UnsupportedFlavorException( trans.getTransferDataFlavors()[0] );
        }

        dataToSend = store.toByteArray();
    }

    private void writeTypeName(ByteArrayOutputStream store, NetPacket p, String name) throws UnsupportedEncodingException,
            IOException {
        p.setItem("TYPE", name);

        // A fixed 16-byte ASCII field, NUL-padded. A name of 16 bytes or more is cut to 16 with no
        // terminating NUL.
        byte[] dataTypeName = new byte[16];
        byte[] nameBytes = name.getBytes("ascii");  //$NON-NLS-1$
        for( int i = 0; i < dataTypeName.length; i++ ) dataTypeName[i] = 0;
        System.arraycopy(nameBytes, 0, dataTypeName, 0, Math.min(dataTypeName.length, nameBytes.length) );
        store.write( dataTypeName );
    }

}
