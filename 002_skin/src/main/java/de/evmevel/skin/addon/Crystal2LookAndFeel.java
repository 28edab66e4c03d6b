/*
 * Look and feel whose constructor loads a classpath-root theme pack zip as the current skin,
 * printing any exception instead.
 */
package de.evmevel.skin.addon;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

public class Crystal2LookAndFeel
    extends SkinLookAndFeel
{

    public Crystal2LookAndFeel() {
        try {
            SkinLookAndFeel.setSkin(
                loadThemePack(this.getClass().getResource("/crystal2themepack.zip")));
        } catch (java.lang.Exception e) {
            e.printStackTrace ();
        }
    }
}
