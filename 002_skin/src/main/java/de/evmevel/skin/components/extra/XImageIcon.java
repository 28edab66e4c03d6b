package de.evmevel.skin.components.extra;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An image icon that can be drawn at another size, e.g. to fit a button.
 */
public class XImageIcon extends ImageIcon {

	/** This icon's image scaled to the given size. */
	public Icon getResizedIcon(int width, int height) {
		// Returns a new icon on each call. A negative width or height keeps the aspect ratio.
		return new ImageIcon(getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}
}
