package de.evmevel.skin.client.admin;

import de.evmevel.skin.client.admin.helper.AdminHelper;
import de.evmevel.skin.client.admin.helper.Error;
import de.evmevel.skin.client.config.ConfigModel;
import de.evmevel.skin.client.config.FieldConfig;
import de.evmevel.skin.client.config.TypeReference;
import de.evmevel.skin.client.exceptions.ScException;

import java.lang.reflect.InvocationTargetException;

/**
 * The class <code>FieldAdmin</code> encapsulates the access to object fields.
 * Gets from and puts to the fields using the reflection functionality.
 */
public class FieldAdmin {

	private ObjectAdmin objectAdmin;
    
	private ConfigModel cfgModel;
    
	private ClassLoader classLoader;

    
	/**
	 * Create a new instance of the Field Administrator for the given ConfigModel.
	 * @param objectAdmin	The corresponding object administrator
	 * @param cfg			The ConfigModel for mapping the UI fields to Java attributes
	 * @param classLoader	The ClassLoader to be used within this Field Administrator
	 */
	public FieldAdmin(ObjectAdmin objectAdmin, ConfigModel cfg, ClassLoader classLoader) {
		this.objectAdmin=objectAdmin;
		this.cfgModel=cfg;
        this.classLoader=classLoader;
	}



	/**
	 * Returns the field value of a Java class as a string for the UI.
	 * 
	 * @param objectModel	The model encapsulating the Java class to be accessed
	 * @param fieldCfg		The configuration for mapping the UI field to Java attributes 
	 * @return				The field value converted to a string by the field's type reference
	 * @throws ScException	In case of some Java reflection errors
	 */
	public String getFieldValue(ObjectModel objectModel, FieldConfig fieldCfg) throws ScException {
		// A missing config is reported as an unknown field id rather than a null pointer.
		if (fieldCfg == null)
			throw new ScException(Error.UNKNOWN_FIELD_ID);
		TypeReference typeRe    = fieldCfg.getTypeReference();
		String        fieldName = fieldCfg.getName();
		Object        obj       = objectModel.getObject();

        // A configured read accessor takes precedence over direct field access.
        String readAccessMethod = fieldCfg.getReadAccess();
		Object fieldValue = null;
        try {
            if (readAccessMethod != null) {
                fieldValue = readValue(obj, readAccessMethod);
            } else {
                fieldValue=AdminHelper.getFieldValue(obj, fieldName, typeRe.isSimpleBooleanType());
            }
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new ScException(e.getCause(), Error.INVOCATION_TARGET_EXCEPTION);    
		} catch (NoSuchMethodException nsfe) {
			throw new ScException(nsfe, Error.JAVA_METHOD_NOT_FOUND);
		} catch (Exception e) {
			throw new ScException(e, Error.JAVA_METHOD_NOT_FOUND);
		}
		
		// A null value from readValue is passed through to the converter unchanged.
		return typeRe.valueToString(cfgModel, objectAdmin, fieldValue);
	}


    /**
     * Static variant that skips the string conversion and leaves reflection exceptions unwrapped.
     */
    public static Object getFieldValue(FieldConfig fieldCfg, Object obj) throws Exception {
        String readAccessMethod=fieldCfg.getReadAccess();
        if (readAccessMethod==null) {
            String fieldName=fieldCfg.getName();
            TypeReference typeRe=fieldCfg.getTypeReference();
            return AdminHelper.getFieldValue(obj, fieldName, typeRe.isSimpleBooleanType()); 
        } else {
            return readValue(obj, readAccessMethod);
        }
    }
    
	/**
	 * Sets the given field to a certain value.
	 * @param obj       The Java object in which a field is to be set.
	 * @param fieldCfg  The configuration of that field.
	 * @param value     The value to be set to the field.
	 * @throws ScException	In case of some Java reflection errors
	 */
	public void setField(Object obj, FieldConfig fieldCfg, Object value) throws ScException {
		TypeReference typeRef  = fieldCfg.getTypeReference();
		String        fieldName= fieldCfg.getName();

		String writeAccessMethod=fieldCfg.getWriteAccess();
		try {
			// The parameter type comes from the type reference and must match the setter's
			// signature exactly.
			Class clazz=typeRef.getClazz(cfgModel, classLoader);
			// A configured write accessor takes precedence over direct field assignment.
			if (writeAccessMethod!=null) {
				writeValue(obj, writeAccessMethod, clazz, value);
			} else {
				AdminHelper.setFieldValue(obj, fieldName, clazz, value);
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new ScException(e.getCause(), Error.INVOCATION_TARGET_EXCEPTION);    
		} catch (Exception e) {
            throw new ScException(e, Error.JAVA_FIELD_NOT_FOUND);    
        }
	}


    /**
     * Calls a no-argument accessor found by method path; returns null when no method matches.
     */
    private static Object readValue(Object receiver, String methodPath) throws SecurityException, 
                                                    NoSuchMethodException, IllegalArgumentException,
                                                    IllegalAccessException, InvocationTargetException {
        MethodModel meth = AdminHelper.findMethodByPathAndParamTypes(receiver, methodPath, 
                                                               AdminHelper.NO_CLASS_PARAMS); 
        if (meth == null)
            return null;

        return meth.invokeMethod(AdminHelper.NO_OBJ_PARAMS);
    }


    /**
     * Finds a one-argument setter of the given type by path and invokes it with value.
     */
    private static void writeValue(Object receiver, String methodPath, Class clazz, 
                                   Object value) throws SecurityException, NoSuchMethodException, 
                                   IllegalArgumentException, IllegalAccessException, 
                                   InvocationTargetException {
        Class[] paramsTypes = new Class[] {clazz};
        MethodModel meth = AdminHelper.findMethodByPathAndParamTypes(receiver, methodPath,
                                                               paramsTypes);
        Object[] params = new Object[] {value};
        // meth is used without a null check, unlike readValue.
        meth.invokeMethod(params);
    }
}
