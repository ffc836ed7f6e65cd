/*
 * A Swing panel that collects an FTP host, user name, password, remote file name and remote path,
 * then runs an upload through FtpUploader. It builds a two-column GridBag form with a row of
 * start/stop controls under it. loadHistory fills the fields from HostParameters slot 0, and
 * saveHistory writes the current values back to that slot. loadHistory uses the fields that
 * populatePanel creates, so populatePanel must run first. While isStarted is set, hideUnhide locks
 * the inputs and enables only stop and the progress bar.
 */
package ru.dz.roomteem.upload;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import ru.dz.roomteem.misc.VisualHelpers;

public class FtpUploadPanel extends GenericUploadPanel 
{

    protected static final Logger log = Logger.getLogger(FtpUploadPanel.class.getName());

    /**
     * This object is created in loadHistory, and saveHistory writes into it, so loadHistory must
     * have run before any save.
     */
    private HostParameters hostParameters;           // saved state
    
    protected JTextField hostNameField;
    protected JTextField userNameField;
    protected JPasswordField passwordField;
    /**
     * The file-name and path boxes are made editable later, so the user can type a value that is
     * not in the history.
     */
    protected JComboBox fileNameField;
    protected JComboBox pathNameField;
    
    

    
    public FtpUploadPanel(final UploadDialog uploadDialog) 
    {
        super(uploadDialog);
    }

    @Override
    protected void populatePanel(JPanel p) {
        
        // These defaults apply to every row. Each row then sets its own gridx, gridy and fill.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.gridx = 0;

        gbc.insets = new Insets(8,8,8,8);
        
        // Row 0 - Host Name
        
        gbc.gridy = 0;
        gbc.gridx = 0;
        // Labels keep their natural width (fill NONE) while the field in column 1 stretches
        // horizontally.
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel(Messages.getString("FtpUploadPanel.HostNameLabel")), gbc); //$NON-NLS-1$
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( hostNameField = new JTextField(12), gbc );
        
        // Row 1 - User Name
        
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel(Messages.getString("FtpUploadPanel.UserNameLabel")), gbc); //$NON-NLS-1$
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( userNameField = new JTextField(12), gbc );
        
        // Row 2 - Password

        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel(Messages.getString("FtpUploadPanel.PasswordLabel")), gbc); //$NON-NLS-1$
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( passwordField = new JPasswordField(12), gbc );

        // Row 3 - File name
        
        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel(Messages.getString("FtpUploadPanel.FileNameLabel")), gbc); //$NON-NLS-1$
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( fileNameField = new JComboBox(), gbc );
        fileNameField.setEditable(true);

        // Row 4 - Path
        
        gbc.gridy = 4;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        p.add(new JLabel(Messages.getString("FtpUploadPanel.FilePathLabel")), gbc); //$NON-NLS-1$
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add( pathNameField = new JComboBox(), gbc );
        pathNameField.setEditable(true);

        
        // Row 5 - Buttons
        
        JPanel ssp = new JPanel();
        // The start/stop panel goes in the last row and spans both columns with zero insets. gbc
        // keeps these settings after this method returns.
        populateStartStopPanel(ssp);
        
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
                // Stop only asks the callback to cancel. The running upload has to notice the
                // request and end on its own.
                progressCallback.requestCancel();
            }
        });
        
        startButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                       
                try {
                    // Passing true makes the URL request binary transfer. The constructor checks
                    // the inputs and builds the URL; if it throws MalformedURLException, the
                    // message is shown, the error is logged and startUpload is never reached.
                    Uploader uploader = new FtpUploader(
                            userNameField.getText(),
                            passwordField.getText(),
                            hostNameField.getText(),
                            (String) pathNameField.getSelectedItem(),
                            (String) fileNameField.getSelectedItem(),
                            true);
                    startUpload(uploader);
                } catch (MalformedURLException e1) {
                    VisualHelpers.showMessageDialog(null, e1.getMessage());
                    log.log(Level.SEVERE, "URL problem", e1);
                }
            }
        });
    }

    @Override
    void saveHistory() {
        // The three text fields overwrite the stored values, while the current file name and path
        // are added to their history lists. save(0) writes to the same slot that load(0) reads.
        hostParameters.setHostName( hostNameField.getText());        
        hostParameters.setPassword(passwordField.getText());        
        hostParameters.setUserName(userNameField.getText());        
        hostParameters.addFileName((String) fileNameField.getSelectedItem());
        hostParameters.addPath((String) pathNameField.getSelectedItem() );
        
        hostParameters.save(0);        
    }

    @Override
    protected void loadHistory() {

        try {
            // The object is created before load, so if load throws, the getters below still run on
            // this fresh instance instead of failing on null.
            hostParameters = new HostParameters();
            hostParameters.load(0);        
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

        hostNameField.setText(hostParameters.getHostName());
        userNameField.setText(hostParameters.getUserName());        
        passwordField.setText(hostParameters.getPassword());        

        // History entries are appended in the order HostParameters returns them, after any items
        // already in the box.
        for( String fn : hostParameters.getFileNameHistory() )
        {
            fileNameField.addItem(fn);
        }

        for( String fn : hostParameters.getPathHistory() )
        {
            pathNameField.addItem(fn);
        }
        
    }

    @Override
    protected void hideUnhide() {
        // During an upload, every input is disabled so its value cannot change mid-transfer.
        // repaint(100) asks for a redraw within 100 ms.
        startButton.setEnabled( !isStarted );        
        stopButton.setEnabled( isStarted );        
        progressBar.setEnabled( isStarted );        
        hostNameField.setEnabled( !isStarted );        
        userNameField.setEnabled( !isStarted );        
        passwordField.setEnabled( !isStarted );        
        fileNameField.setEnabled( !isStarted );        
        pathNameField.setEnabled( !isStarted );                
        repaint(100);
    }

    @Override
    public void setSourceFileName(String name) {
        // The new name goes to the top of the list and becomes the selection, so it is the name
        // the next upload uses. Passing an existing name again adds another entry.
        fileNameField.insertItemAt(name,0);
        fileNameField.setSelectedIndex(0);
    }

}
