/*
 * Checked exception carrying the OBJECT_NOT_FOUND error code and no message.
 */
package de.evmevel.skin.client.exceptions;

public class ObjectNotFoundException extends ScException {

	public ObjectNotFoundException() {
		super(de.evmevel.skin.client.admin.helper.Error.OBJECT_NOT_FOUND);
	}

}
