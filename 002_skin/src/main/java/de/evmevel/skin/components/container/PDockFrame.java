/*
 * Dock frame that takes its content from the generic addChild call and lets callers fix its
 * preferred size in pixels.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.extra.dockman.DockFrame;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;
import de.evmevel.skin.components.helper.Helper;

import java.awt.Component;
import java.awt.Dimension;

public class PDockFrame extends DockFrame {

    public PDockFrame(String caption) {
        super(caption);
    }

    public void addChild(Object o) {
        if (o instanceof Component) {
            Component comp = (Component) o;
            // Field-level widgets are unwrapped, so the content becomes the JComponent the widget
            // exposes and not the widget object itself.
            if (comp instanceof IFieldLevelWidget) {
                comp = ((IFieldLevelWidget)comp).getJComponent();
            }
            setContent(comp);
        }
    }

    public void removeChild(Object o) {
        // Removal is left to the shared Helper, so the frame does not clear its own content here.
        Helper.removeChild(o);
    }

    public void setCalcSize(int width, int height)
    {
        setPreferredSize(new Dimension(width, height));
    }
}
