/*
 * Points back at one owner object's field, described by a FieldConfig, so that updateField can
 * write a new value into it through FieldAdmin; setOwner retargets the reference to another owner.
 */
package de.evmevel.skin.client.admin;

import de.evmevel.skin.client.config.FieldConfig;

public class ObjectReference {
	private Object ownerObject;
	private FieldConfig fieldCfg;
	

	public ObjectReference(Object ownerObject,FieldConfig fieldCfg) {
		this.ownerObject = ownerObject;
		this.fieldCfg = fieldCfg;
	}

	public void setOwner(Object owner) {
		this.ownerObject = owner;
	}

	public void updateField(FieldAdmin fieldAdmin,Object objValue) throws Exception {
		fieldAdmin.setField(ownerObject,fieldCfg,objValue);
	}
	
	public String toString() {
		return "Object Reference -- fieldCfg: " +fieldCfg;
	}


}
