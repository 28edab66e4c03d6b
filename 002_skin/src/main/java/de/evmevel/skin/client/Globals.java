/*
 * Holds client-wide string constants: the starter jar file name, the fully qualified class name of
 * the default event listener, markers for unknown and error values, and logger names. Only the
 * listener name is computed, read from its class when this class initializes.
 */
package de.evmevel.skin.client;

import de.evmevel.skin.client.event.DefaultEventListener;

public class Globals {

   // name of the jar file
   public static final String JAR_FILE_NAME = "scstarter.jar";

   // the default event listener
   public static final String DEFAULT_EVENT_LISTENER = DefaultEventListener.class.getName();

   /**
    * Marker for unknown values.
    */
   public static final String UNKNOWN_VALUE = "\\?";

   /**
    * Marker for error values.
    */
   public static final String ERROR = "\\?";


   // Logger names
   public static final String LOGGER_ENGINE       = "de.evmevel.skin.client.engine";

   /**
    * Logger names for metrics: response time, execution time, and counts of waiting commands,
    * waiting events and objects.
    */
   public static final String LOGGER_RESP_TIME    = "de.evmevel.skin.client.responseTime";
   public static final String LOGGER_EXEC_TIME    = "de.evmevel.skin.client.executionTime";
   public static final String LOGGER_WAIT_CMDS    = "de.evmevel.skin.client.numOfWaitingCommands";
   public static final String LOGGER_WAIT_EVTS    = "de.evmevel.skin.client.numOfWaitingEvents";
   public static final String LOGGER_OBJECTS      = "de.evmevel.skin.client.numOfObjects";

   public static final String LOGGER_MESSAGES     = "de.evmevel.skin.client.messages";
   public static final String LOGGER_COMMANDS     = "de.evmevel.skin.client.commands";
}
