package de.evmevel.skin.components.event;

/**
 * Event Listener supplied by the skin core.
 *
 */
public interface IValueChangedListener extends java.util.EventListener {
    /**
     * Supplies an event that the value of a field has been changed.
     * @param e the <code>event</code> supplied to the function.
     */
    void valueChanged(ValueChangedEvent e);
}
