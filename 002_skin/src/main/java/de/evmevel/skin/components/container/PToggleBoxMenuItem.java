package de.evmevel.skin.components.container;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * This class represents a menu item that can be checked or unchecked.
 * 
 */
@SuppressWarnings("serial")
public class PToggleBoxMenuItem extends JCheckBoxMenuItem {

	/**
	 * Sets the accelerator for this menu item as a combination of a key
	 * code, modifiers and the value of
	 * <code>onKeyRelease</code>
	 * 
	 * @param keyCode
	 *            the key code
	 * @param modifiers
	 *            the modifiers
	 * @param onKeyRelease
	 *            use key release
	 */
	public void setAccelerator(int keyCode, int modifiers,
			boolean onKeyRelease) {
		// Builds the KeyStroke from the three values and installs it through the standard
		// single-argument setter.
		setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers, onKeyRelease));
	}
}
