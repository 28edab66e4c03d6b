package de.evmevel.skin.components.extra;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A button that, when it has a drop-down menu, opens that menu below itself when pressed.
 */
public class DropDownButton extends JButton {

	public DropDownButton() {
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asked on every press, so a subclass may return a different menu each time.
				JPopupMenu menu = getDropDownMenu();
				// An empty menu is not opened.
				if (menu != null && menu.getComponentCount() > 0) {
					// Using the button's height as y opens the menu just below its left edge.
					menu.show(DropDownButton.this, 0, getHeight());
				}
			}
		});
	}

	/** The menu to open; none here, subclasses supply it. */
	public JPopupMenu getDropDownMenu() {
		return null;
	}
}
