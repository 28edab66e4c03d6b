package de.evmevel.skin.components.event;

/**
 * Event listener for passing window events, such as a resize,
 * to the <code>IEventHandler</code>.
 *
 */
public interface IPWindowListener extends java.util.EventListener {
    /**
     * Window has been resized.
     * @param e the <code>event</code> supplied to the function.
     */
    void windowResized(PWindowEvent e);
}
