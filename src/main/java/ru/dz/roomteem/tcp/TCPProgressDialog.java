/*
 * Builds a small Swing dialog that reports one incoming transfer in three stacked rows: a label
 * naming the object, a 0..100 progress bar and a line of kilobyte counts. Once constructed, only
 * the contents of the three components change, through the setters. Showing and hiding the dialog
 * is left to the caller.
 */
package ru.dz.roomteem.tcp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import ru.dz.roomteem.misc.VisualHelpers;

public class TCPProgressDialog extends JDialog {
    
    // Object info
    final JLabel objectNameLabel;
    // Progress bar
    final JProgressBar progress;
    // Received amount info
    final JLabel textProgress;
    
    public TCPProgressDialog() 
    {
        
        // A GridLayout with default arguments has a single cell, so the one panel added below
        // fills the whole content pane.
        this.getContentPane().setLayout(new GridLayout());
        this.setMinimumSize( new Dimension(180, 130) );
        this.setSize( 240, 130 );
        this.setLocationByPlatform(true);
        this.setIconImage(VisualHelpers.getApplicationIconImage());

        // The localized part is appended straight after the fixed prefix, so any separator must
        // come from the message text.
        this.setTitle("RoomTeem" + Messages.getString("TCPProgressDialog.Title"));

        JPanel panel = new JPanel();
        panel.setBorder(new EtchedBorder());
        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);
        panel.setBackground( VisualHelpers.getDigitalZoneLightColor() );

        this.getContentPane().add( panel );

                  
        objectNameLabel = new JLabel();
        objectNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        objectNameLabel.setText(Messages.getString("TCPProgressDialog.ReceivingLabel"));
        GridBagConstraints constr = new GridBagConstraints();
        constr.insets = new Insets(10, 10, 10, 10);
        constr.gridy = 0;
        // All three components share column 2 and take rows 0, 1 and 2, so they stack vertically
        // and stay aligned.
        constr.gridx = 2;
        constr.weightx = 1;
        constr.weighty = 1;
        panel.add(objectNameLabel, constr);

        progress = new JProgressBar(0, 100);
        GridBagConstraints constr1 = new GridBagConstraints();
        constr1.insets = new Insets(10, 10, 10, 10);
        constr1.gridy = 1;
        constr1.gridx = 2;
        constr1.weightx = 1;
        constr1.weighty = 1;
        // Only the bar fills its cell horizontally, so it stretches with the dialog width while
        // the labels keep their preferred size.
        constr1.fill = GridBagConstraints.HORIZONTAL;
        panel.add(progress, constr1);

        textProgress = new JLabel();
        textProgress.setHorizontalAlignment(SwingConstants.LEFT);
        textProgress.setText(""); //$NON-NLS-1$
        GridBagConstraints constr2 = new GridBagConstraints();
        constr2.insets = new Insets(10, 10, 10, 10);
        constr2.gridy = 2;
        constr2.gridx = 2;
        constr2.weightx = 1;
        constr2.weighty = 1;
        panel.add(textProgress, constr2);              
    }

    /**
     * 
     * @param percentage 0..100
     */
    public void setProgress(int percentage) {
        progress.setValue(percentage);
    }

    public void setAbsoluteProgress(long bytesReceived, long bytesTotal) 
    {
        // Both counts are divided by 1024 with integer truncation, so 1536 received of 10240 total
        // shows as 1 and 10. The message format must take two integral arguments in that order.
        String text = String.format( Messages.getString("TCPProgressDialog.AbsOfReceived"), bytesReceived/1024, bytesTotal/1024 ); //$NON-NLS-1$
        textProgress.setText(text);
    }

    public void setAbsoluteProgress(long bytesReceived) 
    {
        // Used when the total size is unknown, so only the received count is shown, truncated to
        // whole kilobytes.
        String text = String.format( Messages.getString("TCPProgressDialog.AbsReceived"), bytesReceived/1024 ); //$NON-NLS-1$
        textProgress.setText(text);
    }

    /**
     * Show name of object to receive
     * 
     * @param name object name
     */
    public void setObjectName(String name) 
    {
        objectNameLabel.setText( Messages.getString("TCPProgressDialog.ReceivingName")+name );
    }

}
