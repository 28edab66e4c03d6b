package de.evmevel.skin.client.admin.helper;

import de.evmevel.skin.client.admin.MethodModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Administrative methods.<p>
 */
public class AdminHelper {

   /** Name of get method.<p> */
   public static final String METHOD_PREFIX_GET = "get";

   /** Name of is method.<p> */
   public static final String METHOD_PREFIX_IS = "is";

   /** Name of set method.<p> */
   public static final String METHOD_PREFIX_SET = "set";

   /** Empty parameter type list.<p> */
   public static final Class[] NO_CLASS_PARAMS = {};

   /** Empty parameters.<p> */
   public static final Object[] NO_OBJ_PARAMS = {};

   /** Event suffix.<p> */
   private static final String EVENT = "Event";

   /**
    * Returns the short name of an event class.<p>
    * The short name is the name without the leading package path and the event suffix.
    * 
    * @param className Class name incl. package.
    * @return java.awt.event.ActionEvent -> Action
    */
   public static String getShortEventClassName(String className) {
      // Takes the text between the last '.' and the last "Event", e.g.
      // "java.awt.event.ActionEvent" gives "Action". A name without "Event" makes the end index -1
      // and throws StringIndexOutOfBoundsException.
      return className.substring(className.lastIndexOf('.') + 1,
                                 className.lastIndexOf(EVENT));
   }

   /**
    * Returns the name of a method.<p>
    * 
    * @param methodPrefix e.g. METHOD_PREFIX_IS ("is")
    * @param fieldName Name of field
    * @return e.g. "isGrouped"
    */
   public static String buildMethodName(String methodPrefix, String fieldName) {
      // The field name must not be empty: charAt(0) throws on "". Example: prefix "is" and
      // "grouped" give "isGrouped".
      StringBuffer sb = new StringBuffer(fieldName);
      sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
      sb.insert(0, methodPrefix);
      return sb.toString();
   }

   /**
    * Returns the value of a field.<p>
    * The prefix determines the read method ("get" or "is").
    * 
    * @param obj
    * @param name name of field
    * @param methodPrefix e.g. METHOD_PREFIX_IS ("is")
    * @return Value of field
    * @throws SecurityException
    * @throws NoSuchMethodException
    * @throws IllegalArgumentException
    * @throws IllegalAccessException
    * @throws InvocationTargetException
    */
   private static Object getFieldValue(Object obj, String name,
                                       String methodPrefix)
                                throws SecurityException,
                                       NoSuchMethodException,
                                       IllegalArgumentException,
                                       IllegalAccessException,
                                       InvocationTargetException {
      String methodName = buildMethodName(methodPrefix, name);
      // getMethod finds only public methods, inherited ones included, with no parameters; anything
      // else throws NoSuchMethodException.
      return obj.getClass().getMethod(methodName,NO_CLASS_PARAMS).invoke(obj,NO_OBJ_PARAMS);
   }

   /**
    * Returns the value of a field.<p>
    * 
    * @param obj
    * @param name name of field
    * @param boolField Is it a boolean field?
    * @return Value of field
    * @throws NoSuchMethodException See getFieldValue(Object,String,String)
    * @throws SecurityException
    * @throws InvocationTargetException
    * @throws IllegalAccessException
    * @throws IllegalArgumentException
    */
   public static Object getFieldValue(Object obj,
                                      String name,
                                      boolean boolField)
                               throws SecurityException,
                                      NoSuchMethodException,
                                      IllegalArgumentException,
                                      IllegalAccessException,
                                      InvocationTargetException {
      // Boolean fields are read through "is" accessors, all others through "get".
      return getFieldValue(obj,name,boolField ? METHOD_PREFIX_IS : METHOD_PREFIX_GET);
   }

   /**
    * Returns the value of a field.<p>
    * 
    * @param obj
    * @param name name of field
    * @param readType  1: "get"-method,
    *  2: "is"-method or 3: public field
    * @return Value of field
    * @throws IllegalArgumentException Unknown read type (other than 1, 2 or 3).
    * @throws NoSuchFieldException See java.lang.Class.getField(String)
    * @throws NoSuchMethodException See getFieldValue(Object,String,String)
    * @throws SecurityException
    * @throws InvocationTargetException
    * @throws IllegalAccessException See java.lang.reflect.Field.get(Object)
    * @throws IllegalArgumentException See java.lang.reflect.Field.get(Object)
    */
   public static Object getFieldValue(Object obj,
                                      String name,
                                      byte readType)
                               throws SecurityException,
                                      NoSuchMethodException,
                                      IllegalArgumentException,
                                      IllegalAccessException,
                                      InvocationTargetException,
                                      NoSuchFieldException {
      // Read types 1 and 2 go through accessor methods; 3 reads a public field directly; any other
      // value is rejected.
      switch (readType) {
         case 1:
            return getFieldValue(obj,name,METHOD_PREFIX_GET);
         case 2:
            return getFieldValue(obj,name,METHOD_PREFIX_IS);
         case 3:
            // getField, like getMethod, sees only public members, so type 3 needs a public field.
            return obj.getClass().getField(name).get(obj);
         default:
            throw new IllegalArgumentException("readType");
      }
   }

   /**
    * Sets a field value.<p>
    * 
    * @param obj
    * @param name name of field
    * @param classType Class of field value.
    * @param value new value
    * @throws IllegalArgumentException
    * @throws InvocationTargetException
    * @throws Exception See java.lang.Class.getMethod() and java.lang.reflect.Method.invoke().
    */
   public static void setFieldValue(Object obj,
                                    String name,
                                    Class classType,
                                    Object value) throws Exception {
      // The setter is looked up with exactly classType as its parameter type, so a primitive field
      // needs the primitive class (e.g. int.class), not its wrapper.
      String methodName = buildMethodName(METHOD_PREFIX_SET,name);
      Class[] classes = new Class[] { classType };
      try {
         Method method = obj.getClass().getMethod(methodName,classes);
         // A primitive setter gets the value unboxed by invoke; a null or wrongly typed value
         // throws IllegalArgumentException.
         method.invoke(obj,new Object[]{value});
      } catch (IllegalArgumentException iae) {
         throw iae;
      } catch (InvocationTargetException ite) {
         throw ite;
      } catch (Exception e) {
         throw e;
      }
   }

   /**
    * Returns a method object.<p>
    * The class of the return value is MethodModel.
    * 
    * @param obj
    * @param name name of method
    * @param paramTypes List of parameter types
    * @return Method object
    * @throws SecurityException
    * @throws NoSuchMethodException
    * @throws IllegalArgumentException
    * @throws IllegalAccessException
    * @throws InvocationTargetException
    */
   public static MethodModel findMethodByPathAndParamTypes(Object obj,
                                                                        String name,
                                                                        Class[] paramTypes)
                                                                 throws SecurityException,
                                                                        NoSuchMethodException,
                                                                        IllegalArgumentException,
                                                                        IllegalAccessException,
                                                                        InvocationTargetException {
      Class claxx = obj.getClass();
      // A dotted name is a path: each segment before the last dot names a public getter with no
      // parameters, called to reach the object that owns the final method. Example: "a.b.m" calls
      // getMethod("a"), then "b" on its result, then looks up "m".
      int ndx = name.indexOf('.');
      if (ndx > -1) {

         Method method =
            claxx.getMethod(name.substring(0, ndx), NO_CLASS_PARAMS);
         // A null intermediate object ends the walk with a null result rather than an exception,
         // so callers must handle null.
         Object subobj = method.invoke(obj, NO_OBJ_PARAMS);
         return subobj != null
                   ? findMethodByPathAndParamTypes(subobj, name.substring(ndx + 1),
                                                   paramTypes)
                   : null;
      }

      // Only the last segment is matched against paramTypes.
      return new MethodModel(obj,claxx.getMethod(name, paramTypes));
   }

   /**
    * Empty constructor.<p>
    */
   public AdminHelper() {
      // empty
   }
}
