package de.evmevel.skin.components.event;

/**
 * Events fired by a <code>PBrowseColumn</code>.
 */
public interface ITableColumnListener extends java.util.EventListener {
    /**
     * Entered a column.
     * @param e the <code>event</code> supplied to the function.
     */
    void columnEntry(TableColumnEvent e);
    
    /**
     * Leave a column.
     * @param e the <code>event</code> supplied to the function.
     */
    void columnLeave(TableColumnEvent e);
    
    /**
     * Started search in the column.
     * @param e the <code>event</code> supplied to the function.
     */
    void startSearch(TableColumnEvent e);
    
    /**
     * Ended search in the column.
     * @param e the <code>event</code> supplied to the function.
     */
    void endSearch(TableColumnEvent e);
    
    /**
     * The width of the column has been changed.
     * @param e the <code>event</code> supplied to the function.
     */
    void widthChanged(TableColumnEvent e);
    
    /**
     * The content of a cell in the column has been changed.
     * @param e the <code>event</code> supplied to the function.
     */
    void cellChanged(TableColumnEvent e);
    
    /**
     * The focus jumped to the next column.
     * @param e the <code>event</code> supplied to the function.
     */
    void nextColumnChanged(TableColumnEvent e);
    
    /**
     * The column is going to be moved to a different position.
     * @param e the <code>event</code> supplied to the function.
     */
    void startColumnMove(TableColumnEvent e);
    
    /**
     * The column has been moved to a different position.
     * @param e the <code>event</code> supplied to the function.
     */
    void endColumnMove(TableColumnEvent e);
    
    /**
     * The column has been resized.
     * @param e the <code>event</code> supplied to the function.
     */
    void endColumnResize(TableColumnEvent e);
}
