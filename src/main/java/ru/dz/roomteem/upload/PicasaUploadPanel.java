/*
 * Uploads to a Picasa web albums account. The panel has fields for user, password, title and
 * description, plus an album chooser, laid out above the shared start/stop panel. Leaving the
 * password field starts a background fetch of the account's albums, which refills the chooser on
 * the event thread and enables it. Start builds a PicasaUploader from the current field values and
 * the chosen album and passes it to startUpload, while stop asks the running upload's callback to
 * cancel. The user name and chosen album persist in preferences between runs.
 */
package ru.dz.roomteem.upload;

import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.util.ServiceException;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import ru.dz.roomteem.misc.VisualHelpers;

public class PicasaUploadPanel extends GenericUploadPanel {

    /**
     * Hides the parent's logger, so messages from this class are logged under this class's name.
     */
    protected static final Logger log = Logger.getLogger(PicasaUploadPanel.class.getName());

    /**
     * Holds the value last given to setSourceFileName; the start button passes it to the uploader
     * as it stands.
     */
    protected String srcFileName = null;

    protected JTextField userNameField;
    protected JPasswordField passwordField;
    protected JTextField titleField;
    protected JTextField descriptionField;

    /**
     * Disabled until an album list arrives; hideUnhide never changes its state.
     */
    private JComboBox albumField;

    
    public PicasaUploadPanel(final UploadDialog uploadDialog) 
    {
        super(uploadDialog);
    }

    @Override
    protected void populatePanel(JPanel p) {
        
        // Settings on the shared gbc carry over from row to row, so each row resets only gridx and
        // fill: labels in column 0 keep their natural size and fields in column 1 stretch across.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.gridx = 0;

        gbc.insets = new Insets(8,8,8,4);

        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        
        p.add(new JLabel(Messages.getString("PicasaUploadPanel.UserNameLabel")), gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( userNameField = new JTextField(12), gbc );
        
        // Row 1

        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel(Messages.getString("PicasaUploadPanel.PasswordLabel")), gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( passwordField = new JPasswordField(12), gbc );

        // Row 2
        
        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel(Messages.getString("PicasaUploadPanel.TitleLabel")), gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( titleField = new JTextField(), gbc );


        // Row 3
        
        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel(Messages.getString("PicasaUploadPanel.DescriptionLabel")), gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( descriptionField = new JTextField(), gbc );
        
        // Row 4
        
        gbc.gridy = 4;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        p.add( new JLabel(Messages.getString("PicasaUploadPanel.AlbumLabel")), gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( albumField = new JComboBox(), gbc );
        albumField.setEnabled(false);
        
        // Row 5
        
        JPanel ssp = new JPanel();
        populateStartStopPanel(ssp);
        
        // The start/stop panel spans both columns, fills its cell and drops the 8-pixel insets
        // used by the rows above.
        gbc.gridy = 5;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,0,0,0);
        p.add(ssp, gbc);        
    }

    @Override
    protected void setActions() {
        
        stopButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Reads the field at click time, so it reaches the callback created for the
                // current upload.
                progressCallback.requestCancel();
            }
        });
        
        startButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                       
                // Any Throwable, including one thrown while building the uploader, is shown in a
                // dialog and logged, so none of them reaches the event thread.
                try {
                    PicasaUploader uploader = new PicasaUploader(
                            userNameField.getText(),
                            passwordField.getText(),
                            srcFileName,
                            titleField.getText(),
                            descriptionField.getText());
                    uploader.setAlbum((String) albumField.getSelectedItem());
                    startUpload(uploader);
                } catch (Throwable e1) {
                    VisualHelpers.showMessageDialog(null, 
                            Messages.getString("PicasaUploadPanel.UploadFailureMessage")+e1.getMessage()); //$NON-NLS-1$
                    log.log(Level.SEVERE, "URL problem", e1); //$NON-NLS-1$
                }
            }
        });
        
        
        // Fetch the album list once the password has been entered
        
        passwordField.addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e) {
            }

            // A fetch is attempted on every focus loss, so correcting the credentials and leaving
            // the field again retries the fetch.
            public void focusLost(FocusEvent e) {
                getAlbums();                
            }            
        });

    }

    @Override
    void saveHistory() {
        // Only the user name and selected album are stored; the password is not.
        Preferences userNodeForPackage = Preferences.userNodeForPackage(PicasaUploadPanel.class);

        userNodeForPackage.put("user",userNameField.getText()); //$NON-NLS-1$
        if( albumField.getSelectedItem() != null )
            userNodeForPackage.put("album", (String) albumField.getSelectedItem() );  //$NON-NLS-1$
    }

    @Override
    protected void loadHistory() {
        Preferences userNodeForPackage = Preferences.userNodeForPackage(PicasaUploadPanel.class);
        
        userNameField.setText(userNodeForPackage.get("user","")); //$NON-NLS-1$

        // Inserted at index 0 so the last used album is offered before any fetch; with no saved
        // value, an empty string is inserted.
        albumField.insertItemAt(userNodeForPackage.get("album", ""),0); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected void hideUnhide() {
        // Controls are enabled while the panel is idle; stop and the progress bar are the
        // exceptions, enabled only during an upload.
        startButton.setEnabled( !isStarted );        
        stopButton.setEnabled( isStarted );        
        progressBar.setEnabled( isStarted );        
        userNameField.setEnabled( !isStarted );        
        passwordField.setEnabled( !isStarted );        
        titleField.setEnabled( !isStarted );        
        descriptionField.setEnabled( !isStarted );                
        repaint(100);
    }

    @Override
    public void setSourceFileName(String name) {
        srcFileName = name;
    }


    /**
     * Guards isGetAlbumsStarted so only one album fetch runs at a time; a focus loss during a
     * fetch is ignored.
     */
    private final Object getAlbumsStartSema = new Object();
    private volatile boolean isGetAlbumsStarted = false;
    
    /**
     * Network work runs on a daemon thread, away from the event thread; only the chooser update is
     * posted back to the event queue.
     */
    private void getAlbums()
    {
        synchronized(getAlbumsStartSema)
        {
            if(isGetAlbumsStarted) return;
            isGetAlbumsStarted = true;            
        }

        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                try {
                    PicasawebService service = new PicasawebService("ExampleVendor-RoomTeem-1.0"); //$NON-NLS-1$
                    final PicasawebClient picasa = new PicasawebClient(service, userNameField.getText(), passwordField.getText());
                    final List<AlbumEntry> albums = picasa.getAlbums();
                                        
                    EventQueue.invokeLater( new Runnable() {

                        @Override
                        public void run() {
                           
                            // Replaces every entry, including the saved album from loadHistory,
                            // with "default" followed by each album's name in the order returned.
                            albumField.removeAllItems();
                            
                            albumField.addItem( "default" ); //$NON-NLS-1$
                            
                            for( AlbumEntry ae : albums )
                            {
                                albumField.addItem( ae.getName() );
                            }
                            albumField.setEnabled(true);
                            
                        }
                    });
                }
                catch (IllegalArgumentException e)
                {
                    // Failures are logged at FINER only, so the chooser keeps its earlier items
                    // and stays disabled until a fetch succeeds.
                    log.log(Level.FINER, "Can't get albums", e);
                    return;
                } catch (IOException e) {
                    log.log(Level.FINER, "Can't get albums", e);
                    return;
                } catch (ServiceException e) {
                    log.log(Level.FINER, "Can't get albums", e);
                    return;
                }
                finally{
                    // Cleared even after a failure, so the next focus loss can try again; this
                    // runs once the update is queued, possibly before the chooser is refilled.
                    isGetAlbumsStarted = false;
                }
            }            
        };
        Thread thread = new Thread( runnable );
        thread.setDaemon(true);
        thread.start();       
    }
    
    
    
}
