/*
 * Wraps a Swing dialog so that widget properties are handled by a window delegate from
 * DelegateFactory: position, pixel size, status bar and popup menu. The dialog itself chooses its
 * owner, modality and paint behaviour. createDialog picks an owner by walking up from a component
 * to the nearest dialog or frame; owned dialogs are modal, while the ownerless one used in plugin
 * mode is non-modal and kept on top. Showing takes two steps: a setWidgetVisible(true) call made
 * before the dialog has a positive size is remembered and replayed by the pixel-size setters.
 */
package de.evmevel.skin.components.window;

import de.evmevel.skin.PApplet;
import de.evmevel.skin.client.admin.SCDefaultFocusTraversalPolicy;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IWindowDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IPWindowListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.fieldlevel.PButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;

//****************************************************************************
/**
 * A dialog window whose widget properties are forwarded to a window delegate.
 * Dialogs created with an owner are modal.
 * <br><br>
 */
//****************************************************************************
public class PDialog
extends JDialog
implements IWindow
{
	// =============================================================================
	// members
	// =============================================================================
	private IWindowDelegate delegate = DelegateFactory.createDelegate(this);
	
	/**
	 * Becomes true the first time setWidgetVisible(true) finds a positive width and height, and is
	 * never reset; from then on, showing goes straight to the delegate.
	 */
	private boolean init;
	/**
	 * Pending show request: set when setWidgetVisible(true) arrives while width or height is still
	 * zero, and cleared when the dialog is shown or hidden.
	 */
	private boolean show;
	
	// =============================================================================
	// public methods
	// =============================================================================
	// forwarding to delegate
	public int getLeft() { return delegate.getLeft(); }
	public void setLeft(int left) { delegate.setLeft(left); }
	public int getTop() { return delegate.getTop(); }
	public void setTop(int top) { delegate.setTop(top); }
	public boolean isWidgetVisible() { return delegate.isWidgetVisible(); }

	public String getDelimiter() { return delegate.getDelimiter(); }
	public void setDelimiter(String delimiter) { delegate.setDelimiter(delimiter); }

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
	public int getVirtualWidth() { return delegate.getVirtualWidth(); }
	public void setVirtualWidth(int width) { delegate.setVirtualWidth(width); }
	public int getVirtualHeight() { return delegate.getVirtualHeight(); }
	public void setVirtualHeight(int height) { delegate.setVirtualHeight(height); }
	/**
	 * The null check is needed because the delegate field is assigned only after the JDialog
	 * constructor returns; a setBackground call made during superclass construction would
	 * otherwise hit a null delegate.
	 */
	public void setBackground(Color color) { if (delegate != null) delegate.setBackground(color); super.setBackground(color); }
	public Icon getBackgroundImage() { return delegate.getBackgroundImage(); }
	public void setBackgroundImage(Icon image) { delegate.setBackgroundImage(image); }
	public void toTop() {}
	public void updateWidget() { delegate.updateWidget(); } 
	public JPopupMenu getPopupMenu() { return delegate.getPopupMenu(); }
	public PopupListener getPopupListener() { return delegate.getPopupListener(); }

	// =============================================================================
	private static Dialog searchParentDialog(Component comp) {
		Dialog parentDialog = null;
		// Returns comp if it is a Dialog, else its nearest Dialog ancestor; a null comp, or one
		// with no Dialog above it, yields null.
		if (comp instanceof Dialog) {
			parentDialog = (Dialog)comp;
		}
		else {
			Component parent = comp;
			while(parent != null && !(parent instanceof Dialog)) {
				parent = parent.getParent();
			}
			if (parent != null && parent instanceof Dialog) {
				parentDialog = (Dialog)parent;
			}
		}
		return parentDialog;
	}
	
	// =============================================================================
	private static Frame searchParentFrame(Component comp) {
		// With no component, the search starts from the active window, which may itself be null.
		if (comp == null) {
			comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		}
		Frame parentFrame = null;
		
		if (comp instanceof Frame) {
			parentFrame = (Frame)comp;
		}
		else {
			if (comp != null) {
				Component parent = comp;
				while(parent != null && !(parent instanceof Frame)) {
					parent = parent.getParent();
				}
				if (parent != null && parent instanceof Frame) {
					parentFrame = (Frame)parent;
				}
			}
			// If no Frame ancestor is found, falls back to the first frame the application knows
			// of, or else to a new hidden Frame, so the result is never null.
			if (parentFrame == null) {
				Frame[] frames = Frame.getFrames();
				if (frames != null && frames.length > 0) {
					parentFrame = frames[0];
				}
				else {
					parentFrame = new Frame();
				}
			}
		}
		return parentFrame;	
	}

	// =============================================================================
	public static PDialog createDialog(Component comp) {
		// Plugin mode skips the owner search and builds the ownerless, non-modal, always-on-top
		// variant.
		if (PApplet.isPluginMode()) {
			return new PDialog();
		}
		
		// An enclosing dialog is preferred as owner, so the new modal dialog stays above it; a
		// frame is searched only when there is none.
		Dialog parent = searchParentDialog(comp);
		if (parent != null) {
			return new PDialog(parent);
		}
		
		Frame parentFrame = searchParentFrame(comp);
		return new PDialog(parentFrame);
	}  

	/**
	 * Consructor for Dialog objects.
	 */
	public PDialog() 
	{
		initDialog();
		// JDialog built without an owner is non-modal; always-on-top keeps this dialog above the
		// application's other windows.
		setAlwaysOnTop(true);
	}
	
	/**
	 * Consructor for Dialog objects.
	 */
	public PDialog(Frame parent) 
	{
		// true makes the dialog modal, so setVisible(true) blocks the caller until the dialog is
		// hidden.
		super(parent, true);
		initDialog();
	}
	
	/**
	 * Consructor for Dialog objects.
	 */
	public PDialog(Dialog parent) 
	{
		super(parent, true);
		initDialog();
	}
	
	// =============================================================================
	private void initDialog() {
		// The close button alone neither hides nor disposes the dialog; code reacting to the
		// window event has to close it.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// The glass pane is visible, but XGlassPane.contains always returns false, so it takes no
		// mouse input from the content below.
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
	 * Centers the window relative to its owner.
	 */
	public void centerRelativeToOwner() 
	{
		this.setLocationRelativeTo(getOwner());		
	}
	
	// =============================================================================
	/**
	 * Returns the width of the PDialog's frame in pixels.
	 *
	 * @return The width of the PDlgsFrame in pixels.
	 */
	public int getWidthPixels() {
		return delegate.getWidthPixels();
	}

	// =============================================================================
	/**
	 * Sets the width of the PDialog's frame in pixels.
	 *
	 * @param width The width of the PDialog's frame in pixels.
	 */
	public void setWidthPixels(int width) {
		delegate.setWidthPixels(width);
		// Replays a show request that arrived before the dialog had a size.
		if (show) setWidgetVisible(true);
	}

	// =============================================================================
	/**
	 * Returns the height of the PDialog's frame in pixels.
	 *
	 * @return The height of the PDlgs's frame in pixels.
	 */
	public int getHeightPixels() {
		return delegate.getHeightPixels();
	}

	
	// =============================================================================
	/**
	 * Sets the height of the PDialog's frame in pixels.
	 *
	 * @param height The height of the PDialog's frame in pixels.
	 */
	public void setHeightPixels(int height) {
		delegate.setHeightPixels(height);
		if (show) setWidgetVisible(true);
	}
	
	// =============================================================================
	/**
	 * Sets visibility of the PDialog.
	 */
	public void setWidgetVisible(boolean b) {
		// Trace: setWidgetVisible(true) at 0x0 only sets show. setWidthPixels(400) retries, but
		// the height is still 0. setHeightPixels(300) retries again, and if the delegate has sized
		// the dialog to 400x300, init becomes true and the delegate shows it.
		if (b) {
			if (init) {
				delegate.setWidgetVisible(true);
			}
			else if (!init && (this.getWidth() > 0) && (this.getHeight() > 0)) {
				init = true;
				show = false;
				delegate.setWidgetVisible(true);
			}
			else {
				show = true;
			}
		}
		else {
			// Hiding bypasses the delegate and calls setVisible directly; init stays true, so a
			// later show goes straight to the delegate.
			show = false;
			setVisible(false);
		}
	}


	// =============================================================================
	public PButton getDefaultButton() {
		// Throws ClassCastException if the root pane's default button is a plain JButton rather
		// than a PButton; null passes through.
		return (PButton)getRootPane().getDefaultButton();
	}
	public void setDefaultButton(PButton value) {
		getRootPane().setDefaultButton(value);		
	}

	/**
	 * While true, paint draws nothing. The field is protected, so writing it directly skips the
	 * repaint that setUpdateLocked issues on unlock.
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
	public Color getBackgroundColor() {
		return this.getBackground();
	}
	public void setBackgroundColor(Color c) {
		// Goes through the overriding setBackground, so the colour reaches both the delegate and
		// the dialog.
		this.setBackground(c);
	}

	public void addDnDListener(IDnDListener listener) {		
	}
	public void removeDnDListener(IDnDListener listener) {		
	} 

	// =============================================================================
	public void addChild(Object component)
	{
		delegate.addChild(component);
	}
	
	// =============================================================================
	public boolean isUpdateLocked() {
		return updateLocked;
	}
	public void setUpdateLocked(boolean value) {
		updateLocked = value;
		// Repaints on unlock so that anything skipped while locked gets drawn.
		if (! updateLocked) {
			this.repaint();
		}
	}
	// =============================================================================
	public void setOpaque(boolean b) {
		// nur Dummy
	}

}
