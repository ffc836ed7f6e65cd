package ru.dz.roomteem.upload;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import ru.dz.roomteem.clipboard.ClipPreviewPane;
import ru.dz.roomteem.misc.VisualHelpers;

/**
 * Upload window: clipboard preview and a tab per upload destination.
 */
public class UploadDialog extends JFrame {

    private static final Logger log = Logger.getLogger(UploadDialog.class.getName());

    private final FtpUploadPanel ftpPanel;
    private final PicasaUploadPanel picasaPanel;
    private final ClipPreviewPane preview;

    private File lastFile = null;

    public UploadDialog() 
    {
        super("RoomTeem" + Messages.getString("UploadDialog.Title")); //$NON-NLS-1$ //$NON-NLS-2$
        setIconImage(VisualHelpers.getApplicationIconImage());
        setLocationByPlatform(true);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setSize(560, 380);

        getContentPane().setLayout(new BorderLayout());

        ftpPanel = new FtpUploadPanel(this);
        picasaPanel = new PicasaUploadPanel(this);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(Messages.getString("UploadDialog.FtpTab"), ftpPanel); //$NON-NLS-1$
        tabs.addTab(Messages.getString("UploadDialog.PicasaTab"), picasaPanel); //$NON-NLS-1$
        getContentPane().add(tabs, BorderLayout.CENTER);

        preview = new ClipPreviewPane() {
            @Override
            public void getClipboard() {
                super.getClipboard();
                passFileName();
            }
        };
        getContentPane().add(preview, BorderLayout.WEST);
        preview.setAutoUpdate(true);
        preview.getClipboard();

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                preview.getClipboard();
            }
        });
    }

    /**
     * @return clipboard contents as read by the preview
     */
    public Transferable getClipboard() {
        return preview.getTransferable();
    }

    /** When the clipboard holds a file, give its name to the panels */
    private void passFileName() {
        Transferable trans = preview.getTransferable();
        if( null == trans || !trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor) )
            return;

        try {
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) trans.getTransferData(DataFlavor.javaFileListFlavor);
            File file = files.get(0);
            if( file.equals(lastFile) ) return;
            lastFile = file;

            ftpPanel.setSourceFileName(file.getName());
            picasaPanel.setSourceFileName(file.getName());
        } catch (UnsupportedFlavorException e) {
            log.log(Level.SEVERE, "Can't read file name", e); //$NON-NLS-1$
        } catch (IOException e) {
            log.log(Level.SEVERE, "Can't read file name", e); //$NON-NLS-1$
        }
    }

}
