package de.evmevel.skin.components.event;

import java.util.EventObject;

import javax.swing.JTable;

/**
 * Event supplied by the table.
 *
 */
public class TableEvent extends EventObject {
    private String rowID;
    /**
     * Stays null unless the three argument constructor is used.
     */
    private String addidionalParam;

    /**
     * Event without a row identifier.
     * @param source the <code>Table</code> supplying the event.
     */
    public TableEvent(JTable source) {
        // Row ID and additional parameter are both null.
        this(source, null);
    }

    /**
     * Event with a single argument.
     * @param source the <code>Table</code> supplying the event.
     * @param rowID row identifier.
     */
    public TableEvent(JTable source, String rowID) {
        this(source, rowID, null);
    }

    /**
     * Event with a row identifier and an additional parameter.
     * @param source the <code>Table</code> supplying the event.
     * @param rowID row identifier.
     * @param additionalParam - additional parameter.
     */
    public TableEvent(JTable source, String rowID, String additionalParam) {
        super(source);
        this.rowID = rowID;
        this.addidionalParam = additionalParam;
    }
    
    /**
     * Return the row ID.
     * @return row ID string.
     */
    public String getRowID() {
        return this.rowID;
    }
    
    /**
     * Supplies the additional parameter.
     * @return the additional parameter.
     */
    public String getAdditionalParam() {
        return this.addidionalParam;
    }
}
