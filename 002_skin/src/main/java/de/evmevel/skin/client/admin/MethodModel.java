package de.evmevel.skin.client.admin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Encapsulates the information to call a method of a Java object through reflection.
 */
public class MethodModel {

    /**
     * Receiver of every invocation; for a static method it is ignored by reflection.
     */
    private Object owner;
    
    private Method method;
    
    
    /**
     * Create a new method model for a Java object.
     * 
     * @param owner The Java object on which this method should be
     *              invoked
     * @param method The method as a reference of class Method defined
     *               by the reflection Java mechanism
     */
    public MethodModel(Object owner, Method method) {
        this.owner = owner;
        this.method = method;
    }

    /**
     * Calls the method of this object with the given parameters.
     * 
     * @param   params The parameters passed to this method
     * @return  The return value of the method call
     */
    public Object invokeMethod(Object[] params) throws IllegalArgumentException, 
                                                IllegalAccessException, 
                                                InvocationTargetException {
        // Returns null for void methods; the params count must match the parameter list.
        return method.invoke(owner, params);
    }
}
