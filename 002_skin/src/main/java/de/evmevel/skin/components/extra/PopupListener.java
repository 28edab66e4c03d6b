package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.delegate.IWidgetDelegate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu on the platform's popup trigger (mouse) and on the context-menu key. The menu
 * is either a fixed one or the one a widget delegate currently has.
 */
public class PopupListener extends MouseAdapter implements KeyListener {

	private IWidgetDelegate delegate;
	private JPopupMenu menu;

	/** Shows the delegate's popup menu, looked up at the moment it is needed. */
	public PopupListener(IWidgetDelegate delegate) {
		this.delegate = delegate;
	}

	/** Shows the given popup menu. */
	public PopupListener(JPopupMenu menu) {
		this.menu = menu;
	}

	private JPopupMenu getMenu() {
		// A fixed menu wins. Otherwise the delegate is asked on every event, so its current menu
		// is shown.
		return menu != null ? menu : delegate.getPopupMenu();
	}

	/**
	 * Both press and release are checked because platforms differ in which of the two is the popup
	 * trigger.
	 */
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
		JPopupMenu popup = getMenu();
		if (e.isPopupTrigger() && popup != null) {
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * The context-menu key opens the menu at the widget's preferred spot, or centred like
	 * PMenu.showPopup when the widget has none.
	 */
	public void keyPressed(KeyEvent e) {
		JPopupMenu popup = getMenu();
		if (e.getKeyCode() != KeyEvent.VK_CONTEXT_MENU || popup == null) {
			return;
		}
		Component c = e.getComponent();
		Point p;
		if (c instanceof PopupSupport) {
			p = ((PopupSupport) c).getPreferredPopupLocation();
		} else {
			Dimension dim = popup.getPreferredSize();
			// Centred, but at least 10 pixels from the top-left corner. A 200-pixel-wide widget
			// and a 120-pixel menu give x 40; a wider menu gives 10.
			p = new Point(Math.max((c.getWidth() - dim.width) / 2, 10), Math.max((c.getHeight() - dim.height) / 2, 10));
		}
		popup.show(c, p.x, p.y);
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
