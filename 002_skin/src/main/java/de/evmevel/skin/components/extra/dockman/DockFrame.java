package de.evmevel.skin.components.extra.dockman;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * A DockFrame is added to the DockManager as a content element. It holds one
 * content component in a scrollable area below a title bar. A DockFrame can be
 * connected to one instance of DockGroup.
 */
public class DockFrame extends DockGroup implements Transferable {

	/** resize action */
	public final static int DRAG_MOVE = 1001;
	/** resize action */
	public final static int DRAG_RESIZE_NW = 2001;
	/** resize action */
	public final static int DRAG_RESIZE_N = 2002;
	/** resize action */
	public final static int DRAG_RESIZE_NE = 2003;
	/** resize action */
	public final static int DRAG_RESIZE_E = 2004;
	/** resize action */
	public final static int DRAG_RESIZE_SE = 2005;
	/** resize action */
	public final static int DRAG_RESIZE_S = 2006;
	/** resize action */
	public final static int DRAG_RESIZE_SW = 2007;
	/** resize action */
	public final static int DRAG_RESIZE_W = 2008;

	/** cursor associated with floating window resizing */
	public final static Cursor CURSOR_RESIZE_NW = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
	/** cursor associated with floating window resizing */
	public final static Cursor CURSOR_RESIZE_N = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
	/** cursor associated with floating window resizing */
	public final static Cursor CURSOR_RESIZE_NE = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
	/** cursor associated with floating window resizing */
	public final static Cursor CURSOR_RESIZE_E = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	/** cursor associated with floating window resizing */
	public final static Cursor CURSOR_RESIZE_SE = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
	/** cursor associated with floating window resizing */
	public final static Cursor CURSOR_RESIZE_S = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
	/** cursor associated with floating window resizing */
	public final static Cursor CURSOR_RESIZE_SW = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
	/** cursor associated with floating window resizing */
	public final static Cursor CURSOR_RESIZE_W = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);


	//
	// Bound properties
	//
	
	/** constant for the "dockFrameTitle" property, it stores the text (String) of the DockFrame's caption */
	public final static String FRAME_TITLE			= "dockFrameTitle";
	/** constant for the "dockFrameActive" property, it changes when the DockFrame becomes active or loses activity */
	public final static String FRAME_ACTIVE			= "dockFrameActive";
	/** constant for the "dockFrameClosing" property, it changes when a DockFrame is intended to be closed */
	public final static String FRAME_CLOSING		= "dockFrameClosing";
	/** constant for the "dockFrameClosed" property, it changes when a DockFrame is closed */
	public final static String FRAME_CLOSED			= "dockFrameClosed";
	/** constant for the "dockFrameSpecialAction" property, changes when pressing a SpecialButton */
	public final static String FRAME_SPECIAL_ACTION	= "dockFrameSpecialAction";


	//
	// Default styles
	//
	private static Color defaultCaptionActiveBGHighlight;
	private static Color defaultCaptionActiveBG;
	private static Color defaultCaptionActiveFG;
	private static Color defaultCaptionInactiveBGHighlight;
	private static Color defaultCaptionInactiveBG;
	private static Color defaultCaptionInactiveFG;

	static {
		// Defaults are read from the UIManager once when the class loads. Later look-and-feel
		// changes do not affect them.
		initDefaultColors();
	}

	private static void initDefaultColors() {

		// try to get the System LnF's colors
		try {
			defaultCaptionActiveBG		= UIManager.getColor("InternalFrame.activeTitleBackground");
			defaultCaptionActiveFG		= UIManager.getColor("InternalFrame.activeTitleForeground");
			defaultCaptionInactiveBG	= UIManager.getColor("InternalFrame.inactiveTitleBackground");
			defaultCaptionInactiveFG	= UIManager.getColor("InternalFrame.inactiveTitleForeground");
		}
		catch ( Exception e ) {
		}

		Color defaultBackground = UIManager.getColor("Panel.background");

		// replace colors missing in the LnF
		if ( defaultCaptionActiveBG == null )
			defaultCaptionActiveBG = defaultBackground;
		if ( defaultCaptionActiveFG == null )
			defaultCaptionActiveFG = Color.BLACK;
		if ( defaultCaptionInactiveBG == null )
			defaultCaptionInactiveBG = defaultBackground;
		if ( defaultCaptionInactiveFG == null )
			defaultCaptionInactiveFG = Color.LIGHT_GRAY;

		// if still the default colors are the colors of the background, brighten them for decoration
		if ( defaultCaptionActiveBG.equals(defaultBackground) )
			defaultCaptionActiveBG = defaultCaptionActiveBG.brighter();
		if ( defaultCaptionInactiveBG.equals(defaultBackground) )
			defaultCaptionInactiveBG = defaultCaptionInactiveBG.brighter();

		defaultCaptionActiveBGHighlight		= Color.WHITE;
		// The inactive highlight equals the inactive background, so the inactive caption shows no
		// gradient.
		defaultCaptionInactiveBGHighlight	= defaultCaptionInactiveBG;

	}


	//
	// Title bar elements
	//
	private TitleBar titleBar;
	private JComponent contentPane;
	private JScrollPane contentScroller;

	//
	// drag and drop elements
	//
	private DraggableMouseListener dndMouseListener;
	private DockFrameTransferHandler dndTransferHandler;


	//
	// floating window
	//
	private FloatingWindow floatWin;


	//
	// held properties
	//
	private Color captionActiveBG, captionActiveBGHighlight, captionActiveFG;
	private Color captionInactiveBG, captionInactiveBGHighlight, captionInactiveFG;
	private boolean active			= false;
	private boolean captionVisible	= true;
	private boolean pinned			= true;
	private boolean hideable		= true;
	private boolean floated			= false;
	private boolean floatable		= true;
	private boolean closeable		= true;
	private boolean scrollable		= true;

	private int contentMinWidth		= 10;
	private int contentMinHeight	= 10;

	// side to hide the frame on, 0 means determined by the nearest edge
	private int dockHidePosition	= 0;


	// state of a move or resize action on the floating window
	private boolean dragActionActive = false;
	private int dragAction			= 0;
	private Point mouseActionStartLoc = null;
	private Point actionWinStartLoc = null;
	private Dimension actionWinStartDim = null;


	/**
	 * Basic constructor, uses the given ID and a blank title text
	 *
	 * @param	title		The ID of the frame, only use it once per frame. Use it for giving the frame an identification.
	 */
	public DockFrame(String title) {
		// A single space is used as the title text when only the ID is given.
		this(title, " ");
	}

	/**
	 * This constructor provides the option to set the initial title text.
	 *
	 * @param	title		The ID of the frame, only use it once per frame. Use it for giving the frame an identification.
	 * @param	titleText		The initial title text on the title bar.
	 */
	public DockFrame(String title, String titleText) {
		this(title, titleText,
				defaultCaptionActiveBG, defaultCaptionActiveBGHighlight, defaultCaptionActiveFG,
				defaultCaptionInactiveBG, defaultCaptionInactiveBGHighlight, defaultCaptionInactiveFG);
	}

	/**
	 * Constructor containing all style information
	 *
	 * @param	title		The ID of the frame, only use it once per frame. Use it for giving the frame an identification.
	 * @param	titleText		The initial title text on the title bar.
	 * @param	captionActiveBG		Background color of the title bar while the frame is active.
	 * @param	captionActiveBGHighlight		Brighter effect color mixing onto captionActiveBG.
	 * @param	captionActiveFG		Foreground color of the title bar text and buttons while the frame is active.
	 * @param	captionInactiveBG		Background color of the title bar while the frame is inactive.
	 * @param	captionInactiveBGHighlight		Brighter effect color mixing onto captionInactiveBG.
	 * @param	captionInactiveFG		Foreground color of the title bar text and buttons while the frame is inactive.
	 */
	public DockFrame(String title, String titleText,
						Color captionActiveBG, Color captionActiveBGHighlight, Color captionActiveFG,
						Color captionInactiveBG, Color captionInactiveBGHighlight, Color captionInactiveFG) {
		super(title);

		// Setting initial properties
		this.captionActiveBG = captionActiveBG;
		this.captionActiveBGHighlight = captionActiveBGHighlight;
		this.captionActiveFG = captionActiveFG;
		this.captionInactiveBG	= captionInactiveBG;
		this.captionInactiveBGHighlight	= captionInactiveBGHighlight;
		this.captionInactiveFG	= captionInactiveFG;

		// Create titlebar and scrollable content
		createContentPane();
		createTitleBar(titleText);
		this.validate();

		// set transfer handler for D&D as source
		setTransferHandler(new DockFrameTransferHandler());
		// set drop target listener for getting information about active drop
		// target and/or active frame
		setDropTarget(new DropTarget(this, new DockFrameDropInitListener()));

		// attach mouse listener for selecting dock group
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				if ( me.getButton() == MouseEvent.BUTTON1 )
					activate();
			}
		});

	}


	//
	// Method overrides
	//

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		titleBar.setEnabled(b);
		// While disabled, all caption buttons are hidden. Re-enabling shows them only according to
		// hideable, floatable and closeable.
		if ( b ) {
			// visibility reflects the offered window management features
			titleBar.setPinButtonVisible(hideable);
			titleBar.setFloatButtonVisible(floatable);
			titleBar.setCloseButtonVisible(closeable);
			titleBar.setSpecialButtonsVisible(true);
		}
		else {
			titleBar.setPinButtonVisible(false);
			titleBar.setFloatButtonVisible(false);
			titleBar.setCloseButtonVisible(false);
			titleBar.setSpecialButtonsVisible(false);
		}
		refreshCaptionColors();
	}

	public void validateLayout() {
		// Frames have nothing to layout on validation (are leaves on the widget tree)
	}

	/**
	 * Size requests go to the content pane, so the title bar height is not included.
	 */
	public Dimension getPreferredSize() {
		// The preferred size is the one of the content pane, not of this
		// component.
		return contentPane.getPreferredSize();
	}

	public void setPreferredSize(Dimension dim) {
		// The preferred size is passed on to the content pane.
		contentPane.setPreferredSize(dim);
	}

	protected void setParentGroup(DockGroup group) {
		super.setParentGroup(group);
		// The pinned state follows the parent group. Being inside a DockHideGroup means unpinned.
		if ( group instanceof DockHideGroup )
			pinned = false;
		else
			pinned = true;
	}

	//
	// Content handling
	//

	public void setContentMinWidth(int minW) {
		this.contentMinWidth = minW;
		applyContentMinSize();
	}

	public int getContentMinWidth() {
		return this.contentMinWidth;
	}

	public void setContentMinHeight(int minH) {
		this.contentMinHeight = minH;
		applyContentMinSize();
	}

	public int getContentMinHeight() {
		return this.contentMinHeight;
	}

	private void applyContentMinSize() {
		try {
			// Any exception, for example when no view has been set yet, is swallowed and the size
			// is just stored.
			contentScroller.getViewport().getView().setPreferredSize(new Dimension(contentMinWidth, contentMinHeight));
			contentScroller.getViewport().invalidate();
			contentScroller.validate();
		}
		catch ( Exception e ) {
		}
	}

	/**
	 * Put your own container or visual component to this DockFrame. The frame
	 * is selected to operate as a container. You have the easiest component by
	 * simple plugging in an instance of JTextArea.
	 *
	 * @param	comp	any Component to be used as the main container
	 */
	public void setContent(Component comp) {
		// Detaches the component from any previous parent first, so it is never shown in two
		// places.
		Container oldCont = comp.getParent();
		if ( oldCont != null ) {
			oldCont.remove(comp);
			oldCont.validate();
		}
		// The content's preferred size is reset to the configured minimum, and the scroll pane
		// handles anything larger.
		comp.setPreferredSize(new Dimension(contentMinWidth, contentMinHeight));
		contentScroller.setViewportView(comp);
		this.validate();
	}

	/**
	 * Tabcomponents should be displayed without scroll pane container. Typically
	 * the scroll pane is used to display all parts of something bigger than the
	 * available space. If we deal with the parts will have scrolable areas, it
	 * may look not very nice to have a main scroller for the entire tab.
	 *
	 * @param B use actually a scroll pane as the container?
	 */
	public void setScrollable(boolean B) {
		this.scrollable = B;
		if ( B ) {
			contentScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			contentScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
		else {
			contentScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			contentScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		}
	}

	public boolean isScrollable() {
		return this.scrollable;
	}


	//
	// Build UI
	//

	/**
	 * allocate content pane area
	 */
	protected void createContentPane() {
		contentPane = new JPanel(new BorderLayout());
		contentPane.setPreferredSize( new Dimension(20, 20) );
		contentPane.setFocusable(true);
		contentPane.setEnabled(true);

		// create the scrollable area and set its minimum size
		contentScroller = new JScrollPane();
		contentScroller.setBorder(null);
		contentScroller.setMinimumSize(new Dimension(0, 0));

		contentPane.add(contentScroller, BorderLayout.CENTER);
		add(contentPane, BorderLayout.CENTER);
	}


	//
	// Title bar
	//

	/**
	 * subclasses may override this (besides createContentPane) in order to
	 * put their extensions on the DockFrame instances
	 */
	protected void createTitleBar(String titleText) {
		titleBar = new TitleBar(titleText);
		add(titleBar, BorderLayout.NORTH);
	}

	/**
	 * set the frame's activity state and notify listeners
	 */
	void setActiveInternal(boolean b) {
		if ( active != b ) {
			active = b;
			refreshCaptionColors();

			// The old value is always !b, so the event fires only on a real change. The guard
			// above ensures that.
			firePropertyChange(FRAME_ACTIVE, !b, b);
		}
	}

	/**
	 * recolor all active components according to the settings
	 */
	private void refreshCaptionColors() {

		// A disabled frame always uses the inactive foreground, even when it is active.
		if ( active && isEnabled() )
			titleBar.setFgColor(captionActiveFG);
		else
			titleBar.setFgColor(captionInactiveFG);

		titleBar.repaint();

	}

	/**
	 * when clicking somewhere on the DockFrame
	 */
	public void activate() {
		if ( !active && isEnabled() ) {
			DockManager dockman = getDockManager();
			if ( dockman != null )
				dockman.setActiveFrame(this);
		}
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * when pressing the close button on a DockFrame or calling it this way in the
	 * code
	 */
	void tryToClose() {
		if ( isEnabled() ) {

			// let bubble down
			firePropertyChange(FRAME_CLOSING, false, true);

			DockManager dockman = getDockManager();
			if ( dockman != null )
				dockman.handleDockFrameClosing(this);
		}
	}

	/**
	 * when the closing of the DockFrame is confirmed or no listener disagrees
	 * with closing
	 */
	public void close() {
		// A floating frame is closed by hiding its window. A docked frame is removed from its
		// parent group instead. FRAME_CLOSED fires in both cases.
		if ( floated ) {
			// close floating window
			floatWin.setVisible(false);
			floatWin = null;
		}
		else {
			if ( parentGroup != null )
				parentGroup.removeDockFrame(this);
		}
		// notify listeners
		firePropertyChange(FRAME_CLOSED, false, true);
	}

	/**
	 * set if the dock frame is pinned to the app or if it is hidden on a dock sidebar
	 */
	public void setPinned(boolean B) {
		// pinned only changes when a manager exists to perform the pin or unpin. Otherwise the
		// call is ignored.
		if ( hideable && isEnabled() && (pinned != B) ) {
			DockManager dockman = getDockManager();
			if ( dockman != null ) {
				pinned = B;
				if ( B )
					dockman.pinDockFrame(this);
				else
					dockman.unpinDockFrame(this);
			}
		}
	}

	public boolean isPinned() {
		return pinned;
	}

	/**
	 * remove from the base pane and put the frame into a floating window, or
	 * dock it back from there
	 */
	public void setFloated(boolean B) {
		if ( floatable && isEnabled() && floated != B ) {
			// floated is set before the window is created. The FloatingWindow constructor calls
			// setHideable and reads the frame's state.
			floated = B;
			DockManager dockman = getDockManager();
			if ( B ) {
				// get registered at manager as floater
				floatWin = new FloatingWindow();
				if ( dockman != null )
					dockman.addFloatingWindow(this);
			}
			else {
				// get unregistered at stated manager
				floatWin.unfloat();
				floatWin = null;
				if ( dockman != null )
					dockman.removeFloatingWindow(this);
			}
		}
	}

	public boolean isFloated() {
		return floated;
	}

	public void setFloatingWindowVisible(boolean B) {
		if ( floated && floatWin != null )
			floatWin.setVisible(B);
	}

	public void forceFloatingWindow(int x,int y) {
		// Resets floated so that setFloated(true) passes its "changed" check. setFloated still
		// requires floatable and enabled, so floatWin may remain null, hence the check below.
		floated = false;
		if ( floatWin != null )
			floatWin.setVisible(false);
		floatWin = null;

		setFloated(true);
		if ( floatWin != null )
			floatWin.setLocation(x, y);
	}

	public void forceUnfloatedWindow() {
		// Drops the window without docking back or notifying the manager. The caller is
		// responsible for re-placing the frame.
		floated = false;
		if ( floatWin != null )
			floatWin.setVisible(false);
		floatWin = null;
	}

	public Point getFloatingWindowLocation() {
		if ( floatWin != null )
			return floatWin.getLocation();
		else
			return new Point(0, 0);
	}

	/**
	 * set text of DockFrame title
	 */
	public void setTitle(String title) {
		titleBar.setTitle(title);
	}

	public String getTitle() {
		return titleBar.getTitle();
	}

	/**
	 * set a small icon, others may used as tabbed pane tab icons, or just
	 * stylized for something
	 */
	public void setCaptionIcon(Icon icon) {
		titleBar.setCaptionIcon(icon);
	}

	public void setCaptionActiveBG(Color c) {
		// Passing null restores the class-wide default. The same holds for the other caption color
		// setters.
		if ( c==null )
			c = defaultCaptionActiveBG;
		captionActiveBG = c;
		refreshCaptionColors();
	}

	public Color getCaptionActiveBG() {
		return captionActiveBG;
	}

	public void setCaptionActiveBGHighlight(Color c) {
		if ( c==null )
			c = defaultCaptionActiveBGHighlight;
		captionActiveBGHighlight = c;
		refreshCaptionColors();
	}

	public Color getCaptionActiveBGHighlight() {
		return captionActiveBGHighlight;
	}

	public void setCaptionActiveFG(Color c) {
		if ( c==null )
			c = defaultCaptionActiveFG;
		captionActiveFG = c;
		refreshCaptionColors();
	}

	public Color getCaptionActiveFG() {
		return captionActiveFG;
	}

	public void setCaptionInactiveBG(Color c) {
		if ( c==null )
			c = defaultCaptionInactiveBG;
		captionInactiveBG = c;
		refreshCaptionColors();
	}

	public Color getCaptionInactiveBG() {
		return captionInactiveBG;
	}

	public void setCaptionInactiveBGHighlight(Color c) {
		if ( c==null )
			c = defaultCaptionInactiveBGHighlight;
		captionInactiveBGHighlight = c;
		refreshCaptionColors();
	}

	public Color getCaptionInactiveBGHighlight() {
		return captionInactiveBGHighlight;
	}

	public void setCaptionInactiveFG(Color c) {
		if ( c==null )
			c = defaultCaptionInactiveFG;
		captionInactiveFG = c;
		refreshCaptionColors();
	}

	public Color getCaptionInactiveFG() {
		return captionInactiveFG;
	}

	public void setCaptionVisible(boolean b) {
		if ( captionVisible != b ) {
			captionVisible = b;
			titleBar.setVisible(b);
		}
	}

	public boolean isCaptionVisible() {
		return captionVisible;
	}

	public void setCloseable(boolean b) {
		if ( closeable != b ) {
			closeable = b;
			titleBar.setCloseButtonVisible(b);
		}
	}

	public boolean isCloseable() {
		return closeable;
	}

	public void setFloatable(boolean b) {
		if ( floatable != b ) {
			floatable = b;
			titleBar.setFloatButtonVisible(b);
		}
	}

	public boolean isFloatable() {
		return floatable;
	}

	public void setHideable(boolean b) {
		if ( hideable != b ) {
			hideable = b;
			titleBar.setPinButtonVisible(b);
		}
	}

	public boolean isHideable() {
		return hideable;
	}

	public void setDockHidePosition(int pos) {
		this.dockHidePosition = pos;
	}

	public int getDockHidePosition() {
		// Inside a hide group the group type is the side. An explicit non-zero position wins next.
		// 0 means the side is computed.
		if ( parentGroup instanceof DockHideGroup )
			return parentGroup.getGroupType();
		else if ( dockHidePosition==0 ) {
			// determine the position by its nearest edge (2201 top, 2204 right, 2202 bottom, 2203 left)
			int newPos = 2201;

			DockManager dockman = getDockManager();

			if ( dockman != null ) {
				// retrieve the base pane from the manager
				JPanel base = dockman.getBasePane();

				// calculate the Center
				Point center	= SwingUtilities.convertPoint(this, 0, 0, base);
				// The center is in base pane coordinates. Example: frame at (10,300) sized 100x40
				// gives center (60,320).
				center.setLocation(center.x+getWidth()/2, center.y+getHeight()/2);

				// calculate most nearer edge
				int minDist = Integer.MAX_VALUE;
				// Edges are tested top, right, bottom, left with strict <, so on a tie the earlier
				// edge wins. Without a manager the result is 2201.
				int dist	= center.y;
				if ( dist<minDist ) { minDist=dist; newPos = 2201; }
				dist		= base.getWidth() - center.x;
				if ( dist<minDist ) { minDist=dist; newPos = 2204; }
				dist		= base.getHeight() - center.y;
				if ( dist<minDist ) { minDist=dist; newPos = 2202; }
				dist		= center.x;
				if ( dist<minDist ) { minDist=dist; newPos = 2203; }
			}

			return newPos;
		}
		else
			return dockHidePosition;
	}

	/**
	 * add a Button to the frame caption bar when initializing
	 *
	 * @param	name	The name of the new button follows after the caption text in the frame as the property argument's key.
	 * @param	icon	If you want to present an icon instead of the caption (simple interface text) draw it here.
	 * @param	toggle		Simulate an active and inactive button to be switched on and off to collect the projected information (true: use a flip button).
	 */
	public void addSpecialButton(String name, Icon icon, boolean toggle)
	{
		// Only ImageIcon is accepted, and any other Icon type throws.
		if ( icon instanceof ImageIcon ) {
			titleBar.addSpecialButton(name, (ImageIcon) icon, toggle);
		}
		else {
			throw new IllegalArgumentException("special button icon has to be javax.swing.ImageIcon");
		}
	}

	/**
	 * to be called by a special button on a frame when clicking the special
	 * button
	 */
	public void specialButtonActionPerformed(String propertyName) {
		firePropertyChange(FRAME_SPECIAL_ACTION, "", propertyName);
	}


	//
	// D&D behaviour
	//

    // the DataFlavor for accepting a specific kind of container typed component for dragging / transfer
	public static DataFlavor getDragAndDropDataFlavor() {
		return DockManager.DOCK_FRAME_FLAVOR;
	}

	//
	// Tranferable implementation
	//

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { getDragAndDropDataFlavor() };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor myFlavor = getDragAndDropDataFlavor();
		if ( myFlavor != null )
			return flavor.equals(myFlavor);
		else
			return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		DataFlavor myFlavor = getDragAndDropDataFlavor();
		// Only the manager's DockFrame flavor is served, and the frame itself is the payload.
		// Other flavors return null rather than throwing.
		if ( myFlavor!=null && flavor.equals(myFlavor) ) {
			return this;
		}
		else
			return null;
	}

	//
	// Additional getters
	//

	public MouseListener getDndMouseListener() {
		return this.dndMouseListener;
	}

	public TransferHandler getDndTransferHandler() {
		return this.dndTransferHandler;
	}

	public String toString() {
		return "DockFrame-" + Integer.toHexString(hashCode()) + " (" + getTitle() + ")";
	}

	//
	// Internal classes
	//

	//
	// floating element
	//

	/**
	 * undecorated window holding a floated DockFrame, surrounded by borders
	 * for resizing
	 */
	private class FloatingWindow extends JFrame {

		private boolean savedHideable;
		private JComponent base;
		private JPanel nPanel, nwPanel, nePanel;
		private JPanel sPanel, swPanel, sePanel;
		private JPanel wPanel, ePanel;

		public FloatingWindow() {
			super( DockFrame.this.getTitle() );

			// save handling properties for later recovery
			savedHideable = DockFrame.this.isHideable();

			// adopt the icon from DockManager, if set
			DockManager dockman = DockFrame.this.getDockManager();
			if ( dockman != null )
				setIconImage(dockman.getFloatingWindowIcon());

			// top level frame specialization
			base = new JPanel(new BorderLayout()) {
				public void paint(Graphics g) {
					super.paint(g);
					g.setColor(Color.BLACK);
					// Draws a 1 px black outline, since the undecorated window has no frame
					// border.
					g.drawRect(0, 0, getWidth()-1, getHeight()-1);
				}
			};
			// Undecorated must be set before the window becomes displayable. The borders come from
			// prepareBorder instead of the platform frame.
			super.setUndecorated(true);
			base.setLayout(new BorderLayout());

			// size is DockFrame's size plus the border width (and height) of 4 pixels
			this.setSize( new Dimension(DockFrame.this.getWidth() + 8, DockFrame.this.getHeight() + 8) );

			// find DockFrame's absolute screen position
			Point loc = null;
			try {
				loc = DockFrame.this.getLocationOnScreen();
			}
			catch ( Exception e ) {
				loc = new Point(0, 0);
			}

			// remove from parent group
			if ( DockFrame.this.parentGroup != null )
				DockFrame.this.parentGroup.removeDockFrame(DockFrame.this);

			// not hideable while floating
			DockFrame.this.setHideable(false);

		    prepareBorder();
		    base.add(DockFrame.this, BorderLayout.CENTER);
			this.add(base, BorderLayout.CENTER);

			// Offsets by the 4 px border so the DockFrame content stays at the screen position it
			// had while docked.
			setLocation( loc.x-4, loc.y-4 );
			setAlwaysOnTop(true);
			setVisible(true);
		}

		/**
		 * create the border panels used for resizing the window
		 */
		private void prepareBorder() {
			// North and south strips are 4 px high and use BorderLayout so that 12 px corner panes
			// sit at their ends. West and east strips are 4 px wide.
			nPanel = new BorderPane(DRAG_RESIZE_N, 4, 4, new BorderLayout());
			base.add(nPanel, BorderLayout.NORTH);
			nwPanel = new BorderPane(DRAG_RESIZE_NW, 12, 4, null);
			nPanel.add(nwPanel, BorderLayout.WEST);
			nePanel = new BorderPane(DRAG_RESIZE_NE, 12, 4, null);
			nPanel.add(nePanel, BorderLayout.EAST);
			sPanel = new BorderPane(DRAG_RESIZE_S, 4, 4, new BorderLayout());
			base.add(sPanel, BorderLayout.SOUTH);
			swPanel = new BorderPane(DRAG_RESIZE_SW, 12, 4, null);
			sPanel.add(swPanel, BorderLayout.WEST);
			sePanel = new BorderPane(DRAG_RESIZE_SE, 12, 4, null);
			sPanel.add(sePanel, BorderLayout.EAST);
			wPanel = new BorderPane(DRAG_RESIZE_W, 4, 4, null);
			base.add(wPanel, BorderLayout.WEST);
			ePanel = new BorderPane(DRAG_RESIZE_E, 4, 4, null);
			base.add(ePanel, BorderLayout.EAST);
		}

		/**
		 * hide this window and dock the contained frame back at the base
		 */
		public void unfloat() {

			// get back the properties
			DockManager dockman = DockFrame.this.getDockManager();
			if ( dockman != null ) {
				// mandantory not visible
				setVisible(false);
				// mandantory back to hideable
				DockFrame.this.setHideable(savedHideable);
				// finally place into base
				dockman.dockFrameAtBase(DockFrame.this, DockFrame.this.getDockHidePosition());
			}
		}
	}

	//
	// register and analyse mouse position
	//

	private class MouseObserver extends Thread {
		/**
		 * Snapshots pointer, window location and window size, then starts the polling thread.
		 * floatWin must be non-null when this is constructed.
		 */
		public MouseObserver(int dragType) {
			// save mouse position and floating window values
			mouseActionStartLoc	= MouseInfo.getPointerInfo().getLocation();
			actionWinStartLoc		= floatWin.getLocation();
			actionWinStartDim		= floatWin.getSize();
			dragAction	= dragType;
			dragActionActive = true;
			// start run()
			start();
		}
		public void run() {
			// base calculations on mouse delta from begin, as it does not matter if we
			// loose some values if it was a too fast interaction for this thread to catch
			int diffX, diffY;

			Point actMouseLoc;
			int resultX, resultY, resultW, resultH;

			// loop while pressed
			while ( dragActionActive ) {
				actMouseLoc	= MouseInfo.getPointerInfo().getLocation();

				// Deltas are measured from the pointer position at press time, not from the
				// previous poll. A missed poll therefore only delays the update and never
				// accumulates error. Example: press at (100,100), pointer now at (130,90), so
				// diffX=30 and diffY=-10.
				diffX		= actMouseLoc.x - mouseActionStartLoc.x;
				diffY		= actMouseLoc.y - mouseActionStartLoc.y;

				if ( diffX != 0 || diffY != 0 ) {
					//
					// get per orientation the correct screen position to float
					// the window at and the new size
					//
					switch(dragAction) {

						// dragging the window itself on its caption
						case DRAG_MOVE:
							floatWin.setLocation( actionWinStartLoc.x + diffX, actionWinStartLoc.y + diffY );
							break;

						//
						// border dragging
						//

						case DRAG_RESIZE_NW:
							// Dragging a north or west edge shrinks the window by the delta.
							// Height is clamped to titleBar height+8 and width to 4*titleBar
							// height+10. With a 21 px bar that gives at least 29 x 94.
							resultH	= Math.max( actionWinStartDim.height - diffY, titleBar.getHeight()+8 );
							resultW	= Math.max( actionWinStartDim.width - diffX, 4*titleBar.getHeight()+10 );
							// Moving the origin by the size change keeps the opposite (south-east)
							// corner fixed. Example: start x=200, w=300, diffX=50 gives w=250 and
							// x=250. Once the clamp hits, the origin stops moving too.
							resultX	= actionWinStartLoc.x - (resultW - actionWinStartDim.width);
							resultY	= actionWinStartLoc.y - (resultH - actionWinStartDim.height);
							floatWin.setBounds(resultX, resultY, resultW, resultH);
							break;
						case DRAG_RESIZE_N:
							resultH	= Math.max( actionWinStartDim.height - diffY, titleBar.getHeight()+8 );
							resultY	= actionWinStartLoc.y - (resultH - actionWinStartDim.height);
							floatWin.setBounds(actionWinStartLoc.x, resultY, actionWinStartDim.width, resultH);
							break;
						case DRAG_RESIZE_NE:
							resultH	= Math.max( actionWinStartDim.height - diffY, titleBar.getHeight()+8 );
							resultW	= Math.max( actionWinStartDim.width + diffX, 4*titleBar.getHeight()+10 );
							resultY	= actionWinStartLoc.y - (resultH - actionWinStartDim.height);
							floatWin.setBounds(actionWinStartLoc.x, resultY, resultW, resultH);
							break;

						case DRAG_RESIZE_E:
							// East and south edges only change size, so the location stays at the
							// start value.
							resultW	= Math.max( actionWinStartDim.width + diffX, 4*titleBar.getHeight()+10 );
							floatWin.setSize(resultW, actionWinStartDim.height);
							break;
	
						case DRAG_RESIZE_SE:
							resultW	= Math.max( actionWinStartDim.width + diffX, 4*titleBar.getHeight()+10 );
							resultH	= Math.max( actionWinStartDim.height + diffY, titleBar.getHeight()+8 );
							floatWin.setSize( resultW, resultH );
							break;
						case DRAG_RESIZE_S:
							resultH	= Math.max( actionWinStartDim.height + diffY, titleBar.getHeight()+8 );
							floatWin.setSize(actionWinStartDim.width, resultH);
							break;
						case DRAG_RESIZE_SW:
							resultH	= Math.max( actionWinStartDim.height + diffY, titleBar.getHeight()+8 );
							resultW	= Math.max( actionWinStartDim.width - diffX, 4*titleBar.getHeight()+10 );
							resultX	= actionWinStartLoc.x - (resultW - actionWinStartDim.width);
							floatWin.setBounds(resultX, actionWinStartLoc.y, resultW, resultH );
							break;
						case DRAG_RESIZE_W:
							resultW	= Math.max( actionWinStartDim.width - diffX, 4*titleBar.getHeight()+10 );
							resultX	= actionWinStartLoc.x - (resultW - actionWinStartDim.width);
							floatWin.setBounds(resultX, actionWinStartLoc.y, resultW, actionWinStartDim.height);
							break;
					}
				}

				// releive controller
				try {
					// Polls the pointer about every 10 ms. The loop ends only when
					// dragActionActive is cleared by a BUTTON1 release on the caption or a border
					// pane.
					Thread.sleep(10);
				}
				catch(Exception e) {
				}
			}
		}
	}





	//
	// registering target DockFrame when some element was dragged into it
	//

	private class DockFrameDropInitListener implements DropTargetListener {

		public void dragEnter(DropTargetDragEvent dtde) {
			try {
				// check for being a DockFrame that can be processed
				DockManager dockman = DockFrame.this.getDockManager();
				DockFrame frame = null;
				try {
					frame = (DockFrame) dtde.getTransferable().getTransferData(DockManager.DOCK_FRAME_FLAVOR);
				}
				catch ( Exception e ) {
				}

				// Only frames belonging to the same DockManager as this frame are handled. A
				// transferable without the DockFrame flavor leaves frame null, so it is ignored.
				if ( frame != null && dockman == frame.getDockManager() ) {
					// store this frame as a possible target for dropping
					dockman.setDragActive(true);
					// Register this frame as drop target unless the dragged frame is this frame
					// itself. Dragging a frame over its own caption still counts when its parent
					// group has type 1001 and holds more than one child frame. Otherwise the
					// target is cleared to null.
					if ( frame != DockFrame.this ||
							(DockFrame.this.parentGroup.getGroupType() == 1001 &&
							DockFrame.this.parentGroup.getChildFramesCount() > 1) ) {
						dockman.setCurrentDropTargetFrame(DockFrame.this);
					}
					// no special activity if dragging over its own caption
					else
						dockman.setCurrentDropTargetFrame(null);
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
			// the drag itself is always rejected on this target
			dtde.rejectDrag();
		}

		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void dropActionChanged(DropTargetDragEvent e) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void drop(DropTargetDropEvent dtde) {
			// drops are not accepted on this target
			dtde.rejectDrop();
		}
	}


	//
	// capture some mouse based dragging action
	//

	private class DockFrameTransferHandler extends TransferHandler
								implements DragSourceMotionListener {

		public Transferable createTransferable(JComponent comp) {
			if ( comp instanceof DockFrame )
				return (DockFrame) comp;
			else
				return null;
		}

		public void dragMouseMoved(DragSourceDragEvent dsde) {
		}

		protected void exportDone(JComponent c, Transferable t, int action) {
			// all other possible informative events must be operated
			// through the DockFrame itself for lower action
			DockManager dockman = DockFrame.this.getDockManager();
			// Ends the manager's drag state, which dragEnter on a target set to true.
			dockman.setDragActive(false);
		}

		public int getSourceActions(JComponent c) {
			if ( c instanceof DockFrame )
				return TransferHandler.MOVE;
			else
				return TransferHandler.NONE;
		}

	}


	//
	// capture some mouse based dragging action
	//

	private class DraggableMouseListener extends MouseAdapter {

		public void mousePressed(MouseEvent me) {

			// move a floating window, otherwise start drag and drop
			if ( me.getButton() == MouseEvent.BUTTON1 && isEnabled() ) {
				// A press on the caption of a floated frame moves its window instead of dragging.
				if ( isFloated() )
					new DockFrame.MouseObserver(DockFrame.DRAG_MOVE);
				else {
					// checks if DnD is allowed by the manager and performs it
					DockManager dockman = DockFrame.this.getDockManager();
					if ( dockman != null && dockman.isEnabled() ) {
						JComponent comp = DockFrame.this;
						// Docked frames start a Swing drag of the whole frame, then become active.
						// The manager must be enabled for this.
						comp.getTransferHandler().exportAsDrag(comp, me, TransferHandler.MOVE);
						// activate as well
						activate();
					}
				}
			}
		}

		public void mouseReleased(MouseEvent me) {
			if ( me.getButton() == MouseEvent.BUTTON1 && isFloated() )
				if ( dragActionActive ) {
					// Clearing the flag ends the MouseObserver loop started in mousePressed.
					dragActionActive = false;
				}
		}
	}

	//
	// The title bar, by default maintains title, activity/connectivity,
	// pin, float and close buttons.
	//

	private class TitleBar extends JPanel {
		private JLabel titleLabel;
		private String titleText;

		private JPanel buttonPanel;
		private DockFrameButton closeButton;
		private DockFrameButton pinButton;
		private DockFrameButton floatButton;
		private JPanel specialButtonPanel;
		private Vector<DockFrameButton> specialButtons = new Vector<DockFrameButton>();

		/**
		 * @param	title		The initial title text on the title bar.
		 */
		public TitleBar(String title) {
			super(new BorderLayout());
			Dimension barSize	= new Dimension(21, 21);

			// title area
			titleLabel	= new JLabel();
			titleLabel.setForeground(captionInactiveFG);

			add(titleLabel, BorderLayout.CENTER);
			this.setTitle(title);

			// buttons
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			buttonPanel.setOpaque(false);

			// special button panel as a container
			specialButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			specialButtonPanel.setOpaque(false);
			buttonPanel.add(specialButtonPanel);

			// visible floatable button
			floatButton = new DockFrameButton.FloatButton(DockFrame.this, captionInactiveFG);
			buttonPanel.add(floatButton);
			// visible pinning button
			pinButton = new DockFrameButton.PinButton(DockFrame.this, captionInactiveFG);
			buttonPanel.add(pinButton);
			// visible closing button
			closeButton = new DockFrameButton.CloseButton(DockFrame.this, captionInactiveFG);
			buttonPanel.add(closeButton);

			add( buttonPanel, BorderLayout.EAST );

			// style
			setBorder( BorderFactory.createEtchedBorder(EtchedBorder.RAISED) );
			// The bar starts in inactive colors. refreshCaptionColors switches the foreground
			// later.
			setBackground(captionInactiveBG);

			// behavior
			setMinimumSize( barSize );
			setPreferredSize( barSize );

			// add drag and drop feature
			dndMouseListener	= new DraggableMouseListener();
			addMouseListener( dndMouseListener );
			dndTransferHandler	= new DockFrameTransferHandler();
			setTransferHandler( dndTransferHandler );

		}

		public void setEnabled(boolean B) {
			super.setEnabled(B);
			pinButton.setEnabled(B);
			closeButton.setEnabled(B);
			floatButton.setEnabled(B);
			for ( int i=0; i<specialButtons.size(); i++ )
				specialButtons.get(i).setEnabled(B);
		}

		public String getTitle() {
			return titleText;
		}

		public void setTitle(String title) {
			this.titleText = title;

			// add one space as a separator at most left position of the title
			titleLabel.setText(" " + title);
			// Stored as a client property so the title can be read and observed via FRAME_TITLE.
			DockFrame.this.putClientProperty(FRAME_TITLE, this.titleText);
		}

		/**
		 * set a small icon, others may used as tabbed pane tab icons, or just
		 * stylized for something
		 */
		public void setCaptionIcon(Icon icon) {
			titleLabel.setIcon(icon);
		}

		public void setCloseButtonVisible(boolean B) {
			closeButton.setVisible(B);
		}

		public void setPinButtonVisible(boolean B) {
			pinButton.setVisible(B);
		}

		public void setFloatButtonVisible(boolean B) {
			floatButton.setVisible(B);
		}

		public void setSpecialButtonsVisible(boolean B) {
			for ( int i = 0; i<specialButtons.size(); i++ ) {
				DockFrameButton b = (DockFrameButton) specialButtons.elementAt(i);
				b.setVisible(B);
			}
		}

		public void setFgColor(Color c) {
			titleLabel.setForeground(c);

			floatButton.setFgColor(c);
			pinButton.setFgColor(c);
			closeButton.setFgColor(c);

			for ( int i = 0; i<specialButtons.size(); i++ )
				((DockFrameButton)specialButtons.get(i)).setFgColor(c);
		}

		/**
		 * add a Button to the frame caption bar when initializing
		 *
		 * @param	key	The name of the new button follows after the caption text in the frame as the property argument's key.
		 * @param	icon	If you want to present an icon instead of the caption (simple interface text) draw it here.
		 * @param	toggle		Simulate an active and inactive button to be switched on and off to collect the projected information (true: use a flip button).
		 * @see DockFrame#addSpecialButton(String, Icon, boolean)
		 */
		public void addSpecialButton(String key, ImageIcon icon, boolean toggle) {

			DockFrameButton.SpecialButton b =
					new DockFrameButton.SpecialButton(DockFrame.this, ((active && isEnabled()) ? captionActiveFG : captionInactiveFG), key, icon, toggle);
			specialButtons.add(b);
			specialButtonPanel.add(b);
			specialButtonPanel.validate();
			repaint();

		}

		public void paintComponent(Graphics g) {
			// Paints on a copy, so that disposing it leaves the caller's Graphics untouched. The
			// gradient runs from highlight at the top to base color at the bottom.
			Graphics2D g2 = (Graphics2D) g.create();
			GradientPaint gPaint = new GradientPaint(
										0, 0, (active&&isEnabled()) ? captionActiveBGHighlight : captionInactiveBGHighlight,
										0, getHeight(), ( (active&&isEnabled()) ? captionActiveBG : captionInactiveBG) );
			g2.setPaint(gPaint);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.dispose();
		}

	}


	//
	// thin border panel of the floating window, dragging it resizes the window
	//

	private class BorderPane extends JPanel implements MouseListener {

		private int dragType;

		public BorderPane(int type, int w, int h, LayoutManager lm)	{
			super(lm);

			dragType = type;

			switch(dragType) {
				case DRAG_RESIZE_NW:	setCursor(CURSOR_RESIZE_NW);	break;
				case DRAG_RESIZE_N:		setCursor(CURSOR_RESIZE_N);		break;
				case DRAG_RESIZE_NE:	setCursor(CURSOR_RESIZE_NE);	break;
				case DRAG_RESIZE_E:		setCursor(CURSOR_RESIZE_E);		break;
				case DRAG_RESIZE_SE:	setCursor(CURSOR_RESIZE_SE);	break;
				case DRAG_RESIZE_S:		setCursor(CURSOR_RESIZE_S);		break;
				case DRAG_RESIZE_SW:	setCursor(CURSOR_RESIZE_SW);	break;
				case DRAG_RESIZE_W:		setCursor(CURSOR_RESIZE_W);		break;
				default:	break;
			}
			setEnabled(true);
			setMinimumSize(new Dimension(w,h));
			setMaximumSize(new Dimension(w,h));
			setPreferredSize(new Dimension(w,h));

			// Border panes are drawn one shade darker than the default panel background.
			setBackground( getBackground().darker() );

			addMouseListener(this);
		}

		public void mousePressed(MouseEvent me) {
			// Any BUTTON1 press on a border starts a resize thread for this pane's direction.
			if ( me.getButton() == MouseEvent.BUTTON1 )
				if ( DockFrame.this.isEnabled() )
					new MouseObserver(dragType);
		}
		public void mouseReleased(MouseEvent me) {
			if ( me.getButton() == MouseEvent.BUTTON1 && isFloated() )
				if (dragActionActive) {
					// Ends a resize the same way the caption listener ends a move.
					dragActionActive = false;
				}
		}
		public void mouseClicked(MouseEvent me) {
		}
		public void mouseEntered(MouseEvent me) {
		}
		public void mouseExited(MouseEvent me) {
		}
	}

}
