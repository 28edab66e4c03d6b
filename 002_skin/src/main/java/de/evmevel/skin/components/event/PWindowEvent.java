package de.evmevel.skin.components.event;

import de.evmevel.skin.components.window.IWindow;

import java.util.EventObject;

/**
 * Window event, resizing the top frame.
 *
 */
public class PWindowEvent extends EventObject {
    /**
     * Carries only the source window; the listener must query it for the new size.
     */
    public PWindowEvent(IWindow source) {
        super(source);
    }
}
