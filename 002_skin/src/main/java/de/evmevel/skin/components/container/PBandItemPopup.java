/*
 * Band item created with item type 3 whose popup menu is taken from a PMenu assigned through
 * setMenu.
 */
package de.evmevel.skin.components.container;

import javax.swing.JPopupMenu;

public class PBandItemPopup extends PBandItem {

    private PMenu menu;

    public PBandItemPopup() {

        setItemType(3);
    }

    public void setMenu(PMenu menu) {
        this.menu = menu;
    }

    public PMenu getMenu() {
        return menu;
    }

    @Override
    protected JPopupMenu preparePopup() {

        // With no menu set, the popup hook gets null instead of a menu.
        if (menu != null) {
            return menu.getJPopupMenu();
        } else {
            return null;
        }
    }
}
