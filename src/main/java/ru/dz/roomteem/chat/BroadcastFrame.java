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
				warningLabel.setBackground(getBackground());
				warningLabel.setText(Messages.getString("BroadcastFrame.NoChitChat")); //$NON-NLS-1$
				warningLabel.setFont(Font.decode("arial 14"));
				warningLabel.setPreferredSize(new Dimension(200, 40));
				GridBagConstraints gbc_scrollPane4 = new GridBagConstraints();
				gbc_scrollPane4.gridwidth = 3;
				gbc_scrollPane4.ipady = -55;
				gbc_scrollPane4.weighty = 1.0;
				gbc_scrollPane4.fill = GridBagConstraints.BOTH;
				gbc_scrollPane4.gridy = 0;
				gbc_scrollPane4.gridx = 0;
				contentPane.add(warningLabel, gbc_scrollPane4);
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
				GridBagConstraints gbc_filenameTextField = new GridBagConstraints();
				gbc_filenameTextField.anchor = GridBagConstraints.NORTHWEST;
				gbc_filenameTextField.fill = GridBagConstraints.HORIZONTAL;
				gbc_filenameTextField.weightx = 1.0;
				gbc_filenameTextField.gridy = 1;
				gbc_filenameTextField.gridx = 1;
				contentPane.add(chatSayField, gbc_filenameTextField);
			}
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
