/*
 * Declares a callback that receives an event's type string together with the event object.
 */
package de.evmevel.skin.interfaces;

import java.util.EventObject;

public interface IEventHandler {

	void handle(String type, EventObject almaEvent);
}
