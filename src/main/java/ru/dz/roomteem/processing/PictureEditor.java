/*
 * A Swing window that shows a clipboard picture and lets the user annotate it, copy it back and
 * change the zoom. The constructor builds a two-row grid: the scrolled picture across the top, and
 * a row below with an editable comment box, four icon buttons and a zoom selector. Each control's
 * listener calls into the shared PictureEditComponent. After the picture is replaced,
 * packAndClipSize resizes the frame to fit it but keeps it within the screen.
 */
package ru.dz.roomteem.processing;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import ru.dz.roomteem.clipboard.ClipboardManager;
import ru.dz.roomteem.misc.VisualHelpers;

/**
 *
 * Annotation tool. 
 *
 */
public class PictureEditor extends JFrame 
	{

	private JComboBox commentField;
	/**
	 * Gets the same listener as the comment box, so pressing it pushes the current comment text to
	 * the picture.
	 */
	private final JButton sendButton = new JButton();
	private final PictureEditComponent picture;

	private ZoomFactor defaultZoom;
	/**
	 * The assignment inside the initializer sets defaultZoom while the array is built. Field
	 * initializers run in order, so both are set before zoomSelector is created from the array.
	 */
	private ZoomFactor[] zoomFactors = new ZoomFactor[] {
			new ZoomFactor("1:8", 1.0/8 ), //$NON-NLS-1$
			new ZoomFactor("1:4", 0.25   ), //$NON-NLS-1$
			new ZoomFactor("1:2", 0.5     ), //$NON-NLS-1$
			defaultZoom = new ZoomFactor("1:1", 1.0	), //$NON-NLS-1$
			new ZoomFactor("2:1", 2.0   ), //$NON-NLS-1$
			new ZoomFactor("4:1", 4.0   ), //$NON-NLS-1$
			new ZoomFactor("8:1", 8.0   ), //$NON-NLS-1$
			new ZoomFactor("16x", 16.0  ) //$NON-NLS-1$
		};
	/**
	 * The combo box shows each entry's name through ZoomFactor.toString.
	 */
	private JComboBox zoomSelector = new JComboBox<>(zoomFactors);
	
	public PictureEditor() 
		{
		super("RoomTeem"+Messages.getString("PictureEditor.Title")); //$NON-NLS-1$ //$NON-NLS-2$

		getContentPane().setLayout(new GridLayout());

		setSize(500, 300);

		setMinimumSize(new Dimension(550,350));
		setMaximumSize(new Dimension(1024,768));

		setLocationByPlatform(true);
		// Closing only hides the frame, so the same instance and its picture can be shown again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		
		setIconImage(VisualHelpers.getApplicationIconImage());
		
		
		setLocationByPlatform(true);
		
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle mw = env.getMaximumWindowBounds();
		
		// Maximizing then fills the usable desktop area, not the whole screen.
		setMaximizedBounds( mw );
		

		JPanel p1 = new JPanel();
		p1.setBorder(new EmptyBorder(5,5,5,5));
		p1.setLayout(new GridBagLayout());
		getContentPane().add(p1);

		picture = new PictureEditComponent(this);
		picture.setPreferredSize(new Dimension(200,40));

		// Добавляем картинку в скроллбар.
		// TODO: узнать размеры картинки, подставить их в настройку размеров файла,
		// и отцентрировать по вертикали и горизонтали, либо спозиционировать на выделение, если таковое имеется.

		GridBagConstraints c = new GridBagConstraints();

		// Seven columns match the seven controls in row 1 (gridx 0 to 6), so the scrolled picture
		// spans the full width. With weighty 1 it takes all the extra height.
		c.gridwidth = 7;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridy=0; c.gridx=0;
		p1.add(new JScrollPane(picture), c);

		JLabel l = new JLabel();
		l.setHorizontalAlignment(SwingConstants.RIGHT);
		l.setText(Messages.getString("PictureEditor.Annotate")); //$NON-NLS-1$
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,10);
		c.gridy=1; c.gridx=0;
		p1.add(l, c);

		commentField = new JComboBox();
		
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		// The comment box is the only bottom-row control with weightx 1, so it takes all extra
		// width.
		c.weightx = 1;
		c.gridy=1; c.gridx=1;
		p1.add(commentField, c);
		// Starts with the empty string, then nine Bad entries, a "--" separator and four Good
		// entries. Being editable, it also accepts free text.
		commentField.addItem( "" ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.1") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.2") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.3") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.4") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.5") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.6") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.7") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.8") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Bad.9") ); //$NON-NLS-1$
		commentField.addItem( "--" ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Good.1") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Good.2") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Good.3") ); //$NON-NLS-1$
		commentField.addItem( Messages.getString("PictureEditor.Good.4") ); //$NON-NLS-1$
		commentField.setEditable(true);

		Insets buttonInset = new Insets(4,4,4,4);
		
		// The buttons and the zoom selector keep reusing the constraints of the comment field
		JButton newAnnotation = new JButton();
		// The constraints object c carries over its insets and other settings from one control to
		// the next. For example, the insets set here also apply to the delete, paste and copy
		// buttons.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.insets = new Insets(4,4,4,0);
		c.gridy=1; c.gridx=2;
		p1.add(newAnnotation, c);
		newAnnotation.setIcon( VisualHelpers.loadIcon("icons_001_comment_add.png"));	// TODO: use Path.SEPARATOR //$NON-NLS-1$
		newAnnotation.setToolTipText( Messages.getString("PictureEditor.AddAnnotationTooltip") ); //$NON-NLS-1$

		JButton deleteAnnotation = new JButton();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridy=1; c.gridx=3;
		p1.add(deleteAnnotation, c);
		deleteAnnotation.setIcon(VisualHelpers.loadIcon("icons_001_comment_delete.png")); //$NON-NLS-1$
		deleteAnnotation.setToolTipText( Messages.getString("PictureEditor.RemoveAnnotationTooltip") ); //$NON-NLS-1$

		JButton getClip = new JButton();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridy=1; c.gridx=4;
		p1.add(getClip, c);
		getClip.setIcon(VisualHelpers.loadIcon("icons_001_paste.png")); //$NON-NLS-1$
		getClip.setToolTipText( Messages.getString("PictureEditor.PasteTooltip") ); //$NON-NLS-1$

		JButton setClip = new JButton();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridy=1; c.gridx=5;
		p1.add(setClip, c);
		setClip.setIcon(VisualHelpers.loadIcon("icons_001_copy.png")); //$NON-NLS-1$
		setClip.setToolTipText( Messages.getString("PictureEditor.CopyTooltip") ); //$NON-NLS-1$

		
		zoomSelector.setSelectedItem( defaultZoom );
		c.anchor = GridBagConstraints.BASELINE;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridy=1; c.gridx=6;
		// ipadx is set only here, after every button is placed, so only the zoom selector gets the
		// extra 4 pixels of internal width.
		c.ipadx = 4;
		p1.add(zoomSelector, c);
		zoomSelector.setMinimumSize( new Dimension(40,20));

		
		
		
		
		commentField.addActionListener (new ActionListener () 
			{
			public void actionPerformed(final ActionEvent e) { updateBubbleText(); }
			});
		sendButton.addActionListener(new ActionListener() 
			{
			public void actionPerformed(final ActionEvent e) { updateBubbleText(); }
			});
		
		newAnnotation.addActionListener(new ActionListener() 
			{
			public void actionPerformed(final ActionEvent e) { picture.createNewAnnotation(); }
			});
		
		deleteAnnotation.addActionListener(new ActionListener() 
			{
			public void actionPerformed(final ActionEvent e)
				{ 
				picture.deleteCurrentAnnotation(); 
				}
			});
		
		getClip.addActionListener(new ActionListener() 
			{
			public void actionPerformed(final ActionEvent e) 
				{
				getClipboard(); 
				}
			});

		setClip.addActionListener(new ActionListener() 
			{
			public void actionPerformed(final ActionEvent e) { setClipboard(); }
			});
		
		zoomSelector.addActionListener(new ActionListener() 
			{
			public void actionPerformed(final ActionEvent e) { zoomSelected(); }
			});

		// Loads the current clipboard image before the first pack, so the window opens showing it.
		getClipboard();
		pack();
		
		// Make sure these are not wider than 20
		newAnnotation.setMaximumSize( new Dimension(20,newAnnotation.getHeight() ) );
		// getHeight is read only after pack() has laid out the buttons, so the real height is
		// kept. Before layout it would be 0.
		deleteAnnotation.setMaximumSize( new Dimension(20,deleteAnnotation.getHeight() ) );

		packAndClipSize();
		}

	/**
	 * Packs to the preferred size, then shrinks any dimension larger than the screen. For example,
	 * on a 1920-pixel-wide screen a 2400-pixel-wide pack is cut to 1720. The width margin is 200
	 * and the height margin is 150.
	 */
	private void packAndClipSize()
		{
		pack();

		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		
		if( getWidth() > ss.width ) setSize( ss.width - 200, getHeight() );
		if( getHeight() > ss.height ) setSize( getWidth(), ss.height - 150 );
		}

	
	protected void setClipboard()
		{
		ClipboardManager.setClipboard( picture.getImage() );
		}

	/**
	 * Replaces the shown image with the clipboard image, then refits the window to the new
	 * picture.
	 */
	protected void getClipboard()
		{
		picture.setImage( ClipboardManager.getClipboardImage() );
		packAndClipSize();
		}

	/**
	 * Selects an existing entry matching text, ignoring case, or inserts text as a new first
	 * entry. Null is treated as the empty string. For example, "Blurry" is added at index 0 the
	 * first time, and a later "BLURRY" selects that entry instead of adding a duplicate. The scan
	 * runs from the last index down, so the highest-indexed match wins.
	 */
	void setCommentFieldText(String text)
		{
		if (text==null) text = ""; //$NON-NLS-1$
		
		// Case independent compare and add

		for( int i = (commentField.getItemCount()-1); i >= 0; i-- )
			{
			String itemText = (String) commentField.getItemAt(i);
			
			if( itemText.equalsIgnoreCase(text) )
				{
				commentField.setSelectedIndex( i );
				return; // We're done here
				}
			}
		
		// No comment string found - add new at the top.
		commentField.insertItemAt(text, 0);		
		}
	
	/**
	 * Sends the chosen or typed comment to the picture's current bubble, then records it in the
	 * list through setCommentFieldText.
	 */
	private void updateBubbleText()
		{
		String text = (String) commentField.getSelectedItem();
		picture.setCurrentBubbleText(text);

		setCommentFieldText(text);
		}

	class ZoomFactor
		{
		final double multiplier;
		final String name;
		
		public ZoomFactor(String n, double d)
			{
			name = n;
			multiplier = d;
			}

		@Override
		public String toString() 
			{
			return name;
			}		
		}

	/**
	 * Requests the selected multiplier, then reads back the zoom the picture actually uses and
	 * selects the entry with exactly that value. Exact double comparison works here because every
	 * multiplier is a power of two. If no entry matches, the selection is left as it is.
	 */
	protected void zoomSelected()
		{
		picture.setZoom
			( ((ZoomFactor) zoomSelector.getSelectedItem()).multiplier ); 

		double realZoom = picture.getZoom();
		
		for( ZoomFactor z: zoomFactors )
			{
			if( z.multiplier == realZoom )
				zoomSelector.setSelectedItem(z);
			}
		}
	}
