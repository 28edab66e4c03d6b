/*
 * Skin look and feel that loads a theme pack zip from the classpath root and installs it; any
 * failure is only printed.
 */
package de.evmevel.skin.addon;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

public class ChaNinjaBlueLookAndFeel
    extends SkinLookAndFeel
{

    public ChaNinjaBlueLookAndFeel() {
        try {
            SkinLookAndFeel.setSkin(
                loadThemePack(this.getClass().getResource("/chaNinja-Bluethemepack.zip")));
        } catch (java.lang.Exception e) {
            e.printStackTrace ();
        }
    }
}
