/*
 * Band tab whose generic addChild and removeChild accept PBandGroup objects only; any other object
 * is ignored.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.extra.band.BandTab;

public class PBandTab extends BandTab {
    public void addChild(Object o) {
        if (o instanceof PBandGroup) {
            addGroup((PBandGroup) o);
        }
    }

    public void removeChild(Object o) {
        if (o instanceof PBandGroup) {
            removeGroup((PBandGroup) o);
        }
    }
    
}
