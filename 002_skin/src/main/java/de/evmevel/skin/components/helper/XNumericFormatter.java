package de.evmevel.skin.components.helper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField;

//+--------------------------------------------------------------------------------------------------------------------|
//| XNumericFormatter
//|--------------------------------------------------------------------------------------------------------------------|
public class XNumericFormatter extends JFormattedTextField.AbstractFormatter {

	//--------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 * 
	 * @see JFormattedTextField.AbstractFormatter#stringToValue(String)
	 */
	@Override
	public Object stringToValue(String text) throws ParseException {
		try {
			return Double.valueOf(text);
		}
		catch (NumberFormatException ex) {
			throw new ParseException("** Unparseable NUMERIC INPUT-VALUE: \"" + text + "\"", 0);
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the time of the date as the number of seconds since 00:00:00
	 * (midnight).
	 * 
	 * @param date
	 *            the date.
	 * @return The number of seconds in the date.
	 */
	public String timeToString(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTime());
		int sec = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
		return sec + "";
	}

	//--------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 * 
	 * @see JFormattedTextField.AbstractFormatter#valueToString(Object)
	 */
	@Override
	public String valueToString(Object value) throws ParseException {
		if (value instanceof Date) {
			return timeToString((Date) value);
		}
		if (value instanceof Number) {
			String fixedPointNumber = ((Number) value).toString();

			int pos = fixedPointNumber.indexOf(".");
			if (pos > -1) {
				// separate the integral part from the fractal part
				// (the sign of the integral part is taken into consideration)
				String intPart = fixedPointNumber.substring(0, pos);
				String fracPart = fixedPointNumber.substring(pos + 1);
				int expPos = fracPart.indexOf("E");
				int expVal;
				// Handles toString's scientific form. For example 1.0E10: the fraction is padded
				// to "0000000000", moved into the integer part, and the result is
				// "10000000000E-0".
				if (expPos > 0) {
					expVal = Integer.parseInt(fracPart.substring(expPos + 1));
					if (expVal > 0) {
						// pad the fracPart at the right to move the decimal point to the right
						while (expPos < expVal) {
							fracPart = fracPart.replace("E", "0E");
							expPos++;
						}
						intPart = intPart + fracPart.substring(0, expVal);
						fracPart = fracPart.substring(expVal, expPos);
						expVal = fracPart.length();
					} else {
						// For example 1.5E-5: the integer part is padded to "00001", and the
						// result is "000015E-6", which equals 1.5e-5.
						boolean negative = intPart.startsWith("-");
						if (negative) { // remove the negative sign if appropriate
							intPart = intPart.substring(1);
						}
						while (expVal + 1 < 0) { // pad the intPart with leading zeros
							intPart = "0" + intPart;
							expVal++;
						}
						fracPart = fracPart.substring(0, expPos);
						expVal = intPart.length() + fracPart.length();
						if (negative) {
							intPart = "-" + intPart; // re-add the "-" sign as appropriate
						}
					}
				} else {
					expVal = fracPart.length();
				}
				fixedPointNumber = intPart + fracPart + "E-" + expVal;
			}
			return fixedPointNumber;
		}

		// Only Date and Number are supported; Helper.valueToInput turns this exception into null.
		throw new ClassCastException("Unexcpected ClassCastException");
	}

	//--------------------------------------------------------------------------
	/**
	 * This method performs round trip checks for the two conversion functions. After the round trip the resulting double
	 * values must be equal.
	 * 
	 * @param num
	 *            the number to be checked.
	 */
	private static void checkNumber(double num) {
		XNumericFormatter formatter = new XNumericFormatter();
		try {
			System.err.println("###################################");
			System.err.println("" + num);
			String str = formatter.valueToString(num);
			System.err.println("" + str);
			Double val;
			val = (Double) formatter.stringToValue(str);
			System.err.println("" + val);
			boolean ok = val.doubleValue() == num;
			System.err.println("OK " + ok);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * This main method can be used to perform the round trip checks.
	 * 
	 * @param args
	 *            the arguments of this method.
	 */
	public static void main(String[] args) {
		checkNumber(123456789.1234);
		checkNumber(12345678901.12);
		checkNumber(12.34567891234);
		checkNumber(1.234567891234);
		checkNumber(0.1234567891234);
		checkNumber(0.01234567891234);
		checkNumber(0.001234567891233464);
		checkNumber(0.0001234567891234);
		checkNumber(0.0000001234567891234);

		checkNumber(-123456789.1234);
		checkNumber(-1.234567891234);
		checkNumber(-0.1234567891234);
		checkNumber(-0.01234567891234);
		checkNumber(-0.001234567891233464);
		checkNumber(-0.0001234567891234);
		checkNumber(-0.0000001234567891234);

		checkNumber(1234567891);
		checkNumber(1234567890);
		checkNumber(1234567000);

		checkNumber(-1234567891);
		checkNumber(-1234567890);
		checkNumber(-1234567000);
	}

}
