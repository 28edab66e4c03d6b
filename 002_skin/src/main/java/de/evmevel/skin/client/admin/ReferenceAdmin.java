/*
 * When an object is removed, walks its registered ObjectReferences and nulls each referencing
 * field through the shared FieldAdmin. A failure on one reference is printed and logged as SEVERE,
 * and the loop goes on to the next reference.
 */
package de.evmevel.skin.client.admin;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReferenceAdmin {
	private static Logger logger = Logger.getLogger(ReferenceAdmin.class.getName());

	//**************************FIELDS*****************************//
	private FieldAdmin fieldAdmin;
	
	//**************************METHODS*****************************//
	public ReferenceAdmin(FieldAdmin fieldAdmin) {
		this.fieldAdmin = fieldAdmin;
	}

	public void removeObject(ObjectModel objModel) {
		Iterator it = objModel.getReferences();

		while(it.hasNext()) {
			ObjectReference objRef = (ObjectReference)it.next();
			try {
				objRef.updateField(fieldAdmin, null);
			} catch (Exception e) {
				e.printStackTrace();
				logger.log(Level.SEVERE,"Unexpected error: ",e);
			}
		}
	}
}
