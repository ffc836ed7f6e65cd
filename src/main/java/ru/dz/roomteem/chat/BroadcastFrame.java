package ru.dz.roomteem.chat;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import ru.dz.roomteem.RoomTeemMain;
import ru.dz.roomteem.misc.VisualHelpers;

/**
 * Small one-line broadcast window. Closing it only hides it, so the same instance and its field
 * can be shown again.
 */
public class BroadcastFrame extends JFrame {

	private JTextField chatSayField;
	private final JButton sendButton = new JButton();

	/**
	 * Create the frame.
	 */
	public BroadcastFrame() {
		super("RoomTeem" + Messages.getString("BroadcastFrame.Title"));
		getContentPane().setLayout(new GridLayout());
		setSize(320, 120);
		setMinimumSize(new Dimension(250, 60));
		setLocationByPlatform(true);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setIconImage(VisualHelpers.getApplicationIconImage());
		{
			JPanel contentPane = new JPanel();
			contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			contentPane.setLayout(new GridBagLayout());
			getContentPane().add(contentPane);
			{
				final JTextArea warningLabel = new JTextArea();
				warningLabel.setEditable(false);
				warningLabel.setLineWrap(true);
				warningLabel.setWrapStyleWord(true);
				// Matching the frame background makes the read-only text area look like a label
				// while still wrapping long text at word boundaries.
				warningLabel.setBackground(getBackground());
				warningLabel.setText(Messages.getString("BroadcastFrame.NoChitChat")); //$NON-NLS-1$
				warningLabel.setFont(Font.decode("arial 14"));
				warningLabel.setPreferredSize(new Dimension(200, 40));
				GridBagConstraints gbc_warningLabel = new GridBagConstraints();
				gbc_warningLabel.gridwidth = 3;
				gbc_warningLabel.ipady = -55;
				gbc_warningLabel.weighty = 1.0;
				gbc_warningLabel.fill = GridBagConstraints.BOTH;
				gbc_warningLabel.gridy = 0;
				gbc_warningLabel.gridx = 0;
				contentPane.add(warningLabel, gbc_warningLabel);
			}
			{
				JLabel label = new JLabel();
				label.setHorizontalAlignment(SwingConstants.RIGHT);
				label.setText(Messages.getString("BroadcastFrame.Say")); //$NON-NLS-1$
				GridBagConstraints gbc_label = new GridBagConstraints();
				gbc_label.anchor = GridBagConstraints.WEST;
				gbc_label.insets = new Insets(0, 0, 0, 10);
				gbc_label.gridy = 1;
				gbc_label.gridx = 0;
				contentPane.add(label, gbc_label);
			}
			{
				chatSayField = new JTextField();
				GridBagConstraints gbc_chatSayField = new GridBagConstraints();
				gbc_chatSayField.anchor = GridBagConstraints.NORTHWEST;
				gbc_chatSayField.fill = GridBagConstraints.HORIZONTAL;
				gbc_chatSayField.weightx = 1.0;
				gbc_chatSayField.gridy = 1;
				gbc_chatSayField.gridx = 1;
				contentPane.add(chatSayField, gbc_chatSayField);
			}
			// Enter in the field and the button share one action, so both paths behave the same.
			chatSayField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					sendBroadcastMessageAction();
				}
			});
			sendButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					sendBroadcastMessageAction();
				}
			});
		}
	}

	/**
	 * Whitespace-only input returns early and leaves the frame open. The field is cleared and the
	 * frame hidden before the send call, so the window is already gone while the message goes out.
	 */
	protected void sendBroadcastMessageAction() {
		String toSend = chatSayField.getText();
		// trim
		toSend = toSend.trim();
		if (toSend == null || toSend.length() == 0)
			return;
		chatSayField.setText("");
		setVisible(false);

		RoomTeemMain.sendBroadcastMessage(toSend);
	}
}
