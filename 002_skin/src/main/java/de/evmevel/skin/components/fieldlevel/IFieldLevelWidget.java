/*
 * Adds drag-and-drop listener registration to the field-level widget delegate contract, so one
 * widget type covers both.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;

public interface IFieldLevelWidget extends IFieldLevelWidgetDelegate {
    public void addDnDListener(IDnDListener l);
    public void removeDnDListener(IDnDListener l);
}
