/*
 * Shows received shared items in a read-only four-column table of node, type, text and a get icon.
 * The user can select rows whose node name contains a search text, and can copy an item to the
 * clipboard by clicking its icon column. setValuesFrom replaces the backing vector, which the
 * inner table model reads on every repaint. search walks the same vector to set selection indexes,
 * and the mouse handler looks items up in it by selected row. Closing the window hides it, so the
 * instance and its data survive reopening.
 */
package ru.dz.roomteem.menu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import ru.dz.roomteem.RoomTeemMain;
import ru.dz.roomteem.clipboard.SharedData;
import ru.dz.roomteem.misc.VisualHelpers;

public class ListFrame extends JFrame {

	/**
	 * Backing list shared by the table model, the search and the click handler. It is null until
	 * setValuesFrom is first called, and the table then shows no rows.
	 */
	private Vector<SharedData> values;
	private JTable table;
	private JTextField searchTextField;

	private ResultTableModel resultTableModel = new ResultTableModel();
	
	
	/**
	 * Copies the map's values into a fresh vector in the map's iteration order. It then tells the
	 * table to reload, so the row count and cells are read again from the new list.
	 */
	public void setValuesFrom(Map<String, SharedData> receivedData) {
		values = new Vector<SharedData>(receivedData.values());
		resultTableModel.fireTableDataChanged();
	}

	/**
	 * Header texts, indexed 0 to 3; the positions must match the column indexes used in
	 * getValueAt, the width loop and the click handler.
	 */
	static final String[] cols = { Messages.getString("ListFrame.ListHdrNode"), Messages.getString("ListFrame.ListHdrType"), Messages.getString("ListFrame.ListHdrText"), Messages.getString("ListFrame.ListHdrGet") };
	
	class ResultTableModel extends AbstractTableModel {
		
		public ResultTableModel() {
			super();
		}

		public String getColumnName(int col) {
			return cols[col];
		}

		@Override
		public int getRowCount() {
			if( values == null )
				return 0;
			return values.size();
		}

		@Override
		public int getColumnCount() {
			return cols.length;
		}

		@Override
		public Object getValueAt(int row, int col) {

			if( values == null ) 
				return "";
			
			SharedData lineData = values.get(row);
			
			if( lineData == null )
				return "";
			
		if( col == 0 )
			return lineData.getNodeName();
		
		if( col == 1 )
			return lineData.getDataType();
		
		// The text column falls back to the file name when there is no string data, and to "--"
		// when both are null.
		if( col == 2 ) {
			String stringData = lineData.getStringData();
			if( stringData == null )
				stringData = lineData.getFileName();
			if( stringData == null )
				return "--";
			// A precision of 100 truncates: a 150-character text shows only its first 100
			// characters.
			return String.format("%.100s", stringData);
		}

		// Reached for column 3, whose renderer ignores this value and draws the icon instead.
		return "?";
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void setValueAt(Object value, int row, int col) {
		}

	}	

	

	
	public ListFrame() {
		super("RoomTeem"+Messages.getString("ListFrame.Title")); //$NON-NLS-1$
		getContentPane().setLayout(new GridLayout());
		
		setSize(513, 302);
		setMinimumSize(new Dimension(300, 120));
		setLocationByPlatform(true);
		// Hiding keeps this instance and its loaded values, so the frame can be shown again
		// without reloading.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setIconImage(VisualHelpers.getApplicationIconImage());

		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagLayout gbl_panel = new GridBagLayout();
		panel.setLayout(gbl_panel);
		getContentPane().add(panel);

		JLabel label = new JLabel();
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setText(Messages.getString("ListFrame.SearchLabel")); //$NON-NLS-1$
		GridBagConstraints gbc_lblNodemaskSearch = new GridBagConstraints();
		gbc_lblNodemaskSearch.anchor = GridBagConstraints.WEST;
		gbc_lblNodemaskSearch.ipadx = 35;
		gbc_lblNodemaskSearch.insets = new Insets(0, 0, 0, 10);
		gbc_lblNodemaskSearch.gridy = 0;
		gbc_lblNodemaskSearch.gridx = 0;
		panel.add(label, gbc_lblNodemaskSearch);

		searchTextField = new JTextField();
		GridBagConstraints gbc_searchTextField = new GridBagConstraints();
		gbc_searchTextField.anchor = GridBagConstraints.NORTHWEST;
		gbc_searchTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_searchTextField.weightx = 1.0;
		gbc_searchTextField.gridy = 0;
		gbc_searchTextField.gridx = 1;
		panel.add(searchTextField, gbc_searchTextField);
		
		searchTextField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				search( searchTextField.getText() );
			}
		});
		
		// Runs the search again on every key release, so the selection follows the text as it is
		// typed.
		searchTextField.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {}
			@Override
			public void keyReleased(KeyEvent e) {
				search( searchTextField.getText() );
			}
			@Override
			public void keyTyped(KeyEvent e) {}
		});
		
		
		// searchButton is a field whose initializer runs before this constructor body, so it is
		// not null here.
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				search( searchTextField.getText() );
			}
		});
		
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.gridwidth = 3;
		// Negative internal padding shrinks the pane's minimum and preferred height by 55 pixels.
		// weighty lets it take the spare vertical space.
		gbc_scrollPane.ipady = -55;
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridy = 4;
		gbc_scrollPane.gridx = 0;
		panel.add(scrollPane, gbc_scrollPane);

		table = new JTable(resultTableModel);
		scrollPane.setViewportView(table);
		
		TableColumn column = null;
		for( int i = 0; i < table.getColumnCount(); i++ ) {
		    column = table.getColumnModel().getColumn(i);
		    // Column 2, the text column, falls through to the last branch and gets the widest
		    // preferred width, so it takes most of the window.
		    if( i == 0 ) {
		    	column.setMaxWidth(200);
		    	column.setPreferredWidth(100);
		    } else
		    if( i == 1 ) {
		    	column.setMaxWidth(100);
		    	column.setPreferredWidth(100);
		    } else
		    if( i == 3 ) {
		    	column.setMaxWidth(20);
		    	column.setPreferredWidth(20);
		    } else
		    	column.setPreferredWidth(300);
		}
	    column = table.getColumnModel().getColumn(3);
	    column.setCellRenderer( new GetIconTableCellRenderer() );
		
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {}			
			@Override
			public void mousePressed(MouseEvent e) {}			
			@Override
			public void mouseExited(MouseEvent e) {}			
			@Override
			public void mouseEntered(MouseEvent e) {}			
			@Override
			public void mouseClicked(MouseEvent e) {
				
				if( ! ( e.getSource() instanceof JTable ))
					return;
				JTable table = (JTable) e.getSource();
		
				// The selected cell stands for the clicked cell. values is indexed by the view
				// row, which works because the table has no sorter and its rows follow the vector
				// order.
				int row    = table.getSelectedRow();
				int column = table.getSelectedColumn();
				SharedData rowData = values.get(row);
				if( column == 3 ) {
					try {
						// Failures are reported in an error dialog with the exception's message
						// instead of escaping the event handler.
						rowData.putToClipboard();
					} catch (Exception ee) {
						RoomTeemMain.showErrorMessage( Messages.getString("ListFrame.PutClipErrorMsg"), ee.getMessage() );
					}
				}
			}
		});

		
		GridBagConstraints gbc_searchTimeLabel = new GridBagConstraints();
		gbc_searchTimeLabel.gridwidth = 3;
		gbc_searchTimeLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_searchTimeLabel.gridy = 6;
		gbc_searchTimeLabel.gridx = 0;
		panel.add(searchTimeLabel, gbc_searchTimeLabel);
	}
	
	private final JLabel searchTimeLabel = new JLabel();
	private final JButton searchButton = new JButton();

	/**
	 * Does a case-sensitive substring match on node names: with text "ab", rows named "lab1" and
	 * "xab" are selected and "Ab" is not. Null or empty text, or no data yet, leaves the selection
	 * cleared.
	 */
	protected void search(String text) {
		int index = 0;
		table.getSelectionModel().clearSelection();
		if( text == null || text.length() == 0 || values == null )
			return;
		
		// index counts rows in vector order, which equals the table's row order because getValueAt
		// reads the same vector by row.
		for( SharedData d : values ) {
			String nodeName = d.getNodeName();
			
			if( nodeName.indexOf( text ) >= 0 ) {
				table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
				table.getSelectionModel().addSelectionInterval(index, index);
			}
			index++;
		}
	}

	
	/**
	 * Loaded once per frame and used by the icon column's renderer.
	 */
	private ImageIcon downIcon = new ImageIcon( VisualHelpers.loadImage("down.png"));
	
	/**
	 * Draws every cell of its column with one shared label that shows the download icon and
	 * tooltip, ignoring the cell value and the selection state.
	 */
	public class GetIconTableCellRenderer extends JLabel implements TableCellRenderer {
		GetIconTableCellRenderer() {
	        setIcon( downIcon );
	        setToolTipText(Messages.getString("ListFrame.RecvButtonTooltip")); //$NON-NLS-1$
		}
	        
	    public Component getTableCellRendererComponent (
	     JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
	      return this;
	    }
	    
	    // No-op overrides of the default component behaviour
	    public void validate() {}
	    /**
	     * Turning these off saves layout and property-change work on each paint, since the table
	     * only stamps this label and never places it in a container.
	     */
	    public void revalidate() {}
	    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
	    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
	  }
}
