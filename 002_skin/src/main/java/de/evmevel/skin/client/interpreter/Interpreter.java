package de.evmevel.skin.client.interpreter;

import de.evmevel.skin.client.admin.MethodReturnValue;
import de.evmevel.skin.client.admin.ObjectAdmin;
import de.evmevel.skin.client.admin.helper.KeyValuePairList;
import de.evmevel.skin.client.comm.ICommCharacters;
import de.evmevel.skin.client.controller.ControllerModel;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interprets commands received from the controller's peer(s).
 * These interpreted commands will be executed by calling {@link #processCommand(String, StringBuffer)}.
 */
public class Interpreter implements ICommCharacters, ICommandCharacters {
	private static Logger logger = Logger.getLogger(Interpreter.class.getName());
	private MethodReturnValue methodReturnValue;
	private ControllerModel cntrModel;
	private ObjectAdmin objectAdmin;
	private String command;

	/**
	 * Constructor.
	 * 
	 * @param cntrModel The corresponding controller instance containing the model.
	 * @param objectAdmin Handles access to all objects to be controlled. 
	 */
	public Interpreter(ControllerModel cntrModel, ObjectAdmin objectAdmin) {
		this.cntrModel = cntrModel;
		this.objectAdmin = objectAdmin;
	}
	
	/**
	 * De-initializes this class to support a quick cleanup by garbage collection. No method call on an instance is
	 * allowed after a call to this methods.
	 * 
	 */
	public void dispose() {
		cntrModel = null;
		objectAdmin = null;
	}

	/**
	 * Processes commands sent from a peer.
	 * 
	 * @param command The command string.
	 * @param event Optional event response.
	 * @return <CODE>true</CODE>, if command was processed; otherwise <CODE>false</CODE>.
	 */
	public boolean processCommand(String command, StringBuffer event) {
		this.command = command;
		boolean processed = true;

		if (logger.isLoggable(Level.INFO))
			logger.info("PROCESS: " + command);
		// An empty command throws StringIndexOutOfBoundsException; callers must pass at least the
		// command character.
		switch (command.charAt(0)) {
		case CREATE :
			// A bare "+" with no parameters ends a creation batch instead of creating an object.
			if (command.length() > 1)
				createObject();
			else objectAdmin.finishCreation();
			break;

		case DELETE :
			deleteObject();
			break;

		case INVOKE :
		case INVOKE_ADHOC :
			invokeMethod(event);
			break;

		case GET :
			getFields(event);
			break;

		case SET :
			setFields();
			break;

		case SUBSCRIBE :
			subscribeEvent4Object(true);
			break;

		case UNSUBSCRIBE :
			subscribeEvent4Object(false);
			break;

		case EXPLICIT_KEY_LIST :
			subscribeExplicitKeys();
			break;

		// Unknown command characters are reported back as unprocessed; nothing is thrown.
		default :
			processed = false;
			break;
		}
		return processed;
	}

	// CREATE
	private void createObject() {
		ParamTokenizer pt = new ParamTokenizer(command);
		pt.nextParam(); // skip command character

		String objectID = pt.nextParam();
		String name = pt.nextParam();

		objectAdmin.createAndAddNewObject(objectID, name);
	}

	// DELETE
	private void deleteObject() {
		ParamTokenizer pt = new ParamTokenizer(command);
		pt.nextParam(); // skip command character

		String objectID = pt.nextParam();

		objectAdmin.deleteObject(objectID);
	}

	// GET
	private void getFields(StringBuffer event) {
		logger.fine(command);
		ParamTokenizer pt = new ParamTokenizer(command);
		pt.nextParam(); // skip command character

		String objectID = pt.nextParam();

		// Reply format: "!,objectID,key=value,...;" with one pair per requested key.
		event.append(MSG_GET);
		event.append(COM_SEP);
		event.append(objectID);

		String key = pt.nextParam();
		while (key != null) {
			event.append(COM_SEP);
			event.append(key);
			event.append(COM_KV_SEP);
			event.append(objectAdmin.getField(objectID, key));
			key = pt.nextParam();
		}
		event.append(COM_TERM);
	}

	// SET
	private void setFields() {
		logger.fine(command);
		ParamTokenizer pt = new ParamTokenizer(command);
		pt.nextParam(); // skip command character

		String objectID = pt.nextParam();

		KeyValuePairList kvpl = new KeyValuePairList();
		String param = pt.nextParam();
		while (param != null) {
			// looking for key/value
			int subst = param.indexOf('=');
			// Parameters without '=' are silently dropped.
			if (subst > -1)
				kvpl.add(param.substring(0, subst), param.substring(subst + 1));
			param = pt.nextParam();
		}
		objectAdmin.setFields(objectID, kvpl);
	}

	// INVOKE
	private void invokeMethod(StringBuffer event) {
		// The return-value holder is created once and reused on every invoke; it is not cleared
		// here, so resetting it is left to invokeMethod.
		if (methodReturnValue == null)
			methodReturnValue = new MethodReturnValue();

		ParamTokenizer pt = new ParamTokenizer(command);
		// The command character, '#' or '$', is passed on so adhoc invokes can be handled
		// differently.
		char cmd = pt.nextParam().charAt(0);

		String objectID = pt.nextParam();
		String methodName = pt.nextParam();

		// The tokenizer is passed already positioned after the method name, so the remaining
		// tokens are the method parameters.
		objectAdmin.invokeMethod(objectID, methodName, pt, methodReturnValue, cmd);

		// prepare return value
		if (methodReturnValue.strValue != null) {
			// return value
			event.append(MSG_RET);
			event.append(COM_SEP);
			event.append(objectID);
			event.append(COM_SEP);

			event.append(methodName);
			event.append(COM_KV_SEP);
			event.append(methodReturnValue.strValue);
			event.append(COM_TERM);

			// return value as a component
			if (methodReturnValue.objectModel != null) {
				// When the return value is an object, a SET-style record for it follows the return
				// record in the same event.
				event.append(MSG_SYNC);
				event.append(COM_SEP);
				event.append(methodReturnValue.strValue);
				methodReturnValue.objectModel.report(cntrModel, objectAdmin, event);
				event.append(COM_TERM);
			}
		}
	}

	// SUBSCRIBE
	private void subscribeEvent4Object(boolean subscr) {
		ParamTokenizer pt = new ParamTokenizer(command);
		pt.nextParam(); // skip command character

		String objectID = pt.nextParam();
		String eventName = pt.nextParam();
		// The last argument is always true for commands received from the peer.
		objectAdmin.subscribeEventForObject(objectID, eventName, subscr, true);
	}

	private void subscribeExplicitKeys() {
		ParamTokenizer pt = new ParamTokenizer(command);

		// Only consumes the command token; the character itself is discarded.
		pt.nextParam().charAt(0); // read command character
		String controlID = pt.nextParam();
		Vector keys = new Vector();
		while (pt.hasMoreParams()) {
			// Keys are trimmed and upper-cased; empty keys and duplicates are skipped, keeping
			// first-seen order.
			String key = pt.nextParam().trim().toUpperCase();
			if (key.length() > 0 && !keys.contains(key))
				keys.add(key);
		}
		objectAdmin.subscribeExplicitKeysForObject(controlID, keys);
	}
}
