/*
 * Dock group whose generic addChild and removeChild add or drop another DockGroup as one of its
 * dock frames; any other object is ignored.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.extra.dockman.DockGroup;

public class PDockGroup extends DockGroup {
    public void addChild(Object o) {
        if (o instanceof DockGroup) {
            addDockFrame((DockGroup)o);
        }
    }

    public void removeChild(Object o) {
        if (o instanceof DockGroup) {
            removeDockFrame((DockGroup)o);
        }
    }
}
