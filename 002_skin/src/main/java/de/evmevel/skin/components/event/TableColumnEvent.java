package de.evmevel.skin.components.event;

import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;

import java.util.EventObject;

/**
 * Event, called on row changed or entering or leaving the column.
 *
 */
public class TableColumnEvent extends EventObject {
    private String rowID;
    private String inputValue;
    /**
     * Left at zero by the constructors that do not take a state.
     */
    private int state;
    
    /**
     * Event, fired on a cell change.
     * @param source - The <code>PBrowseColumn</code> object firing the event.
     * @param rowID - <code>PBrowseColumn</code> row ID.
     * @param inputValue - Value in the cell that changed.
     */
    public TableColumnEvent(PBrowseColumn source, String rowID, String inputValue) {
        // State stays zero with this constructor.
        super(source);
        this.rowID = rowID;
        this.inputValue = inputValue;
    }

    /**
     * Event, fired on a column change.
     * @param source - The <code>PBrowseColumn</code> object firing the event.
     * @param state - State of the column.
     */
    public TableColumnEvent(PBrowseColumn source, int state) {
        // Row ID and input value stay null with this constructor.
        super(source);
        this.state = state;
    }

    /**
     * Event without row ID, input value or state.
     * @param source - The <code>PBrowseColumn</code> object firing the event.
     */
    public TableColumnEvent(PBrowseColumn source) {
        super(source);
    }
    
    /**
     * Returns column row id.
     * @return column row id.
     */
    public String getRowID() {
        return rowID;
    }
    
    /**
     * Returns input value.
     * @return column input value.
     */
    public String getInputValue() {
        return inputValue;
    }
    
    /**
     * Returns column state.
     * @return column state.
     */
    public int getState() {
        return state;
    }
}
