/*
 * Converts between Boolean values and text for "logical" fields. Parsing accepts the four
 * spellings in TRUE and in FALSE, ignoring case, and output is always "true" or "false".
 */
package de.evmevel.skin.components.helper;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

//+--------------------------------------------------------------------------------------------------------------------|
//| XLogicalFormatter
//|--------------------------------------------------------------------------------------------------------------------|
public class XLogicalFormatter extends JFormattedTextField.AbstractFormatter {

	private static final String[] TRUE = { "true", "yes", "on", "1" };

	private static final String[] FALSE = { "false", "no", "off", "0" };

	//--------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 * 
	 * @see JFormattedTextField.AbstractFormatter#stringToValue(String)
	 */
	@Override
	public Object stringToValue(String text) throws ParseException {

		// TRUE is searched first, then FALSE. Null or any other text, such as "y", ends in a
		// ParseException with error offset 0.
		for (int i = 0; i < TRUE.length; i++) {
			if (TRUE[i].equalsIgnoreCase(text)) {
				return Boolean.TRUE;
			}
		}
		for (int i = 0; i < FALSE.length; i++) {
			if (FALSE[i].equalsIgnoreCase(text)) {
				return Boolean.FALSE;
			}
		}
		throw new ParseException("** Unparseable LOGICAL INPUT-VALUE: \"" + text + "\"", 0);
	}

	//--------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 * 
	 * @see JFormattedTextField.AbstractFormatter#valueToString(Object)
	 */
	@Override
	public String valueToString(Object value) {
		// Only Boolean.TRUE gives "true"; null and every other value give "false".
		return Boolean.TRUE.equals(value) ? "true" : "false";
	}

}
