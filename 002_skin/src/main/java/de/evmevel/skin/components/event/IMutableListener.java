package de.evmevel.skin.components.event;

/**
 * The equivalent to the <code>IEventHandler</code>,
 * extra compatible with JAVA event handling.
 *
 */
public interface IMutableListener extends java.util.EventListener {
    /**
     * The only event provided.
     * @param e the <code>event</code> supplied to the function.
     */
    void mutableEvent(MutableEvent e);
}
