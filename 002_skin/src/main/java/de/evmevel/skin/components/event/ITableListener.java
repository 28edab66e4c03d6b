package de.evmevel.skin.components.event;

/**
 * Supplies table events.
 *
 */
public interface ITableListener extends java.util.EventListener {
    
    /**
     * Entered the row.
     * @param e the <code>event</code> supplied to the function.
     */
    void rowEntry(TableEvent e);
    
    /**
     * Left the row.
     * @param e the <code>event</code> supplied to the function.
     */
    void rowLeave(TableEvent e);
    
    /**
     * Entered the table
     * @param e the <code>event</code> supplied to the function.
     */
    void tableEntry(TableEvent e);
    
    /**
     * Left the table.
     * @param e the <code>event</code> supplied to the function.
     */
    void tableLeave(TableEvent e);
    
    /**
     * Moved before the start of the table.
     * @param e the <code>event</code> supplied to the function.
     */
    void tableOffHome(TableEvent e);
    
    /**
     * Moved after the end of the table.
     * @param e the <code>event</code> supplied to the function.
     */
    void tableOffEnd(TableEvent e);
}
