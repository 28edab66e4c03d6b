package de.evmevel.skin.components.extra.border;

import java.awt.Color;

import javax.swing.border.BevelBorder;

/**
 * A bevel border: type 0 raised, 1 lowered (the values of BevelBorder.RAISED and LOWERED).
 */
public class ShadowBorder extends BevelBorder {

	public ShadowBorder(int type) {
		super(type);
	}

	/**
	 * The given highlight and shadow colours replace those derived from the component's
	 * background.
	 */
	public ShadowBorder(int type, Color highlight, Color shadow) {
		super(type, highlight, shadow);
	}
}
