/*
 * Band that accepts only PBandTab children through the generic addChild and removeChild calls, and
 * turns the Band hooks for an app menu choice and a tab selection change into MutableEvents sent
 * to registered IMutableListener objects. AnchorLayout finds a PBand by its class name and always
 * gives it the parent's full width at its own height, whatever its constraints.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.event.IMutableListener;
import de.evmevel.skin.components.event.MutableEvent;
import de.evmevel.skin.components.extra.band.Band;

public class PBand extends Band {
    public void addChild(Object o) {
        if (o instanceof PBandTab) {
            addTab((PBandTab) o);
        }
    }

    public void removeChild(Object o) {
        if (o instanceof PBandTab) {
            removeTab((PBandTab) o);
        }
    }

    public void addMutableListener(IMutableListener listener) {
        listenerList.add(IMutableListener.class, listener);
    }

    public void removeMutableListener(IMutableListener listener) {
        listenerList.remove(IMutableListener.class, listener);
    }

    public void fireMutableEvent(MutableEvent ev) {

        Object[] listeners = listenerList.getListenerList();
        // Entries come in pairs of listener type and listener, so stepping by two checks each
        // pair; listeners of other types are skipped.
        for (int i = 0; i <= listeners.length - 2; i += 2) {
            if (listeners[i] == IMutableListener.class) {
                ((IMutableListener)listeners[i + 1]).mutableEvent(ev);
            }
        }
    }

    @Override
    protected void fireAppMenuItemChoose(String method) {
        // The chosen method string travels in the event as its extra argument.
        fireMutableEvent(new MutableEvent(this, "appMenuItemChoose", method));
    }

    @Override
    protected void fireSelectionChanged() {
        fireMutableEvent(new MutableEvent(this, "tabSelectionChanged"));
    }

    public PBandTab getSelected()
    {
        // The cast expects the selected tab to be a PBandTab and fails for any other tab type; a
        // null selection stays null.
        return (PBandTab)super.getSelectedTab();
    }
    
    public void setSelected(PBandTab tab)
    {
        super.setSelectedTab(tab);
    }
}
