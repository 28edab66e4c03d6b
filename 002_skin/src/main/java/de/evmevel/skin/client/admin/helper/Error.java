package de.evmevel.skin.client.admin.helper;

import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.client.exceptions.ScException;

import java.util.logging.Level;

/**
 * Administration errors.<p>
 */
public class Error {

   /**
    * Fixed set of instances; callers compare them by identity (==), as getLogLevel does, so no
    * other instances can be made.
    */
   public static final Error UNKNOWN_COMMAND = new Error("Unknown command.");
   public static final Error OBJECT_ALREADY_EXISTS = new Error("Object already exists.");
   public static final Error UNKNOWN_TYPE = new Error("Unknown type.");
   public static final Error JAVA_CLASS_NOT_FOUND = new Error("Java class not found. Please check your config xml file(s).");
   public static final Error CANNOT_CREATE_INSTANCE = new Error("Can't create instance.");
   public static final Error MANDATORY_FIELD_HAS_NO_VALUE = new Error("Mandatory field has no value.");
   public static final Error TYPE_MISMATCH = new Error("Type mismatch.");
   public static final Error OBJECT_NOT_FOUND = new Error("Object not found.");
   public static final Error UNKNOWN_FIELD_ID = new Error("Unknown field id.");
   public static final Error JAVA_FIELD_NOT_FOUND = new Error("Java field not found. Please check your config xml file(s)");
   public static final Error FIELD_IS_READ_ONLY = new Error("Field is read only.");
   public static final Error CANNOT_SET_FIELD_VALUE = new Error("Can't set field value.");
   public static final Error UNKNOWN_METHOD_ID = new Error("Unknown method id.");
   public static final Error JAVA_METHOD_NOT_FOUND = new Error("Java method not found. Please check your config xml file(s)");
   public static final Error INCORRECT_PARAMETER_NUMBER = new Error("Incorrect parameter number.");
   public static final Error INVOCATION_TARGET_EXCEPTION = new Error("Invocation target exception.");
   public static final Error UNKNOWN_EVENT_ID = new Error("Unknown event id.");
   public static final Error CANNOT_SUBSCRIBE_EVENT = new Error("Can't (un)subscribe event.");
   public static final Error SYNC_ERROR = new Error("Sync error.");

   /** Description */
   private String message;

   /**
    * Creates a new error object.<p>
    * @param message Description
    */
   private Error(String message) {
      this.message = message;
   }

   /**
    * Returns a detailed error message.<p>
    * @param t Throwable or null
    * @param command Command (' ' for none)
    * @param className Name of class or null
    * @param objName Name of object or null
    * @param type 1: field, 2: method, 3: event, other: no subject
    * @param subject name of subject
    * @return Message text
    */
   public String getMessage(Throwable t,
                            char command,
                            String className,
                            String objName,
                            byte type,
                            String subject) {
      StringBuffer sb = new StringBuffer();
      sb.append("---").append("\n");
      sb.append(message).append("\n");
      // A blank char means "no command" and leaves the Command line out.
      if (command != ' ') {
         sb.append("    Command: ").append(command).append("\n");
      }
      if (className != null) {
         sb.append("      Class: ").append(className).append("\n");
      }
      if (objName != null) {
         sb.append("     Object: ").append(objName).append("\n");
      }

      // Any type other than 1, 2 or 3 adds no subject line, and subject is then ignored.
      switch (type) {
         case 1:
            sb.append("      Field: ").append(subject).append("\n");
            break;
         case 2:
            sb.append("     Method: ").append(subject).append("\n");
            break;
         case 3:
            sb.append("      Event: ").append(subject).append("\n");
            break;
      }

      if (t != null) {
         String msg = t.getMessage();
         if (msg != null) {
            sb.append("    Message: ").append(msg).append("\n");
         }
         Throwable cause = t.getCause();
         // The stack trace is printed only for a cause that is not an ScException; those are left
         // out of the trace here.
         if (cause != null && !(cause instanceof ScException)) {
            sb.append(" Stacktrace:\n");
            sb.append(Helper.stackTraceToString(cause));
         }
      }

      sb.append("---").append("\n");
      return sb.toString();
   }

   /**
    * @return Level depending on error type.
    */
   public Level getLogLevel() {
      // Delegates to the static version, so both paths give the same mapping.
      return Error.getLogLevel(this);
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   public String toString() {
      return message;
   }

   /**
    * Returns the message of an error instance.<p>
    * Note: a null error means "ok".
    * @param error Error instance
    * @return Error description or "ok"
    */
   public static String getMessage(Error error) {
      // Null stands for success here, so callers can pass the result of an operation straight in.
      return error == null ? "ok" : error.message;
   }

   /**
    * Returns the log level depending on the error type.
    * @param error Error instance
    * @return Log level
    */
   public static Level getLogLevel(Error error) {
      // Null (success) logs at INFO; unknown field or method ids are only warnings; every other
      // error is SEVERE.
      return error == null
             ? Level.INFO
             : (error == UNKNOWN_FIELD_ID || error == UNKNOWN_METHOD_ID)
                ? Level.WARNING
                : Level.SEVERE;
   }
}
