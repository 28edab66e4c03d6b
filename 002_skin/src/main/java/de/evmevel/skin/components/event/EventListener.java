/*
 * Adapts many listener interfaces to one IEventHandler: each callback forwards its event object
 * unchanged, paired with a fixed name string for its kind. The only shared state is the handler
 * field. setEventHandler must be called before any control fires, because every callback uses the
 * field without a null check. Replacing the handler redirects all later events at once.
 */
package de.evmevel.skin.components.event;

import de.evmevel.skin.interfaces.IEventHandler;
import de.evmevel.skin.interfaces.IEventListener;

/**
 * An event listener for the old JAVA-based controls.
 */
public class EventListener implements IEventListener, ITableListener, ITableColumnListener, IEditorListener, IValueChangedListener, IPWindowListener, IDnDListener, IMutableListener {
    /**
     * Public name strings passed as the first argument to IEventHandler.handle. A handler compares
     * against these constants to tell which callback fired.
     */
    public static final String COLUMN_ENTRY = "columnEntry";
    public static final String COLUMN_LEAVE = "columnLeave";
    public static final String WIDTH_CHANGED = "widthChanged";
    public static final String CELL_CHANGED = "cellChanged";
    public static final String START_SEARCH = "startSearch";
    public static final String END_SEARCH = "endSearch";
    public static final String NEXT_COLUMN_CHANGED = "nextColumnChanged";
    public static final String START_COLUMN_MOVE = "startColumnMove";
    public static final String END_COLUMN_MOVE = "endColumnMove";
    public static final String END_COLUMN_RESIZE = "endColumnResize";
    
    public static final String ROW_ENTRY = "rowEntry";
    public static final String ROW_LEAVE = "rowLeave";
    public static final String TABLE_ENTRY = "tableEntry";
    public static final String TABLE_LEAVE = "tableLeave";
    public static final String TABLE_OFF_HOME = "tableOffHome";
    public static final String TABLE_OFF_END = "tableOffEnd";
    
    public static final String CARET_MOVED = "caretMoved";
    public static final String UNDO_REDO_CHANGED = "undoRedoChanged";
    
    /**
     * Unlike the other names, this one carries a dotted prefix. A handler matching on plain
     * callback names must use this constant.
     */
    public static final String P_VALUE_CHANGED = "PWidgets.valueChanged";
    
    public static final String WINDOW_RESIZED = "windowResized";
    
    public static final String MUTABLE_EVENT = "mutableEvent";

    /**
     * The drag-and-drop names are private, so outside code cannot refer to them by constant and
     * must match the literal strings.
     */
    private static final String DRAG_NOTIFY = "dragNotify";
    private static final String DROP_NOTIFY = "dropNotify";
    private static final String DRAG_OVER = "dragOver";

    /**
     * Single target for every callback. It stays null until setEventHandler runs, and any callback
     * fired before then throws NullPointerException.
     */
    private IEventHandler eventHandler;
    
    /**
     * Call this before registering the listener with controls. Calling it again replaces the
     * target for all later events.
     */
    public void setEventHandler(IEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
    
    /**
     * For example, columnEntry sends COLUMN_ENTRY with the TableColumnEvent it received. Every
     * callback below follows the same pattern.
     */
    public void columnEntry(TableColumnEvent e) {
        eventHandler.handle(COLUMN_ENTRY, e);
    }
    
    public void columnLeave(TableColumnEvent e) {
        eventHandler.handle(COLUMN_LEAVE, e);
    }
    
    public void rowEntry(TableEvent e) {
        eventHandler.handle(ROW_ENTRY, e);
    }
    
    public void rowLeave(TableEvent e) {
        eventHandler.handle(ROW_LEAVE, e);
    }
    
    public void tableEntry(TableEvent e) {
        eventHandler.handle(TABLE_ENTRY, e);
    }
    
    public void tableLeave(TableEvent e) {
        eventHandler.handle(TABLE_LEAVE, e);
    }
    
    public void tableOffHome(TableEvent e) {
        eventHandler.handle(TABLE_OFF_HOME, e);
    }
    
    public void tableOffEnd(TableEvent e) {
        eventHandler.handle(TABLE_OFF_END, e);
    }
    
    public void cellChanged(TableColumnEvent e) {
        eventHandler.handle(CELL_CHANGED, e);
    }
    
    public void startSearch(TableColumnEvent e) {
        eventHandler.handle(START_SEARCH, e);
    }
    
    public void endSearch(TableColumnEvent e) {
        eventHandler.handle(END_SEARCH, e);
    }
    
    public void widthChanged(TableColumnEvent e) {
        eventHandler.handle(WIDTH_CHANGED, e);
    }
    
    public void nextColumnChanged(TableColumnEvent e) {
        eventHandler.handle(NEXT_COLUMN_CHANGED, e);
    }
    
    public void startColumnMove(TableColumnEvent e) {
        eventHandler.handle(START_COLUMN_MOVE, e);
    }
    
    public void endColumnMove(TableColumnEvent e) {
        eventHandler.handle(END_COLUMN_MOVE, e);
    }
    
    public void endColumnResize(TableColumnEvent e) {
        eventHandler.handle(END_COLUMN_RESIZE, e);
    }
    
    /**
     * Both editor callbacks deliver an EditorEvent, so the name is the only thing telling the
     * handler whether the caret moved or the undo state changed.
     */
    public void caretMoved(EditorEvent e) {
        eventHandler.handle(CARET_MOVED, e);
    }
    
    public void undoRedoChanged(EditorEvent e) {
        eventHandler.handle(UNDO_REDO_CHANGED, e);
    }
    
    public void valueChanged(ValueChangedEvent e) {
        eventHandler.handle(P_VALUE_CHANGED, e);
    }
    
    public void windowResized(PWindowEvent e) {
        eventHandler.handle(WINDOW_RESIZED, e);
    }
    
    /**
     * dragNotify, dropNotify and dragOver all pass a DnDEvent, so the name string is what
     * separates them.
     */
    public void dragNotify(DnDEvent e) {
        eventHandler.handle(DRAG_NOTIFY, e);
    }
    
    public void dropNotify(DnDEvent e) {
        eventHandler.handle(DROP_NOTIFY, e);
    }
    
    public void dragOver(DnDEvent e) {
        eventHandler.handle(DRAG_OVER, e);
    }
    
    /**
     * MutableEvent carries its own event name, yet it is forwarded under the fixed MUTABLE_EVENT
     * name. The handler must read getEventName for the inner one.
     */
    public void mutableEvent(MutableEvent e) {
        eventHandler.handle(MUTABLE_EVENT, e);
    }
}
