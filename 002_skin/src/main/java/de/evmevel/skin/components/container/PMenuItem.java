/*
 * A menu item whose accelerator can be given as a key code, a modifier mask and a key-release
 * flag.
 */
package de.evmevel.skin.components.container;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class PMenuItem extends JMenuItem
{
	/**
	 * 
	 * @param accKey
	 * @param mask
	 * @param onKeyRelease
	 */
	public void setAccelerator(int accKey, int mask, boolean onKeyRelease)
	{
		setAccelerator(KeyStroke.getKeyStroke(accKey, mask, onKeyRelease));
	}
}
