/*
 * Provides a Swing panel in which child components can be selected, dragged and resized with the
 * mouse, nudged with the arrow keys, snapped to a grid and zoomed. Each real child is wrapped in a
 * proxy component that the panel actually holds; the proxy takes its bounds from the real
 * component times the scale, paints it through a scaled Graphics, and writes bounds set on it back
 * to the real component divided by the scale. A listener on the panel handles rubber-band
 * selection, wheel zoom and keys, while a listener on each proxy tracks hover, press and release
 * and picks a move or resize mode from the pointer position. A daemon ticker thread polls the
 * screen pointer every 20 ms under the shared lock and applies the move, resize or rubber-band
 * update. Enabling the designer attaches these listeners and starts the ticker; disabling it
 * detaches them, stops the ticker and resets the interaction state.
 */
package de.evmevel.skin.components.extra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * DesignPanel.java<br>
 * Panel mit Move-, Resize- und Selektionsmöglichkeit für Child-Komponenten.<br>
 * 
 * Child-Komponenten müssen hierbei stets per add-Methode des DesignPanels hinzugefügt werden.
 * Das Panel verwaltet alle Child-Komponenten indirekt, indem es Proxies für jede
 * Komponente bereithält. getComponents liefert die echten Komponenten zurück.
 * Zugriffe aus dem Ticker-Thread werden über ein gemeinsames Lock synchronisiert.
 */

public class DesignPanel extends JPanel {

	/**
	 * Values stored in currentMode by setCurrentMode; the ticker calls moveComp for MODE_MOVE and
	 * resizeComp for any other value, whose switch picks the edges to change.
	 */
	public final static int MODE_MOVE = 1;
	public final static int MODE_RESIZE_W = 11;
	public final static int MODE_RESIZE_NW = 20;
	public final static int MODE_RESIZE_N = 21;
	public final static int MODE_RESIZE_NE = 22;
	public final static int MODE_RESIZE_E = 31;
	public final static int MODE_RESIZE_SE = 40;
	public final static int MODE_RESIZE_S = 41;
	public final static int MODE_RESIZE_SW = 42;
	
	/**
	 * Width in pixels of the band along each proxy edge, in proxy coordinates, where the pointer
	 * selects a resize instead of a move; on a 100x50 proxy the bands are x<=4, x>=96, y<=4 and
	 * y>=46.
	 */
	public final static int RESIZE_DIST = 4;
	
	public final static Color SELECTED_COLOR = new Color(0, 0, 255);
	public final static Color MOVE_COLOR = new Color(0, 0, 255);
	public final static Color HOVER_COLOR = new Color(150, 150, 255);
	public final static Color GRID_COLOR = new Color(0, 0, 0);
	public final static Color SEL_RECT_COLOR = new Color(255, 0, 0);
	
	/**
	 * Proxy under the pointer while no drag runs; paint outlines it in the hover colour.
	 */
	private Component currentPreSelComp = null;
	/**
	 * Proxy pressed with the left button until release; while it is non-null the ticker moves or
	 * resizes it and hover changes are ignored.
	 */
	private Component currentMoveComp = null;
	/**
	 * Holds proxies, not real components; the dragged proxy carries the others along, and the
	 * arrow keys move all of them.
	 */
	private Vector selectedComponents = new Vector();
	/**
	 * Screen pointer position from which the next drag delta is measured; it only advances when a
	 * snap really changes bounds, so small movements add up.
	 */
	private int lastMouseX, lastMouseY;
	/**
	 * Anchor of the rubber band in panel coordinates; computeSelRect rebuilds selRect from it and
	 * the current pointer.
	 */
	private int selRectX, selRectY;
	private Rectangle selRect = new Rectangle();
	private Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR), wCursor = new Cursor(Cursor.W_RESIZE_CURSOR), nwCursor = new Cursor(Cursor.NW_RESIZE_CURSOR),
	nCursor = new Cursor(Cursor.N_RESIZE_CURSOR), neCursor = new Cursor(Cursor.NE_RESIZE_CURSOR), eCursor = new Cursor(Cursor.E_RESIZE_CURSOR),
	seCursor = new Cursor(Cursor.SE_RESIZE_CURSOR), sCursor = new Cursor(Cursor.S_RESIZE_CURSOR), swCursor = new Cursor(Cursor.SW_RESIZE_CURSOR);
	private int currentMode;
	/**
	 * Zoom factor from real component coordinates to proxy coordinates on the panel.
	 */
	private double scale = 1.0;
	/**
	 * Number of grid steps between drawn dot columns and rows; it affects only the grid drawing,
	 * not snapping.
	 */
	private int gridFactorHorizontal = 1, gridFactorVertical = 1;
	/**
	 * Snapping step in pixels for move, resize and arrow keys; the setters keep it at least 1, and
	 * the grid is drawn only when both sizes exceed 1.
	 */
	private int gridSizeHorizontal = 1, gridSizeVertical = 1;
	private boolean paintGrid = false;
	private Border normalBorder = new LineBorder(Color.LIGHT_GRAY, 1);
	/**
	 * Monitor held by the ticker for each poll and by the child mouse listeners while they change
	 * hover and drag state.
	 */
	private Object lock = new Object();
	/**
	 * While paintChildren is false, paint draws no outlines and paintChildren draws no children;
	 * it is cleared around batches of location changes.
	 */
	private boolean entered = false, ctrlPressed = false, paintChildren = true;
	/**
	 * True from a left press on the panel until release; paint then draws the band and
	 * setCurrentMode does nothing.
	 */
	private boolean selectRect = false;
	private DesignerPanelListener designerPanelListener = new DesignerPanelListener(); 
	private DesignerChildListener designerChildListener = new DesignerChildListener();
	private DesignTicker designTicker;
	private boolean designerEnabled = false;
	/**
	 * Maps each real component to its proxy, so remove and the component listener can find the
	 * proxy.
	 */
	private HashMap comps = new HashMap();
	
	/**
	 * Erzeugt das Panel ohne Layout-Manager.<br>
	 * Designer wird bei Instanzierung deaktiviert.
	 */
	public DesignPanel() {
		// With no layout manager, the proxies keep exactly the bounds that rebound and the drag
		// code give them.
		setLayout(null);
		// Focus is needed for the arrow and Ctrl keys to reach the panel listener.
		setFocusable(true);
	}

	/**
	 * Wraps the component in a new proxy, records the pair and adds the proxy instead; the proxy
	 * is returned. Mouse listeners go on the proxy only when the designer is on, since
	 * activateDesigner attaches them to existing proxies otherwise. The component listener on the
	 * real component keeps the proxy's bounds in step with it. Adding clears the selection.
	 */
	public Component add(Component component) {
		DummyComponent dummyComponent = new DummyComponent(component);
		comps.put(component, dummyComponent);
		if(designerEnabled) {
			dummyComponent.addMouseListener(designerChildListener);
			dummyComponent.addMouseMotionListener(designerChildListener);
		}
		super.add(dummyComponent);
		validate();
		selectedComponents.clear();
		repaint();
		requestFocus();
		component.addComponentListener(designerChildListener);
		return dummyComponent;
	}
	
	/**
	 * Accepts a real component or its proxy. A known real component is swapped for its proxy and
	 * loses its component listener; the proxy is then dropped from hover, drag and selection state
	 * and from the panel.
	 */
	public void remove(Component component) {
		if(comps.containsKey(component)) {
			component.removeComponentListener(designerChildListener);
			component = (Component)comps.remove(component);
		}
		if(component == currentMoveComp)
			currentMoveComp = null;
		if(component == currentPreSelComp)
			currentPreSelComp = null;
		selectedComponents.remove(component);
		component.removeMouseListener(designerChildListener);
		component.removeMouseMotionListener(designerChildListener);
		super.remove(component);
	}
	
	/**
	 * Replaces each proxy in the array from the superclass with its real component. getComponent
	 * and getComponentCount still return proxies, and the rest of the class uses them that way.
	 */
	public Component[] getComponents() {
		Component[] components = super.getComponents();
		for(int i = 0; i < components.length; i++)
			components[i] = ((DummyComponent)components[i]).realComponent;
		return components;
	}
	
	// hier und bei gridFactor das panel repainten
	public void setGridSizeHorizontal(int grid) {
		// Raising values below 1 also keeps the snapping divisions away from zero.
		if(grid < 1)
			grid = 1;
		gridSizeHorizontal = grid;
		repaint();
	}
	
	public int getGridSizeHorizontal() {
		return gridSizeHorizontal;
	}
	
	public void setGridSizeVertical(int grid) {
		if(grid < 1)
			grid = 1;
		gridSizeVertical = grid;
		repaint();
	}
	
	public int getGridSizeVertical() {
		return gridSizeVertical;
	}
	
	public void setGridFactorHorizontal(int grid) {
		gridFactorHorizontal = grid;
		repaint();
	}
	
	public int getGridFactorHorizontal() {
		return gridFactorHorizontal;
	}
	
	public void setGridFactorVertical(int grid) {
		gridFactorVertical = grid;
		repaint();
	}
	
	public int getGridFactorVertical() {
		return gridFactorVertical;
	}
	
	public void setGridVisible(boolean visible) {
		paintGrid = visible;
		repaint();
	}
	
	public boolean isGridVisible() {
		return paintGrid;
	}
	
	/**
	 * Creating the ticker starts its thread. The panel listener takes keys, presses and the wheel,
	 * and every existing proxy gets the child listener; proxies added later get it in add.
	 */
	private void activateDesigner() {
		designerEnabled = true;
		designTicker = new DesignTicker();
		addKeyListener(designerPanelListener);
		addMouseListener(designerPanelListener);
		addMouseWheelListener(designerPanelListener);
		for(int i = 0; i < getComponentCount(); i++) {
			DummyComponent dummy = (DummyComponent)getComponent(i);
			dummy.addMouseListener(designerChildListener);
			dummy.addMouseMotionListener(designerChildListener);
		}
	}
	
	/**
	 * The ticker loop ends after its current iteration. Resetting every flag and field here lets a
	 * later activation start from the initial state.
	 */
	private void deactivateDesigner() {
		designerEnabled = false;
		designTicker.stopTicker();
		removeKeyListener(designerPanelListener);
		removeMouseListener(designerPanelListener);
		removeMouseWheelListener(designerPanelListener);
		for(int i = 0; i < getComponentCount(); i++) {
			DummyComponent dummy = (DummyComponent)getComponent(i);
			dummy.removeMouseListener(designerChildListener);
			dummy.removeMouseMotionListener(designerChildListener);
		}
		currentPreSelComp = null;
		currentMoveComp = null;
		selectedComponents.clear();
		lastMouseX = 0;
		lastMouseY = 0;
		selRectX = 0;
		selRectY = 0;
		currentMode = 0;
		entered = false;
		ctrlPressed = false;
		paintChildren = true;
		selectRect = false;
		repaint();
	}
	
	/**
	 * Acts only on a real change, so repeated calls neither start a second ticker nor stop a
	 * missing one.
	 */
	public void setDesignerEnabled(boolean enable) {
		if(designerEnabled && !enable)
			deactivateDesigner();
		else if(!designerEnabled && enable)
			activateDesigner();
	}
	
	public boolean isDesignerEnabled() {
		return designerEnabled;
	}
	
	/**
	 * Only the proxies change; each recomputes its bounds from its real component. At scale 1.5 a
	 * real 100x40 component at (20,10) gets a proxy of 150x60 at (30,15).
	 */
	public void setScale(double value) {
		scale = value;
		for(int i = 0; i < this.getComponentCount(); i++) {
			Component component = getComponent(i);
			if(component instanceof DummyComponent)
				((DummyComponent)component).rebound();
		}
		repaint();
	}
	
	public double getScale() {
		return scale;
	}
	
	/**
	 * Outlines are drawn after the panel and children so nothing covers them. Outside a band drag
	 * this draws the dragged or else the hovered proxy, then each selected one; during a band
	 * drag, the proxies caught by the band in hover colour and the band as a two-pixel rectangle.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if(paintChildren && !selectRect) {
			if(currentMoveComp != null)
				paintComponentBorder(g, currentMoveComp, MOVE_COLOR);
			else if(currentPreSelComp != null)
				paintComponentBorder(g, currentPreSelComp, HOVER_COLOR);
			for(int i = 0; i < selectedComponents.size(); i++)
				paintComponentBorder(g, (Component)selectedComponents.elementAt(i), SELECTED_COLOR);
		}
		if(selectRect) {
			for(int i = 0; i < selectedComponents.size(); i++)
				paintComponentBorder(g, (Component)selectedComponents.elementAt(i), HOVER_COLOR);
			g.setColor(SEL_RECT_COLOR);
			g.drawRect(selRect.x, selRect.y, selRect.width, selRect.height);
			g.drawRect(selRect.x + 1, selRect.y + 1, selRect.width - 2, selRect.height - 2);
		}
	}
	
	/**
	 * The grid is drawn first so the children cover it, in a scaled Graphics so its spacing
	 * follows the zoom. Dots lie every grid step along each gridFactor-th column and row: size 10
	 * and factor 5 give columns at x=0,50,100 with dots at y=0,10,20, and rows at y=0,50 with dots
	 * at x=0,10,20.
	 */
	protected void paintChildren(Graphics g) {
		if(paintGrid && gridSizeHorizontal > 1 && gridSizeVertical > 1) { 
			g.setColor(GRID_COLOR);
			Graphics2D gg = (Graphics2D)g;
			gg.scale(scale, scale);
			for(int x = 0; x < getWidth(); x += gridSizeHorizontal * gridFactorHorizontal) {
				for(int y = 0; y < getHeight(); y += gridSizeVertical)
					g.drawLine(x, y, x, y);
			}
			for(int y = 0; y < getHeight(); y += gridSizeVertical * gridFactorVertical) {
				for(int x = 0; x < getWidth(); x += gridSizeHorizontal)
					g.drawLine(x, y, x, y);
			}
			// Undoes the scaling so the children and the outlines in paint use unscaled panel
			// coordinates.
			gg.scale(1.0/scale, 1.0/scale);
		}
		if(paintChildren)
			super.paintChildren(g);
	}
	
	/**
	 * Two nested one-pixel rectangles form a two-pixel outline inside the proxy; a 50x20 proxy at
	 * (10,10) gets rectangles at (10,10) 49x19 and (11,11) 47x17.
	 */
	private void paintComponentBorder(Graphics g, Component comp, Color color) {
		g.setColor(color);
		g.drawRect(comp.getX(), comp.getY(), comp.getWidth() - 1, comp.getHeight() - 1);
		g.drawRect(comp.getX() + 1, comp.getY() + 1, comp.getWidth() - 3, comp.getHeight() - 3);
	}
	
	/**
	 * Converts the screen point to panel coordinates in place, then orders anchor and pointer so
	 * width and height stay non-negative when dragging up or left: anchor (100,80) and pointer
	 * (60,90) give x=60, width=40, y=80, height=10. The selection is then replaced by each proxy
	 * whose bounds intersect the band.
	 */
	private void computeSelRect(Point mousePos) {
		SwingUtilities.convertPointFromScreen(mousePos, this);
		int diffX = mousePos.x - selRectX, diffY = mousePos.y - selRectY;
		if(diffX >= 0) {
			selRect.x = selRectX;
			selRect.width = diffX;
		}
		else {
			selRect.x = selRectX + diffX;
			selRect.width = selRectX - selRect.x;
		}
		if(diffY >= 0) {
			selRect.y = selRectY;
			selRect.height = diffY;
		}
		else {
			selRect.y = selRectY + diffY;
			selRect.height = selRectY - selRect.y;
		}
		selectedComponents.clear();
		for(int i = 0; i < getComponentCount(); i++) {
			Rectangle intersection = SwingUtilities.computeIntersection(selRect.x, selRect.y, selRect.width, selRect.height,
					getComponent(i).getBounds());
			if(intersection.width > 0 || intersection.height > 0)
				selectedComponents.add(getComponent(i));
		}
		repaint();
	}
	
	/**
	 * Tests the top and bottom bands first, so corners take precedence over sides, then the left
	 * and right bands; anything else is a move. On a 100x50 proxy, (2,30) gives W, (97,2) gives NE
	 * and (50,25) gives move.
	 */
	private void setCurrentMode(Component cmp, MouseEvent event) {
		if(selectRect)
			return;
		if(event.getY() <= RESIZE_DIST) {
			if(event.getX() <= RESIZE_DIST) {
				cmp.setCursor(nwCursor);
				currentMode = MODE_RESIZE_NW;
			}
			else if(event.getX() >= cmp.getWidth() - RESIZE_DIST) {
				cmp.setCursor(neCursor);
				currentMode = MODE_RESIZE_NE;
			}
			else {
				cmp.setCursor(nCursor);
				currentMode = MODE_RESIZE_N;
			}
		}
		else if(event.getY() >= cmp.getHeight() - RESIZE_DIST) {
			if(event.getX() <= RESIZE_DIST) {
				cmp.setCursor(swCursor);
				currentMode = MODE_RESIZE_SW;
			}
			else if(event.getX() >= cmp.getWidth() - RESIZE_DIST) {
				cmp.setCursor(seCursor);
				currentMode = MODE_RESIZE_SE;
			}
			else {
				cmp.setCursor(sCursor);
				currentMode = MODE_RESIZE_S;
			}
		}
		else if(event.getX() <= RESIZE_DIST) {
			cmp.setCursor(wCursor);
			currentMode = MODE_RESIZE_W;
		}
		else if(event.getX() >= cmp.getWidth() - RESIZE_DIST) {
			cmp.setCursor(eCursor);
			currentMode = MODE_RESIZE_E;
		}				
		else {
			cmp.setCursor(moveCursor);
			currentMode = MODE_MOVE;
		}
	}
	
	/**
	 * Turns the screen pointer delta since lastMouse into a grid-snapped move of the dragged
	 * proxy. Nothing happens until the pointer has moved a full grid step on one axis, and a snap
	 * back to the current position leaves lastMouse unchanged.
	 */
	private void moveComp(Point mousePos) {
		int diffX = mousePos.x - lastMouseX, diffY = mousePos.y - lastMouseY;
		if(Math.abs(diffX) >= gridSizeHorizontal || Math.abs(diffY) >= gridSizeVertical) {
			int newX = (int)Math.round((double)(currentMoveComp.getX() + diffX) / gridSizeHorizontal) * gridSizeHorizontal;
			int newY = (int)Math.round((double)(currentMoveComp.getY() + diffY) / gridSizeVertical) * gridSizeVertical;
			if(newX == currentMoveComp.getX() && newY == currentMoveComp.getY()) {
			}
			else {
				// The snapping error moves lastMouse so the remainder carries over: grid 10, proxy
				// at x=40, lastMouseX 200, pointer 213 gives 53, snapped to 50, an error of -3 and
				// lastMouseX 210, matching the 10 px the proxy moved.
				diffX = newX - (currentMoveComp.getX() + diffX);
				diffY = newY - (currentMoveComp.getY() + diffY);
				lastMouseX = mousePos.x + diffX;
				lastMouseY = mousePos.y + diffY;
				paintChildren = false;
				// The real snapped step is applied to the other selected proxies, so they keep
				// their spacing to the dragged one even when they are off the grid.
				diffX = newX - currentMoveComp.getX();
				diffY = newY - currentMoveComp.getY();
				currentMoveComp.setLocation(currentMoveComp.getX() + diffX, currentMoveComp.getY() + diffY);
				for(int i = 0; i < selectedComponents.size(); i++) {
					Component comp = (Component)selectedComponents.elementAt(i);
					if(comp != currentMoveComp)
						comp.setLocation(comp.getX() + diffX, comp.getY() + diffY);
				}
				paintChildren = true;
				repaint();
			}
		}
	}
	
	/**
	 * Resizes only the dragged proxy at the edge given by currentMode: a west or north edge moves
	 * the origin and changes the size by the opposite delta, an east or south edge only changes
	 * the size. For E with grid 10 and width 80, a pointer 14 px further right gives 94, snapped
	 * to 90, so offsetX is -4 and lastMouseX becomes the pointer minus 4.
	 */
	private void resizeComp(Point mousePos) {
		int diffX = mousePos.x - lastMouseX, diffY = mousePos.y - lastMouseY;
		if(Math.abs(diffX) >= gridSizeHorizontal || Math.abs(diffY) >= gridSizeVertical) {
			int newX = currentMoveComp.getX();
			int newY = currentMoveComp.getY();
			int newW = currentMoveComp.getWidth();
			int newH = currentMoveComp.getHeight();
			// Abweichung durch das Raster, um die die letzte Mausposition korrigiert wird
			int offsetX = 0, offsetY = 0;
			switch(currentMode) {
			case MODE_RESIZE_W:
				newX = (int)Math.round((double)(currentMoveComp.getX() + diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				newW = (int)Math.round((double)(currentMoveComp.getWidth() - diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				offsetX = newX - (currentMoveComp.getX() + diffX);
				break;
			case MODE_RESIZE_NW:
				newX = (int)Math.round((double)(currentMoveComp.getX() + diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				newY = (int)Math.round((double)(currentMoveComp.getY() + diffY) / gridSizeVertical) * gridSizeVertical;
				newW = (int)Math.round((double)(currentMoveComp.getWidth() - diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				newH = (int)Math.round((double)(currentMoveComp.getHeight() - diffY) / gridSizeVertical) * gridSizeVertical;
				offsetX = newX - (currentMoveComp.getX() + diffX);
				offsetY = newY - (currentMoveComp.getY() + diffY);
				break;
			case MODE_RESIZE_N:
				newY = (int)Math.round((double)(currentMoveComp.getY() + diffY) / gridSizeVertical) * gridSizeVertical;
				newH = (int)Math.round((double)(currentMoveComp.getHeight() - diffY) / gridSizeVertical) * gridSizeVertical;
				offsetY = newY - (currentMoveComp.getY() + diffY);
				break;
			case MODE_RESIZE_NE:
				newY = (int)Math.round((double)(currentMoveComp.getY() + diffY) / gridSizeVertical) * gridSizeVertical;
				newW = (int)Math.round((double)(currentMoveComp.getWidth() + diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				newH = (int)Math.round((double)(currentMoveComp.getHeight() - diffY) / gridSizeVertical) * gridSizeVertical;
				offsetX = newW - (currentMoveComp.getWidth() + diffX);
				offsetY = newY - (currentMoveComp.getY() + diffY);
				break;
			case MODE_RESIZE_E:
				newW = (int)Math.round((double)(currentMoveComp.getWidth() + diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				offsetX = newW - (currentMoveComp.getWidth() + diffX);
				break;
			case MODE_RESIZE_SE:
				newW = (int)Math.round((double)(currentMoveComp.getWidth() + diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				newH = (int)Math.round((double)(currentMoveComp.getHeight() + diffY) / gridSizeVertical) * gridSizeVertical;
				offsetX = newW - (currentMoveComp.getWidth() + diffX);
				offsetY = newH - (currentMoveComp.getHeight() + diffY);
				break;
			case MODE_RESIZE_S:
				newH = (int)Math.round((double)(currentMoveComp.getHeight() + diffY) / gridSizeVertical) * gridSizeVertical;
				offsetY = newH - (currentMoveComp.getHeight() + diffY);
				break;
			case MODE_RESIZE_SW:
				newX = (int)Math.round((double)(currentMoveComp.getX() + diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				newW = (int)Math.round((double)(currentMoveComp.getWidth() - diffX) / gridSizeHorizontal) * gridSizeHorizontal;
				newH = (int)Math.round((double)(currentMoveComp.getHeight() + diffY) / gridSizeVertical) * gridSizeVertical;
				offsetX = newX - (currentMoveComp.getX() + diffX);
				offsetY = newH - (currentMoveComp.getHeight() + diffY);
				break;
			}
			// When snapping gives back the current bounds, or a width or height that is not
			// positive, lastMouse is left unchanged. The pointer movement therefore keeps
			// accumulating until it crosses the next grid step.
			if(newX == currentMoveComp.getX() && newY == currentMoveComp.getY() && newW == currentMoveComp.getWidth() && newH == currentMoveComp.getHeight()
					|| newW <= 0 || newH <= 0) {
			}
			else {
				lastMouseX = mousePos.x + offsetX;
				lastMouseY = mousePos.y + offsetY;
				currentMoveComp.setBounds(newX, newY, newW, newH);
				repaint();
			}
		}
	}
	
	/**
	 * Handles input that reaches the panel itself: a left press starts the rubber band, a release
	 * ends it, the wheel zooms, the arrow keys move the selection and Ctrl is tracked for
	 * multi-selection.
	 */
	private class DesignerPanelListener implements MouseListener, MouseWheelListener, KeyListener {
		
		public void keyTyped(KeyEvent event) {
		}
		
		public void mouseClicked(MouseEvent event) {
		}
		
		public void mouseEntered(MouseEvent event) {
		}
		
		public void mouseExited(MouseEvent event) {
		}
		
		/**
		 * Anchors a zero-size band at the press point; the ticker then grows it through
		 * computeSelRect until release.
		 */
		public void mousePressed(MouseEvent event) {
			if(event.getButton() == MouseEvent.BUTTON1) {
				if(selectedComponents.size() > 0)
					selectedComponents.clear();
				selRect.x = event.getX();
				selRect.y = event.getY();
				selRect.width = 0;
				selRect.height = 0;
				selRectX = selRect.x;
				selRectY = selRect.y;
				selectRect = true;
				requestFocus();
				repaint();
			}
		}
		
		/**
		 * Recomputes the final selection here because band updates the ticker has queued check
		 * selectRect and are dropped once it is false.
		 */
		public void mouseReleased(MouseEvent event) {
			selectRect = false;
			selectedComponents.clear();
			for(int i = 0; i < getComponentCount(); i++) {
				Rectangle intersection = SwingUtilities.computeIntersection(selRect.x, selRect.y, selRect.width, selRect.height,
						getComponent(i).getBounds());
				if(intersection.width > 0 || intersection.height > 0)
					selectedComponents.add(getComponent(i));
			}
			repaint();
		}
		
		/**
		 * Each wheel notch changes the zoom by 0.1. Wheel down zooms out, down to 0.1, and wheel
		 * up zooms in, and every proxy is rebounded to the new scale.
		 */
		public void mouseWheelMoved(MouseWheelEvent event) {
			int wheelRotation = event.getWheelRotation();
			if(wheelRotation > 0)
				setScale(Math.max(0.1, scale - 0.1));
			else if(wheelRotation < 0)
				setScale(scale + 0.1);
		}
		
		/**
		 * Moves each selected proxy by one grid step. The first one is snapped and its real step
		 * is used for all, so the group keeps its layout: grid 10, first proxy at x=43, Right
		 * gives 53, rounded to 50, a step of 7 for every proxy.
		 */
		public void keyPressed(KeyEvent event) {
			int diffX = 0, diffY = 0;
			switch (event.getKeyCode()) {
			case KeyEvent.VK_LEFT: diffX -= gridSizeHorizontal; break;
			case KeyEvent.VK_RIGHT: diffX += gridSizeHorizontal; break;
			case KeyEvent.VK_DOWN: diffY += gridSizeVertical; break;
			case KeyEvent.VK_UP: diffY -= gridSizeVertical; break;
			case KeyEvent.VK_CONTROL: ctrlPressed = true; break;
			}
			if(diffX != 0 || diffY != 0) {
				paintChildren = false;
				for(int i = 0; i < selectedComponents.size(); i++) {
					Component component = (Component)selectedComponents.elementAt(i);
					if(i == 0) {
						diffX = (int)Math.round((double)(component.getX() + diffX) / gridSizeHorizontal) * gridSizeHorizontal - component.getX();
						diffY = (int)Math.round((double)(component.getY() + diffY) / gridSizeVertical) * gridSizeVertical - component.getY();
					}
					component.setLocation(component.getX() + diffX, component.getY() + diffY);
				}
				paintChildren = true;
				repaint();
			}
		}
		
		public void keyReleased(KeyEvent event) {
			switch (event.getKeyCode()) {
			case KeyEvent.VK_CONTROL: ctrlPressed = false; break;
			}
		}
	}
	
	/**
	 * Added as mouse listener to each proxy and as component listener to each real component;
	 * mouse coordinates are therefore proxy coordinates, which setCurrentMode compares with the
	 * proxy size.
	 */
	private class DesignerChildListener implements MouseListener, MouseMotionListener, ComponentListener {
		
		public void mouseDragged(MouseEvent event) {
		}
		
		/**
		 * Ignored while a drag runs, so passing over other proxies during a drag leaves hover
		 * alone.
		 */
		public void mouseEntered(MouseEvent event) {
			synchronized(lock) {
				Component comp = (Component)event.getSource();
				if(currentMoveComp == null) {
					currentPreSelComp = comp;
					entered = true;
					setCurrentMode(comp, event);
				}
			}
			repaint();
		}
		
		/**
		 * Clears hover only when mouseEntered set it and no drag runs, and resets the cursor of
		 * the proxy that was left.
		 */
		public void mouseExited(MouseEvent event) {
			synchronized(lock) {
				Component comp = (Component)event.getSource();
				if(currentMoveComp == null && entered) {
					comp.setCursor(Cursor.getDefaultCursor());
					entered = false;
					currentPreSelComp = null;
				}
			}
			repaint();
		}
		
		/**
		 * The press position is read in screen coordinates because the ticker measures drag deltas
		 * that way; setting currentMoveComp makes the next poll start the drag. The selection is
		 * kept if the proxy is already in it or Ctrl is held, so a group drags together.
		 */
		public void mousePressed(MouseEvent event) {
			if(event.getButton() == MouseEvent.BUTTON1) {
				synchronized(lock) {
					Point mousePos = MouseInfo.getPointerInfo().getLocation();
					lastMouseX = mousePos.x;
					lastMouseY = mousePos.y;
					currentMoveComp = (Component)event.getSource();
					if(!selectedComponents.contains(currentMoveComp) && !ctrlPressed)
						selectedComponents.clear();
					requestFocus();
				}
				repaint();
			}
		}
		
		/**
		 * Ends the drag and replays an enter on the released proxy so it becomes the hover target
		 * again; synchronized is reentrant, so calling mouseEntered inside the lock is allowed.
		 */
		public void mouseReleased(MouseEvent event) {
			if(event.getButton() == MouseEvent.BUTTON1) {
				synchronized(lock) {
					Component comp = currentMoveComp;
					MouseEvent sintE = new MouseEvent(currentMoveComp, 0, 0, 0, 0, 0, 0, false);
					currentMoveComp = null;
					entered = false;
					mouseEntered(sintE);
					// The replayed event has position (0,0), which mouseEntered turns into the NW
					// mode; this call resets mode and cursor from the real release point.
					setCurrentMode(comp, event);
				}
				repaint();
			}
		}
		
		/**
		 * Without Ctrl a click selects only this proxy; with Ctrl it toggles the proxy in the
		 * selection.
		 */
		public void mouseClicked(MouseEvent event) {
			if(event.getButton() == MouseEvent.BUTTON1) {
				Component comp = (Component)event.getSource();
				if(!ctrlPressed)
					selectedComponents.clear();
				if(selectedComponents.contains(comp))
					selectedComponents.remove(comp);
				else
					selectedComponents.add(comp);
				repaint();
			}
		}
		
		/**
		 * Keeps mode and cursor current while hovering, so a press starts in the mode the cursor
		 * shows.
		 */
		public void mouseMoved(MouseEvent e) {
			Component comp = (Component)e.getSource();
			setCurrentMode(comp, e);
			repaint();
		}
		
		/**
		 * Recomputes the proxy from the real component; this also runs after changes written
		 * through a proxy's setBounds, giving the proxy the rounded real bounds.
		 */
		public void componentMoved(ComponentEvent e) {
			((DummyComponent)comps.get(e.getComponent())).rebound();
		}
		
		public void componentHidden(ComponentEvent e) {
		}
		
		public void componentResized(ComponentEvent e) {
			((DummyComponent)comps.get(e.getComponent())).rebound();
		}
		
		public void componentShown(ComponentEvent e) {
		}
	}
	
	// Fragt periodisch die Mausposition ab und verschiebt bzw. skaliert die aktuelle Komponente
	private class DesignTicker extends Thread {
		/**
		 * Cleared by stopTicker to end the polling loop.
		 */
		private boolean tickerActive;
		
		/**
		 * As a daemon the thread does not keep the JVM alive, and it starts itself, so creating
		 * the object begins polling.
		 */
		private DesignTicker() {
			setDaemon(true);
			tickerActive = true;
			start();
		}
		
		public void stopTicker() {
			tickerActive = false;
		}
		
		/**
		 * Acts only when the pointer changed since the last poll: a pressed proxy is moved or
		 * resized, otherwise an active band is updated.
		 */
		public void run() {
			Point mousePos = null, mouseLastPos = null;
			while(tickerActive) {
				synchronized(lock) {
					mousePos = MouseInfo.getPointerInfo().getLocation();
					if(!mousePos.equals(mouseLastPos)) {
						// A copy is kept because computeSelRect later converts mousePos in place,
						// which must not affect the next comparison.
						mouseLastPos = new Point(mousePos.x, mousePos.y);
						if(currentMoveComp != null) {
							if(currentMode == MODE_MOVE)
								moveComp(mousePos);
							else
								resizeComp(mousePos);
						}
						else if(selectRect) {
							// The rubber band and the selection are read by paint and the mouse
							// listeners, so they are recomputed on the event thread.
							final Point selPos = mousePos;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if(selectRect)
										computeSelRect(selPos);
								}
							});
						}
					}
				}
				// An interrupted or failed sleep is ignored, and polling goes on while
				// tickerActive is true.
				try { Thread.sleep(20); } catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Proxy held by the panel for one real component: its bounds are the real bounds times scale,
	 * and painting is passed on to the real component.
	 */
	private class DummyComponent extends Component {
		private Component realComponent;
		
		public DummyComponent(Component cmp) {
			realComponent = cmp;
			rebound();
		}
		
		/**
		 * Uses super.setBounds so the computed value is not written back to the real component.
		 */
		public void rebound() {
			super.setBounds((int)Math.round(realComponent.getX() * scale), (int)Math.round(realComponent.getY() * scale),
					(int)Math.round(scale * realComponent.getWidth()), (int)Math.round(scale * realComponent.getHeight()));
		}
		
		/**
		 * Any bounds set on the proxy reach the real component divided by the scale: at scale 2,
		 * (30,20,101,40) gives the real component (15,10) with size 51x20 after rounding.
		 */
		public void setBounds(int x, int y, int width, int height) {
			realComponent.setBounds((int)Math.round(x / scale), (int)Math.round(y / scale), (int)Math.round(width / scale), (int)Math.round(height / scale));
			super.setBounds(x, y, width, height);
		}
		
		/**
		 * Scaling the Graphics lets the real component paint in its own coordinates while the
		 * result fills the scaled proxy area.
		 */
		public void paint(Graphics g) {
			((Graphics2D)g).scale(scale, scale);
			realComponent.paint(g);
		}
	}
}
