/*
 * Band group whose generic addChild and removeChild accept PBandItem objects only; any other
 * object is ignored.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.extra.band.BandGroup;

public class PBandGroup extends BandGroup {

    public void addChild(Object o) {
        if (o instanceof PBandItem) {
            addItem((PBandItem) o);
        }
    }

    public void removeChild(Object o) {
        if (o instanceof PBandItem) {
            removeItem((PBandItem) o);
        }
    }
}
