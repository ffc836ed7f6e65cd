/*
 * Supplies the shared upload machinery for concrete panels. The constructor calls populatePanel,
 * loadHistory, hideUnhide and then setActions, so each hook can use the components that the
 * earlier hooks created. startUpload runs runUpload on a daemon thread, one upload at a time, and
 * isStarted drives hideUnhide when an upload begins and again when it ends.
 */
package ru.dz.roomteem.upload;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import ru.dz.roomteem.misc.VisualHelpers;

/**
 * Generic upload panel, with start/stop and progress,
 * derive code to do uploads to particular destimations 
 * @see FtpUploadPanel
 */
public abstract class GenericUploadPanel extends JPanel {

    protected static final Logger log = Logger.getLogger(GenericUploadPanel.class.getName());

    /**
     * Set and cleared around each upload; subclasses read it in hideUnhide to enable or disable
     * their controls.
     */
    protected boolean isStarted = false;
    
    private Thread thread;
    
    protected JButton startButton;
    protected JButton stopButton;

    protected JProgressBar progressBar;
    /**
     * Replaced with a fresh instance at the start of each upload, so the stop button always
     * reaches the running upload's callback.
     */
    protected ProgressCallback progressCallback = new ProgressCallback();
    
    protected final UploadDialog uploadDialog;

    /**
     * Shared with subclasses, so settings made for one row carry over to the next row in
     * populatePanel.
     */
    protected final GridBagConstraints gbc = new GridBagConstraints();

    
    /**
     * The hooks run before subclass field initializers do, so subclasses must create their
     * components inside populatePanel.
     */
    public GenericUploadPanel(final UploadDialog parent) 
    {
        uploadDialog = parent;
        
        setLayout(new GridBagLayout());

        populatePanel(this);
        
        loadHistory();
        
        hideUnhide();
        
        setActions();
    }

 
    protected void startUpload(final Uploader uploader)
    {
        // Test and set under one lock, so two quick start requests launch only one worker.
        synchronized(startSema)
        {
            if(isStarted) return;
            isStarted = true;            
        }
        
        hideUnhide();

        thread = new Thread( new Runnable() {

            @Override
            public void run() {
                log.severe("Starting upload"); //$NON-NLS-1$

                try {
                    runUpload(uploader);                        
                } catch (IOException e) {
                    VisualHelpers.showMessageDialog(null, e.getMessage());
                    log.log(Level.SEVERE, "Upload problem", e); //$NON-NLS-1$
                }
                finally{
                    // Cleared in finally so a failed upload still re-enables the start controls;
                    // hideUnhide is posted to the event queue because Swing components belong to
                    // the event thread.
                    isStarted = false;
                    EventQueue.invokeLater( new Runnable() {

                        @Override
                        public void run() {
                            hideUnhide();                                
                        }
                    });
                    log.severe("Upload finished"); //$NON-NLS-1$
                }
            }
        } );
        thread.setDaemon(true);
        thread.setName("Uploader"); //$NON-NLS-1$
        thread.start();       
    }
    
    
    protected void runUpload(Uploader uploader) throws IOException {
        progressCallback = new ProgressCallback();
        progressCallback.setProgressIndicator( progressBar );        

        // Saved before sending, so the values entered persist even if the upload fails.
        saveHistory();

        uploader.setProgressCallback(progressCallback);

        // Let the uploader take it from clipboard and send to socket. This blocks, as it shoud be.

        try {
            uploader.send( uploadDialog.getClipboard() );

            java.lang.Thread.sleep(10); // TODO FIXME - not the best place
            
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
            // Wrapped so that the handler in startUpload shows it in a dialog; an interruption is
            // only printed, and the upload counts as finished.
            throw new IOException(Messages.getString("GenericUploadPanel.UnsupportedDataMsg"), e); //$NON-NLS-1$
        } 
    }

    protected void populateStartStopPanel(JPanel panel) 
    {
        // Puts start and stop side by side in row 0 and the progress bar across both columns in
        // row 1, using local constraints so the shared gbc is left unchanged.
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(8,8,8,8);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridy = 0;
        gbc.gridx = 0;
        panel.add(startButton = new JButton(), gbc);
        startButton.setToolTipText(Messages.getString("GenericUploadPanel.UploadStartTooltip")); //$NON-NLS-1$
        startButton.setIcon(VisualHelpers.loadIcon("icons_001_upload.png")); //$NON-NLS-1$

        gbc.gridx = 1;
        panel.add(stopButton = new JButton(), gbc);
        stopButton.setToolTipText(Messages.getString("GenericUploadPanel.UploadStopTooltip")); //$NON-NLS-1$
        stopButton.setIcon(VisualHelpers.loadIcon("icons_001_cancel_io.png")); //$NON-NLS-1$
        
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        panel.add( progressBar = new JProgressBar(), gbc );
    }
    
    // -------------------- Abstract
    
    /** Create and add fields to the panel */
    protected abstract void populatePanel(JPanel p);

    /** Create and connect groups action listeners */
    protected abstract void setActions();

    /** Show/hide group of things, disale buttons and fields */
    protected abstract void hideUnhide();

    /** Write (specific) fields to saved history */
    abstract void saveHistory();

    /** Load (specific) fields from saved history */
    protected abstract void loadHistory();

    public abstract void setSourceFileName(String name);

    /**
     * Lock used only for the isStarted check in startUpload.
     */
    private final Object startSema = new Object();

}
