/*
 * Shows a chat window where the user types lines and sees a scrolling list of the last 100 lines,
 * both sent and received. Typed text goes through sendChatMessage, which echoes the line locally
 * and passes it to RoomTeemMain.sendChat. Incoming lines arrive through receiveChatMessage. Both
 * paths call addValue, which stores the line in a static Vector that the inner ChatTableModel
 * reads, then refreshes and scrolls the table. A focus listener keeps isInFocus current, so a new
 * line lights the tray message icon only while the window is unfocused, and focusing the window
 * clears that icon.
 */
package ru.dz.roomteem.chat;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

import ru.dz.roomteem.RoomTeemMain;
import ru.dz.roomteem.misc.VisualHelpers;

public class ChatFrame extends JFrame {

	private static final Logger log = Logger.getLogger(ChatFrame.class.getName());
	/**
	 * ChatTableModel is an inner class over the static values list, so every ChatFrame instance
	 * shows the same lines.
	 */
	private ChatTableModel chatTableModel = new ChatTableModel();
	private JTextField chatSayField;
	private final JButton sendButton = new JButton();
	private JTable table;
	
	final JScrollPane scrollPane = new JScrollPane();
	/**
	 * The focus listener writes this flag on the event thread, and setChatIcon reads it on
	 * whichever thread delivers a message; volatile keeps that read current.
	 */
	protected volatile boolean isInFocus = false;

	/**
	 * Create the frame.
	 */
	public ChatFrame() {
		super("RoomTeem" + Messages.getString("ChatFrame.Title"));
		getContentPane().setLayout(new GridLayout());
		setSize(513, 302);
		setMinimumSize(new Dimension(300, 120));
		setLocationByPlatform(true);
		// Closing only hides the frame, so the window, its fields and the chat history survive and
		// the window can be shown again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setIconImage(VisualHelpers.getApplicationIconImage());
		{
			JPanel contentPane = new JPanel();
			contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			contentPane.setLayout(new GridBagLayout());
			getContentPane().add(contentPane);
			{
				JLabel label = new JLabel();
				label.setHorizontalAlignment(SwingConstants.RIGHT);
				label.setText(Messages.getString("ChatFrame.Say")); //$NON-NLS-1$
				GridBagConstraints gbc_label = new GridBagConstraints();
				gbc_label.anchor = GridBagConstraints.WEST;
				gbc_label.ipadx = 35;
				gbc_label.insets = new Insets(0, 0, 0, 10);
				gbc_label.gridy = 0;
				gbc_label.gridx = 0;
				contentPane.add(label, gbc_label);
			}
			{
				chatSayField = new JTextField();
				GridBagConstraints gbc_chatSayField = new GridBagConstraints();
				gbc_chatSayField.anchor = GridBagConstraints.NORTHWEST;
				gbc_chatSayField.fill = GridBagConstraints.HORIZONTAL;
				// The text field takes all spare width, while the label keeps its padded preferred
				// width.
				gbc_chatSayField.weightx = 1.0;
				gbc_chatSayField.gridy = 0;
				gbc_chatSayField.gridx = 1;
				contentPane.add(chatSayField, gbc_chatSayField);
			}
			// Pressing Enter in the field sends the text; sendButton gets the same handler below.
			chatSayField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					sendChatMessage();
				}
			});
			sendButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					sendChatMessage();
				}
			});
			{
				GridBagConstraints gbc_scrollPane = new GridBagConstraints();
				gbc_scrollPane.gridwidth = 3;
				// Negative internal padding makes the scroll pane ask for 55 pixels less than its
				// preferred height, and weighty 1.0 then hands it all spare vertical space.
				gbc_scrollPane.ipady = -55;
				gbc_scrollPane.weighty = 1.0;
				gbc_scrollPane.fill = GridBagConstraints.BOTH;
				// Rows 1 to 3 hold no component, so GridBagLayout gives them no height and the
				// list sits directly under the input row.
				gbc_scrollPane.gridy = 4;
				gbc_scrollPane.gridx = 0;
				contentPane.add(scrollPane, gbc_scrollPane);
				{
					table = new JTable(chatTableModel);
					scrollPane.setViewportView(table);
					table.addMouseListener(new MouseListener() {
						@Override
						public void mouseClicked(MouseEvent e) {
							Object src = e.getSource();
							if( src instanceof JTable ) {
								JTable t = (JTable) src;
								int row = t.getSelectedRow();
								int col = t.getSelectedColumn();
							}
						}

						@Override
						public void mouseEntered(MouseEvent e) {
						}

						@Override
						public void mouseExited(MouseEvent e) {
						}

						@Override
						public void mousePressed(MouseEvent e) {
						}

						@Override
						public void mouseReleased(MouseEvent e) {
						}
						
					});
				}
			}

		}
		
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				log.finest("Window shown");
				// Gaining focus means the user can see the chat, so the pending-message tray icon
				// is cleared.
				resetChatIcon();
				isInFocus = true;
			}

			@Override
			public void windowLostFocus(WindowEvent e) {
				log.finest("Window hidden");
				isInFocus = false;
			}
		});

	}
	
	protected void resetChatIcon() {
		RoomTeemMain.getTrayManager().setIcon_Message(false);
	}

	protected void setChatIcon() {
		// The icon is raised only for an unfocused window, since a focused window already shows
		// the new line.
		if(!isInFocus)
			RoomTeemMain.getTrayManager().setIcon_Message(true);
	}

	/** Keeps all the values we have */
	private static final Vector<String> values = new Vector<String>();

	/**
	 * Inserts at the front and, once the list exceeds 100 entries, drops the last (oldest) one, so
	 * at most 100 lines are kept; the 101st line added pushes out the first.
	 */
	private void addValue(String newValue) {
		synchronized (values) {
			values.insertElementAt(newValue, 0);
			if (values.size() > 100) {
				values.remove(values.size() - 1);
			}
		}
		// Outside the lock, this selects the last table row, which ChatTableModel maps to index 0,
		// the newest line. It then fires a full data change and scrolls to a point just below the
		// table's current height.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addSelectionInterval(values.size() - 1, values.size() - 1);
		chatTableModel.fireTableDataChanged();
		table.scrollRectToVisible(new Rectangle(0, table.getHeight() + 15, 1, 1));
	}

	/** Keeps the column headings */
	static final String[] cols = { "" };
	
	//--------------------------------------------------------------------
		/**
		 * Table model for displaying the chat lines
		 */
		class ChatTableModel extends AbstractTableModel {
			public ChatTableModel() {
			}

			/**
			 * cols holds one empty string, so the single column has a blank header.
			 */
			public String getColumnName(int col) {
				return cols[col];
			}

			public int getRowCount() {
				return values.size();
			}

			public int getColumnCount() {
				return cols.length;
			}

			public Object getValueAt(int row, int col) {
				if (values == null || values.size() == 0)
					return "";
				// Rows run oldest first because row r reads index size - r - 1; with values [c, b,
				// a] (c newest), row 0 shows a and row 2 shows c.
				String lineData = values.get(values.size() - row - 1);
				if (lineData == null) 
					return "";
				if(col == 0) 
					return lineData;
				return "?";
			}

			/**
			 * Cells are read-only, and setValueAt below ignores any write.
			 */
			public boolean isCellEditable(int row, int col) {
				return false;
			}

			public void setValueAt(Object value, int row, int col) {
			}
		}

	protected void sendChatMessage() {
		String toSend = chatSayField.getText();
		// trim
		toSend = toSend.trim();
		// Whitespace-only input returns here and leaves the field as it was; otherwise the field
		// is cleared before the line is echoed and sent.
		if (toSend == null || toSend.length() == 0)
			return;
	
		chatSayField.setText("");
	
		// The local echo comes before the network send and uses "--" as the sender.
		receiveChatMessage("--", toSend);
		RoomTeemMain.sendChat(toSend);
	}

	public void receiveChatMessage(String who, String text) {
		// Lines are stored as "who: text"; for example ("--", "hi") becomes "--: hi".
		addValue(who+": "+text);
		setChatIcon();
		
	}
}
