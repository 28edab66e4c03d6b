/*
 * Installs a skin from its theme pack zip at the classpath root when constructed; exceptions are
 * printed, not rethrown.
 */
package de.evmevel.skin.addon;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

public class CoronaHLookAndFeel
    extends SkinLookAndFeel
{

    public CoronaHLookAndFeel() {
        try {
            SkinLookAndFeel.setSkin(
                loadThemePack(this.getClass().getResource("/coronaHthemepack.zip")));
        } catch (java.lang.Exception e) {
            e.printStackTrace ();
        }
    }
}
