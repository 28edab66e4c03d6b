/*
 * Extends the standard event listener marker with a setter for attaching an event handler.
 */
package de.evmevel.skin.interfaces;

import java.util.EventListener;

public interface IEventListener extends EventListener {
	

    public void setEventHandler(IEventHandler almaEventHandler);
}
