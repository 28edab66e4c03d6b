/*
 * Band item that reports its choose action as a MutableEvent named "choose" to IMutableListener
 * objects, which it keeps in the inherited listenerList under the IMutableListener type.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.event.IMutableListener;
import de.evmevel.skin.components.event.MutableEvent;
import de.evmevel.skin.components.extra.band.BandItem;

public class PBandItem extends BandItem {

    public void addMutableListener(IMutableListener listener) {
        listenerList.add(IMutableListener.class, listener);
    }

    public void removeMutableListener(IMutableListener listener) {
        listenerList.remove(IMutableListener.class, listener);
    }

    public void fireMutableEvent(MutableEvent ev) {

        Object[] listeners = listenerList.getListenerList();
        // The array alternates listener type and listener, so stepping by two visits each pair and
        // skips listeners of other types.
        for (int i = 0; i <= listeners.length - 2; i += 2) {
            if (listeners[i] == IMutableListener.class) {
                ((IMutableListener) listeners[i + 1]).mutableEvent(ev);
            }
        }
    }

    @Override
    protected void fireChoose() {
        fireMutableEvent(new MutableEvent(this, "choose"));
    }
}
