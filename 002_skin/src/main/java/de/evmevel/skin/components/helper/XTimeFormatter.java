/*
 * Converts between Date values and 17-digit month-day-year-hour-minute-second-millisecond strings
 * for a JFormattedTextField. valueToString drops trailing zeros from the time digits, and
 * stringToValue pads them back before parsing, so a shortened string parses to the same Date. Both
 * methods use one SimpleDateFormat kept in a static field.
 */
package de.evmevel.skin.components.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;

//****************************************************************************
/**
 * Formats dates as "MMddyyyyHHmmssSSS" strings, dropping trailing zeros of
 * the time part and padding them again when parsing.
 *
 * <br><br>
 */
//****************************************************************************
public class XTimeFormatter
extends JFormattedTextField.AbstractFormatter
{
	// =============================================================================
	// constants
	// =============================================================================
	private static final String FORMAT_STR = "MMddyyyyHHmmssSSS";
	/**
	 * 17, the length of a full string; both methods leave the first 8 characters, the date digits,
	 * untouched.
	 */
	private static final int LENGHT = FORMAT_STR.length();

	// =============================================================================
	// members
	// =============================================================================
	static private SimpleDateFormat format;

	
	// =============================================================================
	// public method
	// =============================================================================
	public XTimeFormatter() {
		// Assigns the shared static field, so every instance uses the formatter created most
		// recently.
		format = new SimpleDateFormat(FORMAT_STR);
	}

	
	// =============================================================================
	public String valueToString(final Object value) {
		StringBuffer buf = new StringBuffer(format.format((Date)value));
		
		// strip trailing zeros of the time part only, the date (first 8 chars) stays intact
		for (int i = LENGHT; --i >= 8 && buf.charAt(i) == '0';) {
			buf.deleteCharAt(i); 
		}
		return buf.toString();
	}
	//=============================================================================
	public Object stringToValue(final String text)
	throws ParseException 
	{
		String tmpText = text;
		final int length = tmpText.length();
		// Only text of 8 to 16 characters is padded; shorter or full-length text reaches the
		// parser unchanged. For example, 11 characters get six zeros appended.
		if (length < LENGHT && length >= 8) {
			StringBuffer buf = new StringBuffer(tmpText);
			
			for (int i = length; i < LENGHT; i++) {
				buf.append('0');
			}
			tmpText = buf.toString();
		}
		Object value = null;
		try {
			value = format.parse(tmpText);
		}
		catch (ParseException ex) {
			// Replaces the parser's message and offset with a message that quotes the padded text;
			// the offset is always 0.
			throw new ParseException("** Unparseable DATE INPUT-VALUE: \"" + tmpText + "\"", 0);
		}
		return value;
	}

}
