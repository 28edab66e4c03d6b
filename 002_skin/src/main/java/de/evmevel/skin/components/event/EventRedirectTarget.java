package de.evmevel.skin.components.event;

import java.awt.AWTEvent;

/**
 * Target of redirected events, typically only key events.
 *
 */
public interface EventRedirectTarget {
    /**
     * Process a re-directed event.
     *
     * @param event - the event object.
     */
    void processRedirectedEvent(AWTEvent event);
}
