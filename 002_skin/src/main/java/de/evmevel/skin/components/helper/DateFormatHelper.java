/*
 * Works out the order of day, month and year for date input and turns a sample input string into a
 * matching SimpleDateFormat. createDateFormat calls the public createSequence, which reads the
 * order from the UIManager key "skinClient.dateOrder" or, if that is unset, from the default
 * locale's short date pattern. It then uses getSeparator to split the sample into parts.
 */
package de.evmevel.skin.components.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.UIManager;

public class DateFormatHelper {
	public static final char YEAR = 'Y';
	public static final char MONTH = 'M';
	public static final char DAY = 'D';

	private static final String JAVA_DAY = "d";
	private static final String JAVA_MONTH = "M";
	private static final String JAVA_YEAR = "y";

	private static final char[] VALID_SEPARATORS = { '/', '-', '.' };

	/**
	 * Returns three letters such as {M, D, Y}. A non-null UIManager value replaces the locale
	 * pattern entirely.
	 */
	public static char[] createSequence() {
		String intlDate = (String) UIManager.get("skinClient.dateOrder");
		if (intlDate == null) {
			SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
			intlDate = sdf.toPattern();
		}
		return createSequence(intlDate);
	}

	/**
	 * Only the first occurrence of each letter counts, ignoring case, so "MM/dd/yy" gives M, D, Y.
	 * Other characters are skipped, and any letter never seen is appended in the order D, M, Y, so
	 * all three slots are filled.
	 */
	private static char[] createSequence(String intlDate) {
		char[] date = new char[3];
		boolean day = false;
		boolean month = false;
		boolean year = false;
		int index = 0;
		int length = intlDate.length();

		for (int i = 0; i < length; i++) {
			switch (Character.toUpperCase(intlDate.charAt(i))) {
			case DateFormatHelper.DAY:
				if (day == false) {
					day = true;
					date[index++] = DateFormatHelper.DAY;
				}
				break;
			case DateFormatHelper.MONTH:
				if (month == false) {
					month = true;
					date[index++] = DateFormatHelper.MONTH;
				}
				break;
			case DateFormatHelper.YEAR:
				if (year == false) {
					year = true;
					date[index++] = DateFormatHelper.YEAR;
				}
				break;
			}
		}

		if (day == false) {
			date[index++] = DateFormatHelper.DAY;
		}
		if (month == false) {
			date[index++] = DateFormatHelper.MONTH;
		}
		if (year == false) {
			date[index++] = DateFormatHelper.YEAR;
		}
		return date;
	}

	/**
	 * Each part's length sets how many pattern letters its position gets. With the order D, M, Y,
	 * the sample "99/99/9999" yields "dd/MM/yyyy".
	 */
	public static DateFormat createDateFormat(String intlString) {
		char sep = getSeparator(intlString);
		String[] dateParts = intlString.split("\\Q" + sep + "\\E");
		StringBuffer buffer = new StringBuffer();
		char[] intlsequence = DateFormatHelper.createSequence();
		for (int i = 0; i < intlsequence.length; i++) {
			if (i > 0 && sep > 0) {
				buffer.append(sep);
			}
			switch (intlsequence[i]) {
			case DateFormatHelper.DAY:
				for (int j = 0; j < dateParts[i].length(); j++) {
					buffer.append(DateFormatHelper.JAVA_DAY);
				}
				break;
			case DateFormatHelper.MONTH:
				for (int j = 0; j < dateParts[i].length(); j++) {
					buffer.append(DateFormatHelper.JAVA_MONTH);
				}
				break;
			case DateFormatHelper.YEAR:
				for (int j = 0; j < dateParts[i].length(); j++) {
					buffer.append(DateFormatHelper.JAVA_YEAR);
				}
				break;
			}
		}
		return new SimpleDateFormat(buffer.toString());
	}

	/**
	 * Checks '/', '-' and '.' in that order and returns the first one the string contains, or 0 if
	 * it contains none.
	 */
	private static char getSeparator(String intlString) {
		char sep = 0;
		for (int i = 0; i < VALID_SEPARATORS.length; i++) {
			if (intlString.indexOf(VALID_SEPARATORS[i]) > -1) {
				sep = VALID_SEPARATORS[i];
				break;
			}
		}
		return sep;
	}
}
