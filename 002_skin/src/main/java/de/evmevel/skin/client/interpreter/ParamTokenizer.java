/*
 * Splits a string into parameters at a separator, COM_SEP by default, or at COM_TERM. A backslash
 * keeps the next character from splitting. Repeated nextParam calls advance one shared position,
 * and once input runs out it returns null and rewinds to the start.
 */
package de.evmevel.skin.client.interpreter;

import de.evmevel.skin.client.comm.ICommCharacters;

public class ParamTokenizer implements ICommCharacters {
	private int pos = 0;
	private int len;
	private char separator;
	private String paramStr;
	private int beginIndex;
	private int endIndex;

	public ParamTokenizer(String param) {
		this(param, COM_SEP);
	}

	public ParamTokenizer(String param, char separator) {
		len = param.length();
		paramStr = param;
		this.separator = separator;
	}

	public synchronized String nextParam() {
		char ch;
		StringBuffer surrogate = new StringBuffer();
		beginIndex = pos;
		boolean masked = false;
		while (pos < len) {
			ch = paramStr.charAt(pos++);
			if (!masked) {
				if (ch == separator || ch == COM_TERM) {
					// end
					endIndex = pos - 1;
					return surrogate.toString();
				}
				// a backslash masks the following character
				masked = (ch == '\\');
			} else masked = false;
			surrogate.append(ch);
		}
		if (surrogate.length() > 0) {
			endIndex = pos - 1;
			return surrogate.toString();
		}
		// A trailing separator yields one extra empty parameter: "x," gives "x", "", then null.
		// hasMoreParams is already false before that "" is returned.
		if (pos == len && len > 0 && paramStr.charAt(pos - 1) == separator) {
			// last param is empty - ok
			pos++;
			return "";
		}
		// end
		pos = 0;
		return null;
	}

	public synchronized boolean hasMoreParams() {
		return pos < len;
	}

	/**
	 * @return the beginIndex
	 */
	public int getBeginIndex() {
		return beginIndex;
	}

	/**
	 * @return the endIndex
	 */
	public int getEndIndex() {
		return endIndex;
	}
}
