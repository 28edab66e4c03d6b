/*
 * Frame counterpart of the dialog wrapper: widget properties are forwarded to a WindowDelegate,
 * while the frame handles centring, paint locking, title-bar decoration and its own background
 * bookkeeping. It sets up the same close behaviour, glass pane and focus policy as the dialog, but
 * has no modality and shows itself directly through the delegate. The background colour is kept in
 * a field set by setBackgroundColor, and getBackground reports that field rather than the
 * component's own colour.
 */
package de.evmevel.skin.components.window;

import de.evmevel.skin.client.admin.SCDefaultFocusTraversalPolicy;
import de.evmevel.skin.components.container.PMdiContainer;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IWindowDelegate;
import de.evmevel.skin.components.delegate.WindowDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IPWindowListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.mdi.MDIEmbeddableFrame;
import de.evmevel.skin.components.fieldlevel.PButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.UIManager;

/**
 * The one-line forwarders below supply the IWindowDelegate methods by calling a delegate that
 * DelegateFactory builds during field initialisation, which runs after the superclass constructor.
 */
public class PWindow
extends MDIEmbeddableFrame
implements IWindowDelegate, IWindow
{

	// =============================================================================
	// members
	// =============================================================================
	private WindowDelegate delegate = DelegateFactory.createDelegate(this);
	
	// =============================================================================
	// public methods
	// =============================================================================
	// forwarding to delegate
	public int getLeft() { return delegate.getLeft();}
	public void setLeft(int left) { delegate.setLeft(left); }
	public int getTop() { return delegate.getTop(); }
	public void setTop(int top) { delegate.setTop(top); }
	public int getWidthPixels() { return delegate.getWidthPixels(); }
	public void setWidthPixels(int width) { delegate.setWidthPixels(width); }
	public int getHeightPixels() { return delegate.getHeightPixels(); }
	public void setHeightPixels(int height) { delegate.setHeightPixels(height); }
	public boolean isWidgetVisible() { return delegate.isWidgetVisible(); }
	public void setWidgetVisible(boolean b) { delegate.setWidgetVisible(b); }
	public String getDelimiter() { return delegate.getDelimiter(); }
	public void setDelimiter(String str) {delegate.setDelimiter(str); }
	public JComponent getJComponent() { return delegate.getJComponent(); }
	public void removeChild(Object co) { delegate.removeChild(co); }
	public boolean isScrollable() { return delegate.isScrollable(); }
	public void setScrollable(boolean scrollable) { delegate.setScrollable(scrollable); }
	public boolean isStatusBarVisible() { return delegate.isStatusBarVisible(); }
	public void setStatusBarVisible(boolean statusBarVisible) { delegate.setStatusBarVisible(statusBarVisible); }
	public String getStatusBarText() { return delegate.getStatusBarText(); }
	public void setStatusBarText(String value) { delegate.setStatusBarText(value); }
	public void addPWindowListener(IPWindowListener listener) { delegate.addPWindowListener(listener); }
	public void removePWindowListener(IPWindowListener listener) { delegate.removePWindowListener(listener); }
	public int getVirtualWidth() {return delegate.getVirtualWidth(); }
	public void setVirtualWidth(int width) { delegate.setVirtualWidth(width); }
	public int getVirtualHeight() { return delegate.getVirtualHeight(); }
	public void setVirtualHeight(int height) { delegate.setVirtualHeight(height); }
	public Icon getBackgroundImage() { return delegate.getBackgroundImage(); }
	public void setBackgroundImage(Icon image) { delegate.setBackgroundImage(image); }
	public void toTop() {}
	public void updateWidget() { delegate.updateWidget(); } 
	public JPopupMenu getPopupMenu() { return delegate.getPopupMenu(); }
	public PopupListener getPopupListener() { return delegate.getPopupListener(); }

	// =============================================================================
	private static Frame searchCurrentFrame() {
		// Starts from the active window and climbs to the enclosing Frame, then falls back to the
		// first application frame; unlike the dialog's search, it creates no frame and returns
		// null when none exists.
		Component cMouse = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
						
		Frame parentFrame = null;
		
		if (cMouse instanceof Frame) {
			parentFrame = (Frame)cMouse;
		}
		else {
			if (cMouse != null) {
				Component parent = cMouse;
				while(parent != null && !(parent instanceof Frame)) {
					parent = parent.getParent();
				}
				if (parent != null && parent instanceof Frame) {
					parentFrame = (Frame)parent;
				}
			}
			if (parentFrame == null) {
				Frame[] frames = Frame.getFrames();
				if (frames != null && frames.length > 0) {
					parentFrame = frames[0];
				}
			}
		}
		
		return parentFrame;
	}  
	
	/**
	 * Consructor for Panel objects
	 */
	public PWindow() 
	{
		// Same setup as the dialog: closing is left to window-event code, the glass pane is shown
		// but lets mouse input through, and the shared focus policy orders traversal.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setGlassPane(new XGlassPane());
		this.getGlassPane().setVisible(true);
		
		this.setFocusTraversalPolicy(SCDefaultFocusTraversalPolicy.getInstance());
	}
	
	// =============================================================================
	/**
	 * Centers the window on the screen.
	 */
	public void centerWindow() 
	{
		this.setLocationRelativeTo(null);		
	}
	
	// =============================================================================
	/**
	 * Centers the window relative to the current frame.
	 */
	public void centerRelativeToCurrentWindow()
	{
		// When isEmbedded reports true, the frame is centred on the screen instead of against a
		// frame.
		if (this.isEmbedded()) {
			this.centerWindow();			
		}
		else {
			// If no frame exists, searchCurrentFrame returns null, and setLocationRelativeTo(null)
			// centres on the screen just as centerWindow does.
			this.setLocationRelativeTo(searchCurrentFrame());		

		}
	}

	/**
	 * While true, paint draws nothing; writing this protected field directly skips the repaint
	 * that setUpdateLocked does on unlock.
	 */
	protected boolean updateLocked;
	
	public void paint(Graphics g) {
		if (! updateLocked) {
			super.paint(g);
		}
	}

	
	// =============================================================================
	// PFrame compatibility
	// =============================================================================
	private Color background;
	
	/**
	 * Look-and-feel key whose default colour replaces a null argument to setBackgroundColor.
	 */
	public static final String BACKGROUND_COLOR_KEY = "Panel.background";
	
	// =============================================================================
	public Color getBackgroundColor() {
		// Null until setBackgroundColor is first called; a plain setBackground call does not
		// change it.
		return background;
	}
	public void setBackgroundColor(Color c) {
		if (c == null) {
			// Null resets to the current look and feel's panel colour.
			c = UIManager.getDefaults().getColor(BACKGROUND_COLOR_KEY);
		}
		background = c;
		// The field is stored first so that getBackground, which reads it, agrees with the colour
		// setBackground passes on.
		this.setBackground(background);
	}
	
	// =============================================================================
	public boolean isTitlebarVisible() {
		return ! isUndecorated();
	}
	public void setTitlebarVisible(boolean value) {
		// Frame.setUndecorated throws IllegalComponentStateException once the frame is
		// displayable, so this works only before the frame is first shown or packed.
		setUndecorated(! value);
	}


	// =============================================================================
	public PButton getDefaultButton() {
		// Throws ClassCastException if the default button is not a PButton; null passes through.
		return (PButton)getRootPane().getDefaultButton();
	}
	public void setDefaultButton(PButton value) {
		getRootPane().setDefaultButton(value);		
	}

	// =============================================================================
	public void addDnDListener(IDnDListener listener) {		
	}
	public void removeDnDListener(IDnDListener listener) {		
	}
	
	// =============================================================================
	public void addChild(Object component) {
		delegate.addChild(component);
	}
	
	// =============================================================================
	public void setBackground(Color c) {
		// Guarded because the delegate field is still null while the superclass constructor runs.
		if (delegate != null) {
			delegate.setBackground(c);
		}
		super.setBackground(c);
	}

	// =============================================================================
	public Color getBackground() {
		// Returns the stored field, not the component's colour, so the result is null until
		// setBackgroundColor has run, including during construction.
		return this.getBackgroundColor();
	}
	
	// =============================================================================
	public void setMDIParent(PMdiContainer parent) {
		super.setMDIParent(parent);
	}

	// =============================================================================
	public boolean isUpdateLocked() {
		return updateLocked;
	}
	public void setUpdateLocked(boolean value) {
		updateLocked = value;
		if (! updateLocked) {
			this.repaint();
		}
	}

	// =============================================================================
	public void setOpaque(boolean b) {
		// nur Dummy
	}
	// =============================================================================
	public void setUndecorated(boolean undecorated) {
		super.setUndecorated(undecorated);
		// Undecorating also sets the root pane's decoration style to NONE, so a title bar and
		// border drawn by the look and feel go too; passing false leaves the style as it was.
		if (undecorated) {
			getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		}
	}

}
