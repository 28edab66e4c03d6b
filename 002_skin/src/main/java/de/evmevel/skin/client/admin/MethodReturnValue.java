package de.evmevel.skin.client.admin;

/**
 * Plain holder for a method result: either a string for simple values or a class id with an object
 * model.
 */
public class MethodReturnValue {
    /**
     * If the return value is a simple value, it is the
     * string representation of it (for example 'primitive'
     * values like number or strings). Otherwise, the 
     * strValue is null.
     */
    public String strValue;

	/**
	 * If the return type is an known class type, the
	 * classId of that class is set into classID.
	 * If the returned object has been a new value, the
	 * objectModel is set with the new created object
	 */
	public String classID;

	
	/**
	 * If the return type of a method is a class, this
	 * class must be an instance of an ObjectModel, if
	 * the applications want to process the returned object.
	 */
	public ObjectModel objectModel;
}
