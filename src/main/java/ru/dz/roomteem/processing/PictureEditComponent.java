/*
 * Displays an image scaled by a zoom factor and lets the user place, drag and delete
 * arrow-and-bubble text annotations on it. Mouse listeners installed in the constructor drive
 * startDrag, doDrag and stopDrag, which move the nearest bubble or arrow head chosen by
 * findNearest. Each annotation keeps its positions twice: in zoomed component pixels for painting
 * and hit tests, and in unzoomed image pixels so that setZoom can rebuild them. getImage
 * temporarily switches to zoom 1.0 and paints everything into a new image of the source size.
 */
package ru.dz.roomteem.processing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import ru.dz.roomteem.setup.ConfigurationFactory;

/**
 * Does all the work on UI and image annotation for PictureEditor.
 * 
 * Extends JComponent, paints image passed to it.
 * 
 * User can zoom image in and out, Editor should call setZoom().
 * 
 * User can add annotations by mouse.
 * 
 * 1) Double click on image to create new annotation with the text bubble
 * in around mouse pointer.
 * 
 * 2) Drag bubble to move it, drag arrow end to move it too.
 */
@SuppressWarnings("serial")
public class PictureEditComponent extends JComponent {

	private static final Logger log = Logger.getLogger(PictureEditComponent.class.getName());
	
	/**
	 * Main image to display and to edit.
	 * null if not given
	 */
	private Image inputImage;
	
	/**
	 * Scaled copy of inputImage that paintComponent draws; rebuilt by reZoom and null while no
	 * image is set.
	 */
	private Image drawImage;
	
	/**
	 * True only between a press that selected an annotation part and the release, or until the
	 * mouse leaves the component.
	 */
	private boolean dragActive = false;
	
	/**
	 * Annotation part last pressed or created; the editor's text and delete actions work on it.
	 */
	AnnotationSelection current = null;
	
	/**
	 * Editor that shows the text of the selected annotation
	 */
	private final PictureEditor pictureEditor;
	
    /**
     * Paint order is list order, so later annotations cover earlier ones.
     */
    private Vector<ImageAnnotation> annotations = new Vector<ImageAnnotation>();
	
	/**
	 * Names one annotation plus which of its two parts is meant: bubble true moves the bubble
	 * center, false moves the arrow head.
	 */
	class AnnotationSelection {
		final ImageAnnotation annotation;
		final boolean bubble;
		public AnnotationSelection(ImageAnnotation annotation, boolean isBubble) {
			this.annotation = annotation;
			this.bubble = isBubble;
		}
		public void setPosition(Point point) {
			if( bubble ) annotation.setBubbleCenterPosition(point);
			else         annotation.setArrowHeadPosition(point);
		}
		public void setHighlight(boolean b) {
			if( bubble ) annotation.setBubbleHighlight(b);
			else         annotation.setArrowHighlight(b);
		}
		public void resetHighlight() {
            annotation.setBubbleHighlight(false);
            annotation.setArrowHighlight(false);
		}
	}
	
	/**
	 * Inner (non-static) class, since it reads the outer zoom, RECTANGLE_MARGIN and annoFont.
	 * Zoomed positions are what the mouse and painting use; the unzoomed copies are the
	 * image-space values that survive zoom changes.
	 */
	class ImageAnnotation {
		
		private Point unzoomedArrowHeadPosition;
		private Point unzoomedArrowEndPosition;
		private Point unzoomedBubbleCenterPosition;
		
	    private Point arrowHeadPosition;
		private Point arrowEndPosition;
		private Point bubbleCenterPosition;
		private Dimension bubbleSize;
		
		/**
		 * Text area used only as a text renderer and size holder; it is never added to the
		 * component tree, and paint draws it at the bubble position.
		 */
		private JTextArea bubble = new JTextArea();

		private Color nullColor = new Color(0, true);
		private Color arrowColor = Color.BLACK;
		private Color bgColor = new Color(1f, 1f, 1f, 0.85f);
		private Color hlColor = Color.RED;
		/** The default "yellow label" background */
		private Color bgYellowColor = new Color(247, 244, 221, 245);
		
		/** Nearly transparent black for the label border when not highlighted */
		private Color transBlack = new Color(0, 0, 0, 10);
		
		private final BasicStroke hugeStroke = new BasicStroke(8.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		
		private final BasicStroke wideStroke = new BasicStroke(2.95f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		private final BasicStroke narrowStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		
		private boolean arrowHighlight;
		private boolean bubbleHighlight;
		
		private String text;
				
		/**
		 * The null text gives "" here while the bubble shows the "..." placeholder, so the
		 * placeholder never reaches the editor field.
		 */
		public String getBubbleText() {
			return text == null ? "" : text;
		}

		public void setBubbleText(String text) {
			this.text = text;
			bubble.setText(text == null ? "..." : text);
		}

		/**
		 * Rebuilds screen positions from image positions after zoom changed; casts truncate, e.g.
		 * unzoomed (101,55) at zoom 1.5 gives (151,82). The arrow end is then recomputed from the
		 * new bubble and head.
		 */
		public void fromUnzoomed() {
			arrowHeadPosition = new Point( (int) (unzoomedArrowHeadPosition.x*zoom), (int) (unzoomedArrowHeadPosition.y*zoom));
			arrowEndPosition = new Point( (int) (unzoomedArrowEndPosition.x*zoom), (int) (unzoomedArrowEndPosition.y*zoom));
			bubbleCenterPosition = new Point( (int) (unzoomedBubbleCenterPosition.x*zoom), (int) (unzoomedBubbleCenterPosition.y*zoom));
			findArrowTailCorner();
		}
		
		/**
		 * Null checks allow calls while an annotation is still being built and some positions are
		 * unset.
		 */
		public void toUnzoomed() {
			if( arrowHeadPosition != null )
				unzoomedArrowHeadPosition = new Point( (int) (arrowHeadPosition.x/zoom), (int) (arrowHeadPosition.y/zoom));
			if( arrowEndPosition != null )
				unzoomedArrowEndPosition = new Point( (int) (arrowEndPosition.x/zoom), (int) (arrowEndPosition.y/zoom));
			if( bubbleCenterPosition != null )
				unzoomedBubbleCenterPosition = new Point( (int) (bubbleCenterPosition.x/zoom), (int) (bubbleCenterPosition.y/zoom));
		}
		
		
		
		public void setArrowHighlight(boolean arrowHighlight) {
			this.arrowHighlight = arrowHighlight;
			// Also resyncs the image-space copies, so clearing highlights after a drag stores the
			// final position.
			toUnzoomed(); // Dragged or created 
		}

		public void setBubbleHighlight(boolean bubbleHighlight) {
			this.bubbleHighlight = bubbleHighlight;
		}

		public Point getArrowHeadPosition() {
			return arrowHeadPosition;
		}
		

		public void setArrowHeadPosition(Point arrowHeadPosition) {
			this.arrowHeadPosition = arrowHeadPosition;
			// Unzoomed copies are stored before the arrow end moves, but fromUnzoomed recomputes
			// the end, so only head and bubble center matter there.
			toUnzoomed(); // Dragged or created 
			findArrowTailCorner();
		}


		public Point getBubbleCenterPosition() {
			return bubbleCenterPosition;
		}

		public void setBubbleCenterPosition(Point bubbleCenterPosition) {
			this.bubbleCenterPosition = bubbleCenterPosition;
			toUnzoomed(); // Dragged or created 
			findArrowTailCorner();
		}


		public Dimension getBubbleSize() {
			return bubbleSize;
		}


		/**
		 * The text area must be sized before findArrowTailCorner, because that method measures the
		 * bubble through the text area's width and height.
		 */
		public void setBubbleSize(Dimension bubbleSize) {
			this.bubbleSize = bubbleSize;
			bubble.setSize(bubbleSize);
			toUnzoomed(); // Dragged or created 
			findArrowTailCorner();
		}


		/**
		 * Transparent text area background lets the frame drawn in paint show through behind the
		 * text.
		 */
		ImageAnnotation()
		{
			bubble.setWrapStyleWord(true);
			bubble.setLineWrap(true);
			bubble.setBackground(nullColor);
			bubble.setFont(annoFont);
		}
		
		/** 
		 * Paints the bubble and the arrow; positions are in the
		 * component's (zoomed) coordinates.
		 */
		public void paint(Graphics2D g2d) {
			// Top-left corner of the bubble, so the text area can be painted with its own origin
			// there.
			int shiftX = (int) (bubbleCenterPosition.x - (bubble.getWidth()/2.0));
	        int shiftY = (int) (bubbleCenterPosition.y - (bubble.getHeight()/2.0));
	        
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	        
	        // TODO use swing coordinates, not graphics
	        g2d.translate(shiftX, shiftY);
	        g2d.setColor(arrowColor);
	        int markerRadius = RECTANGLE_MARGIN;

	        // Label style: an 8 px border centered on the frame edge, then a near-opaque yellow
	        // fill over its inner half, so mostly the outer 4 px remains visible.
	        if( ConfigurationFactory.getConfiguration().getGeneral().isAnnotationLabelStyle() )
	        {
	            g2d.setStroke(hugeStroke);
	            g2d.setColor(bubbleHighlight ? hlColor : transBlack);
				g2d.drawRect(-markerRadius, -markerRadius, bubble.getWidth()+2*markerRadius, bubble.getHeight()+2*markerRadius);

	            g2d.setColor(bgYellowColor);
		        g2d.fillRect(-markerRadius, -markerRadius, bubble.getWidth()+2*markerRadius, bubble.getHeight()+2*markerRadius);
	        }
	        else // Standard OO style
	        {
	        g2d.setStroke(wideStroke);
	        
	        g2d.setColor(bgColor);
			g2d.fillRoundRect(-markerRadius, -markerRadius, bubble.getWidth()+2*markerRadius, bubble.getHeight()+2*markerRadius, 7, 7);
			g2d.setColor(bubbleHighlight ? hlColor : arrowColor);
			g2d.drawRoundRect(-markerRadius, -markerRadius, bubble.getWidth()+2*markerRadius, bubble.getHeight()+2*markerRadius, 7, 7);
	        }

	        g2d.setColor(arrowColor);
			bubble.paint(g2d);
			
			// Undo the shift before the arrow, whose coordinates are component coordinates.
			g2d.translate(-shiftX, -shiftY);

			
			
			// A white wide line and dot are drawn first and the narrow colored ones on top, giving
			// the arrow a light outline that stays visible on dark image areas.
			g2d.setColor(Color.WHITE);
	        g2d.setStroke(wideStroke);
	        int aex = arrowEndPosition.x;
	        int aey = arrowEndPosition.y;
			int ahx = arrowHeadPosition.x;
			int ahy = arrowHeadPosition.y;
	        g2d.drawLine(aex, aey, ahx, ahy);
			g2d.fillOval(ahx-markerRadius,ahy-markerRadius,2*markerRadius,2*markerRadius);
	        
			g2d.setStroke(narrowStroke);
			
			g2d.setColor(arrowHighlight ? hlColor : arrowColor);
	        g2d.drawLine(aex, aey, ahx, ahy);
			g2d.fillOval(ahx-markerRadius/2,ahy-markerRadius/2,markerRadius,markerRadius);
		}
	
		/** Attaches the arrow tail to the bubble corner or edge middle nearest to the arrow head */
		private void findArrowTailCorner() {
			// Checks eight candidate points, the four corners and four edge midpoints, each one
			// pixel inside the frame edge. Example: head (50,50), bubble center (150,130), size
			// 140x55: shifts 73 and 30 put the top-left corner at (77,100), about 56.8 away,
			// nearer than the left midpoint (84.4) or top midpoint (111.8), so the tail goes
			// there.
			double minDistance = Double.MAX_VALUE;
			// Returns early when the bubble has no position yet, as during setArrowHeadPosition in
			// createNewAnnotation.
			if( bubbleCenterPosition == null ) return;
			
			int bxShift = bubble.getWidth()/2 + RECTANGLE_MARGIN - 1;
			int byShift = bubble.getHeight()/2 + RECTANGLE_MARGIN - 1;
			
			minDistance = checkCorner(minDistance, bubbleCenterPosition.x-bxShift, bubbleCenterPosition.y-byShift);
			minDistance = checkCorner(minDistance, bubbleCenterPosition.x+bxShift, bubbleCenterPosition.y-byShift);
			minDistance = checkCorner(minDistance, bubbleCenterPosition.x-bxShift, bubbleCenterPosition.y+byShift);
			minDistance = checkCorner(minDistance, bubbleCenterPosition.x+bxShift, bubbleCenterPosition.y+byShift);
			minDistance = checkCorner(minDistance, bubbleCenterPosition.x-bxShift, bubbleCenterPosition.y);
			minDistance = checkCorner(minDistance, bubbleCenterPosition.x+bxShift, bubbleCenterPosition.y);
			minDistance = checkCorner(minDistance, bubbleCenterPosition.x, bubbleCenterPosition.y-byShift);
			minDistance = checkCorner(minDistance, bubbleCenterPosition.x, bubbleCenterPosition.y+byShift);
		}
		
		/**
		 * Keeps the running minimum and, on a strictly smaller distance, moves the arrow end; on a
		 * tie the earlier candidate wins.
		 */
		private double checkCorner(double minDistance, int x, int y) {
			double distance = arrowHeadPosition.distance(x, y);
			if( distance < minDistance )
			{
				minDistance = distance;
				arrowEndPosition = new Point(x,y);
			}
			return minDistance;
		}
	}
	
	/** Font of the annotation bubbles */
	protected static final Font annoFont = new Font("Arial", Font.PLAIN, 12);


	/**
	 * Current zoom multiplier
	 */
	protected double zoom = 1.0;
	
	public PictureEditComponent(PictureEditor pictureEditor) {
		this.pictureEditor = pictureEditor;
		
		// Movement without a button goes to doHighlight, movement with a button to doDrag.
		addMouseMotionListener( new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				doDrag(e.getPoint());
			}
			@Override
			public void mouseMoved(MouseEvent e) {
				doHighlight(e.getPoint());
			}
		} );
		addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Both clicks of a double click also fire mousePressed, so startDrag runs before
				// the new annotation is created.
				if( e.getClickCount() == 2 )
					createNewAnnotation(e.getX(), e.getY());
			}
			@Override
			public void mouseExited(MouseEvent e) {
				// Leaving the component ends any drag so a release outside cannot leave dragActive
				// set.
				stopDrag();
				turnOffHighlights();
			}
			@Override
			public void mousePressed(MouseEvent e) { startDrag(e.getPoint()); }
			@Override
			public void mouseReleased(MouseEvent e) { stopDrag(); }
		});
	}

	protected static final int RECTANGLE_MARGIN = 4;

	protected void doDrag(Point point) {
		// A drag that started on empty space, or after deletion, does nothing beyond making sure
		// dragging stays off.
		if( !dragActive || current == null )
		{
			stopDrag();
			return;
		}
		
		current.setPosition(point);
		
		repaint(100);
	}

	protected void stopDrag() {
		dragActive = false;
	}

	protected void startDrag(Point point) {
        // Clearing every highlight first leaves at most the newly pressed part highlighted.
        turnOffHighlights();
		AnnotationSelection sel = findNearest(point);
		if( sel == null )
		{
			// TODO add new annotation
			repaint(100);
			return;
		}
		
		current = sel;
		current.setHighlight(true);
		
		dragActive = true;
		// Moving to the press point at once snaps the chosen bubble center or head under the
		// cursor even if the mouse never moves.
		doDrag(point); // For click without drag
		
		// Pushes the selected annotation's text to the editor so its field follows the selection.
		pictureEditor.setCommentFieldText(this.current.annotation.getBubbleText());
	}

	protected void doHighlight(Point point) {
		// Does not do highlight now
		findNearest(point);
	}

    private void turnOffHighlights() {
        for( ImageAnnotation a: annotations )
        {
            a.setArrowHighlight(false);
            a.setBubbleHighlight(false);
        }
    }

	/**
	 * Bubble centers count within 100 px and arrow heads within 20 px; because heads are checked
	 * second against the best bubble distance, a head wins only when strictly nearer than any
	 * qualifying bubble. Returns null when nothing is in range.
	 */
	protected AnnotationSelection findNearest(Point point) {
		double minDistance = Double.MAX_VALUE;
		ImageAnnotation selected = null;
		boolean isArrowhead = false;
		
		for( ImageAnnotation a: annotations )
		{
			double distance = point.distance(a.getBubbleCenterPosition());
			if( distance < minDistance  && distance < 100) {
				minDistance = distance;
				selected = a;
				isArrowhead = false;
			}
		}
		for( ImageAnnotation a: annotations )
		{
			double distance = point.distance(a.getArrowHeadPosition());
			if( distance < minDistance && distance < 20 ) {
				minDistance = distance;
				selected = a;
				isArrowhead = true;
			}
		}
		return (selected != null) ? new AnnotationSelection(selected, !isArrowhead) : null;
	}

	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D) g;
		
	     if( drawImage != null ) {
			g2d.drawImage(drawImage, 0, 0, null);
	     }
	     
	     for( ImageAnnotation a: annotations ) a.paint(g2d);
	}


	
	/**
	 * Needs a set image. Paints at zoom 1.0 so annotations land at their image-space positions,
	 * then restores the previous zoom; the output has no alpha channel.
	 */
	public Image getImage() {
		BufferedImage out = new BufferedImage( 
                inputImage.getWidth(null),
                inputImage.getHeight(null), 
                BufferedImage.TYPE_3BYTE_BGR);

		double savedZoom = zoom;
		setZoom(1.0);

		Graphics2D g2d = out.createGraphics();
		
		
		paintComponent(g2d);
		g2d.dispose();
		setZoom(savedZoom);
		
		return out;
	}

	/**
	 * Both overloads only store the image and rebuild the scaled copy; annotations are kept.
	 */
	public void setImage(Image image) {
		inputImage = image;
		reZoom();
	}
	public void setImage(BufferedImage image) {
		inputImage = image;
		reZoom();
	}
	
	void setCurrentBubbleText(String text)
	{
		// No selection means no target for the editor's text.
		if (current==null)
			return;
		current.annotation.setBubbleText(text);
        repaint(100);
	}
	void deleteCurrentAnnotation()
	{
		if (current==null)
			return;
        turnOffHighlights();
        dragActive = false;
		annotations.remove(current.annotation);
		// Clearing the selection makes later text updates and deletes no-ops until another part is
		// pressed.
		current = null;
        repaint(100);
	}
	void createNewAnnotation()
	{
        createNewAnnotation( getWidth()/2, getHeight()/2);
    }

	/**
	 * New annotations get the arrow head at the given point and a 140x55 bubble centered 100 px
	 * right and 80 px below it; the bubble is selected but not highlighted.
	 */
	void createNewAnnotation(int headX, int headY)
	{
		ImageAnnotation na = new ImageAnnotation();
		
		na.setBubbleText(null);
		na.setArrowHeadPosition(new Point(headX, headY));
		na.setBubbleCenterPosition(new Point(headX + 100, headY + 80));
		na.setBubbleSize(new Dimension(140, 55));
		
		annotations.add(na);
		
		current = new AnnotationSelection(na, true);
        
        repaint(100);
			
	}
	
	public void setZoom(double multiplier) {		
		double oldZoom = zoom;
		zoom = multiplier;
		// Screen positions are rebuilt only when the factor really changes; reZoom may change it
		// again and rebuild once more.
		if( oldZoom != zoom ) for( ImageAnnotation ia: annotations )
			ia.fromUnzoomed();
		
		reZoom();
	}
	public double getZoom() {
		return zoom;
	}

	protected void reZoom() {
		if( inputImage == null) {
			drawImage = null;
			return;
		}

		int newWidth = inputImage.getWidth(null);
		int newHeight = inputImage.getHeight(null);

		// Do not zoom in large images
		double oldZoom = zoom;
		// Caps zoom at 1.0 when the zoomed pixel count exceeds 1,310,720; e.g. 2000x1000 at 1.5
		// gives 4,500,000 and drops to 1.0, while 1000x800 at 1.2 gives 1,152,000 and stays. Zoom
		// below 1.0 is never raised.
		if( (long)newWidth * newHeight * zoom * zoom > 1024 * 1024 * 1.25 )
			zoom = Math.min( zoom, 1.0 );
		if( oldZoom != zoom ) for( ImageAnnotation ia: annotations )
			ia.fromUnzoomed();

		drawImage = inputImage.getScaledInstance(
				(int)(newWidth*zoom), 
				(int)(newHeight*zoom), 
				Image.SCALE_SMOOTH );
		if (drawImage!=null)
		{
	        // The component takes the scaled image's size, so layout and scrolling match the
	        // zoomed picture.
	        Dimension sz=new Dimension(drawImage.getWidth(null),drawImage.getHeight(null));
	        if ((sz.height!=-1)||(sz.width!=-1))
	        {
	            setSize(sz);
		        setPreferredSize(sz);
	        }
		}
		
        repaint(100);
	}

    
}
