package de.evmevel.skin.client.interpreter;

/**
 * Command characters processed by Interpreter.
 */
public interface ICommandCharacters {
	/**
	 * Creates an object.
	 * Parameters: Java class name, unique object Id
	 */
	public static final char CREATE = '+';
	/**
	 * Deletes an object.
	 * Parameters: unique object Id
	 */
	public static final char DELETE = '-';
	/**
	 * Invoke a method of a remote object.
	 * Parameters: unique object Id, method name [, param1, param2, ...]
	 */
	public static final char INVOKE = '#';
	/**
	 * Invoke a method of a remote object. Adhoc object; the return values must be transferred.
	 * Parameters: method name [, param1, param2, ...]
	 */
	public static final char INVOKE_ADHOC = '$';
	/**
	 * Sets the fields of an object.
	 * The fields are defined after field name.
	 * Parameters: unique object Id, field definitions
	 */
	public static final char SET = '=';
	/**
	 * Returns the fields of an object.
	 * The fields are defined after field name or an asterisk reports all possible fields.
	 * Parameters: unique object Id, field definitions
	 */
	public static final char GET = '?';
	/**
	 * Subscribe a remote event.
	 * Parameters: unique object Id, event name [, field definition]
	 */
	public static final char SUBSCRIBE = '>';
	/**
	 * Unsubscribe a remote event.
	 * Parameters: unique object Id, event name
	 */
	public static final char UNSUBSCRIBE = '<';
	/**
	 * Subscribe explicit event keys for a certain behavior.
	 */
	public static final char EXPLICIT_KEY_LIST = '^';
}
