package de.evmevel.skin.components.extra;

import java.awt.Point;

/**
 * A widget that knows where its popup menu should open when no mouse position is given, e.g.
 * below the selected row.
 */
public interface PopupSupport {
	/**
	 * In the widget's own coordinates, since PopupListener passes it to show together with the
	 * widget.
	 */
	public Point getPreferredPopupLocation();
}
