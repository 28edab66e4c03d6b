package de.evmevel.skin.client.admin;

import de.evmevel.skin.client.admin.helper.Error;
import de.evmevel.skin.client.exceptions.ScException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * The class <code>MethodAdmin</code> invokes methods on Java objects by reflection.
 */
public class MethodAdmin {

    private static Logger logger=Logger.getLogger(MethodAdmin.class.getName());
    
    /**
     * Invokes a method by reflection on the given object. The invocation
     * will call a method with the given name using the given parameter
     * classes on the given object passing the given parameter values.
     *
     * @param   obj The object on which the method is called.
     * @param   methodName The name of the method to be called.
     * @param   paramClasses The classes of the parameters of the method.
     *          This is needed to identify the method uniquely in the case
     *          of method overloading.
     * @param   paramValues The values passed to the method. The number must
     *          match the number of classes in paramClasses.
     * @throws  ScException         Describes the error occured.
     * @return  An object representing the return value of the invocation (or
     *          null if return type 'void').
     */
    public static Object invoke(Object obj, String methodName, 
                                Class[] paramClasses, Object[] paramValues) throws ScException {
        try {
            // getMethod finds only public methods, including inherited ones, and needs exact
            // parameter classes.
            Method method = obj.getClass().getMethod(methodName, paramClasses);
            return method.invoke(obj, paramValues);
        } catch (InvocationTargetException e) {
            throw new ScException(e.getCause(),
                                    Error.INVOCATION_TARGET_EXCEPTION);    
		} catch (NoSuchMethodException nsme) {
		    logger.severe("No such method: "+nsme.getMessage());
			throw new ScException(nsme, Error.JAVA_METHOD_NOT_FOUND);    
        } catch (Exception e) {
			System.err.println("Error while invoking: "+getMethodDescription(obj.getClass(),
			                                                                 methodName, 
			                                                                 paramClasses));
			// Prints the runtime class of each argument to make type mismatches visible;
			// paramValues must not be null here.
			for (int i=0; i<paramValues.length; i++) {
				System.err.println("   Param "+i+": "+(paramValues[i] == null ? "null"
				                                                          : paramValues[i].getClass().getName()));
			}
			e.printStackTrace();
            throw new ScException(e, Error.JAVA_METHOD_NOT_FOUND);
        }
    }

    /**
     * Write a description of the method invoked.
     */
    private static String getMethodDescription(Class  clazz,
									           String methodName,
									           Class[] paramTypes) {
		StringBuffer text = new StringBuffer();
		text.append(clazz.getName());
		text.append('.');
		text.append(methodName);
		text.append('(');
		for (int i=0; i<paramTypes.length; i++) {
			text.append(paramTypes[i].getName());
			// Separator only between entries, so a parameterless method prints as name().
			if (i < paramTypes.length-1)
			    text.append(", ");
		}
		text.append(')');
		return text.toString();
    }
}
