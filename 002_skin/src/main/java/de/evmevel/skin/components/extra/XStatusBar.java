package de.evmevel.skin.components.extra;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The status bar at the bottom of a window: one line of text in a lowered frame.
 */
public class XStatusBar extends JLabel {

	public XStatusBar() {
		// A space rather than an empty text, so the bar keeps the height of one line when it is
		// empty.
		super(" ");
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
				BorderFactory.createEmptyBorder(1, 3, 1, 3)));
	}
}
