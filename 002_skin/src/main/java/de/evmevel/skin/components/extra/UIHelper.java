package de.evmevel.skin.components.extra;

import java.awt.Toolkit;

/**
 * Questions about the desktop the client runs on.
 */
public class UIHelper {

	/** True when Windows reports its XP visual style (theme) as active. */
	public static boolean isXPStyleActive() {
		// When the property is missing, e.g. off Windows, the result is false.
		return Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
	}
}
