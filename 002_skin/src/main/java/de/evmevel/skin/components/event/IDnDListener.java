package de.evmevel.skin.components.event;

/**
 * Provides events for drag and drop. In case a drop operation is performed,
 * the data is stored into a <code>DnDEvent</code> object and passed to
 * the handler. The data can be a String, if a String has been dropped,
 * or a list of File objects in the case a file has been dropped.
 * <p>
 * As the type is passed along, the type can be determined with the flavor
 * property.
 *
 */
public interface IDnDListener extends java.util.EventListener {
    /**
     * Drag notification called.
     * @param e the <code>event</code> supplied to the function.
     */
    void dragNotify(DnDEvent e);
    
    /**
     * Drop notification called.
     * @param e the <code>event</code> supplied to the function.
     */
    void dropNotify(DnDEvent e);
    
    /**
     * Drag over notification called.
     * @param e the <code>event</code> supplied to the function.
     */
    void dragOver(DnDEvent e);
}
