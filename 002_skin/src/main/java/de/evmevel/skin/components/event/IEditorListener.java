package de.evmevel.skin.components.event;

/**
 * Event listener for the <code>XTextPane</code> does only send
 * events to the skin core. Does not contains any implementation
 * functionalities.
 *
 */
public interface IEditorListener extends java.util.EventListener {
    /**
     * Caret has been moved.
     * @param e the <code>event</code> supplied to the function.
     */
    void caretMoved(EditorEvent e);
    
    /**
     * Undo / redo has been performed.
     * @param e the <code>event</code> supplied to the function.
     */
    void undoRedoChanged(EditorEvent e);
}
