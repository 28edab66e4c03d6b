/*
 * Band item created with item type 2 that reports each value change to its mutable listeners as
 * "valueChanged".
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.event.MutableEvent;

public class PBandItemFlipFlop extends PBandItem {

    public PBandItemFlipFlop() {

        setItemType(2);
    }

    @Override
    protected void fireValueChanged() {
        fireMutableEvent(new MutableEvent(this, "valueChanged"));
    }

}
