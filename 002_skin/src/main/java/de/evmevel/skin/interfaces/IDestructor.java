/*
 * Declares one method, with no arguments and no result, for implementers to provide.
 */
package de.evmevel.skin.interfaces;

public interface IDestructor {

	void destructor();
}
