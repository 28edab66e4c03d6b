package de.evmevel.skin.components.extra;

import java.awt.Font;
import java.awt.Toolkit;

/**
 * A font whose point size can be turned into the size it has in other programs at the screen's
 * resolution (Java draws one point per pixel, i.e. at 72 dpi).
 */
public class XFont extends Font {

	public XFont(Font font) {
		super(font);
	}

	/** This font scaled from 72 dpi to the screen resolution, e.g. 12pt at 96 dpi gives 16. */
	public Font getCorrectFont() {
		// deriveFont with a float keeps fractions: 10pt at 96 dpi gives 13.33.
		return deriveFont(getSize2D() * Toolkit.getDefaultToolkit().getScreenResolution() / 72.0f);
	}
}
