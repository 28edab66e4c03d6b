package de.evmevel.skin.components.extra.textfield;

import de.evmevel.skin.components.fieldlevel.IFormattedWidget;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class ProgressMaskFormatter extends AbstractProgressFormatter {
	protected char[] mask;
	protected char [] mask2;
	private MyDocumentFilter myDocFilter = new MyDocumentFilter(super
			.getDocumentFilter());
	private static final char DIGIT_KEY = '#';
	private static final char LITERAL_KEY = '\'';
	private static final char UPPERCASE_KEY = 'U';
	private static final char LOWERCASE_KEY = 'L';
	private static final char ALPHA_NUMERIC_KEY = 'A';
	private static final char CHARACTER_KEY = '?';
	private static final char ANYTHING_KEY = '*';
	private static final char HEX_KEY = 'H';
	private static final char NULL_KEY = 0;
	private static final char DIGIT_OR_BLANK_KEY = '>';
	private static final String HEXCHARS = "0123456789abcdefABCDEF";
	private static final String STRING_MASKCHARS = new String(new char[] {
			DIGIT_KEY, LITERAL_KEY, UPPERCASE_KEY, LOWERCASE_KEY,
			ALPHA_NUMERIC_KEY, CHARACTER_KEY, ANYTHING_KEY, HEX_KEY });

	private static final String CHARACTER_JOKER_JAVA = "*A?U#";
	private static final String CHARACTER_JOKER_PRGS = "XNA!9";

	public ProgressMaskFormatter(IFormattedWidget jFormattedTextField,
			String value) {

		super(jFormattedTextField, value);
		// The pattern is upper-cased first, so lowercase Progress keys such as "x" are treated
		// like "X".
		mask = buildJavaMask(value.toUpperCase()).toCharArray();
		// mask2 holds only the key slots, so its length is the maximum number of user characters
		// the field accepts.
		mask2 = removeLiteralsFromMask(mask);
		setOverwriteMode(false);
	}

	protected DocumentFilter getDocumentFilter() {
		if (myDocFilter != null) {
			return myDocFilter;
		}
		return super.getDocumentFilter();
	}

	private int _readRepeater(StringReader reader) {
		StringWriter writer = new StringWriter();
		try {
			// The mark lets a non-count or malformed count be undone so the parenthesis is read
			// again as ordinary pattern text.
			reader.mark(9999);
			if ((char) reader.read() != '(') {
				reader.reset();
				return 1;
			} else {
				int c = reader.read();
				// An unclosed parenthesis reads -1 without reaching ')'; it is then treated like a
				// missing count.
				while (c != ')') {
					if (c < 0) {
						reader.reset();
						return 1;
					}
					writer.write(c);
					c = reader.read();
				}
				int result = Integer.parseInt(writer.toString());
				if (result > 0) {
					return result;
				} else {
					reader.reset();
					return 1;
				}
			}
		} catch (Exception e) {
			try {
				reader.reset();
			} catch (IOException ioe) {
			}
			return 1;
		}
	}

	/**
	 * buildJavaMask wandelt eine einfache Progress Textfieldmaske in eine Java
	 * kompatible Maske um. Moegliche Zeichen: X = beliebiges Zeichen, N =
	 * Buchstabe oder Ziffer, A = Nur Buchstaben, ! = Nur Grossbuchstaben, 9 =
	 * Nur Ziffern. Hinter einem Zeichen kann in Klammern die Anzahl stehen,
	 * zum Beispiel: XXX(2)NN(3). Das Zeichen nach dem ignoreChar wird als
	 * Literal uebernommen.
	 * 
	 * @param pattern
	 *            vom Progress Programmierer eingetragenes Mask-Pattern
	 * @param forbiddenSignChars
	 *            die Maskenzeichen von Progress z.B.: "XNA!9"
	 * @param ignoreChar
	 *            Zeichen, dessen Folgezeichen als Literal uebernommen wird,
	 *            z.B.: "~"
	 * @param allowedSignChars
	 *            die entsprechenden Maskenzeichen von Java z.B.: "*A?U#"
	 * @param escapeChar
	 *            Zeichen, das vor ein Literal gesetzt wird
	 * @param escapeMaskChars
	 *            Zeichen, vor die der escapeChar gesetzt wird, z.B.: "*A?U#"
	 * @return die Java Maske
	 */
	private String buildJavaMask(String pattern, String forbiddenSignChars,
			String ignoreChar, String allowedSignChars, char escapeChar,
			String escapeMaskChars) {
		StringReader reader = new StringReader(pattern);
		// Progress mask keys and the tilde escape both need special handling; every other
		// character is copied through, escaped with escapeChar unless that is NULL_KEY, so a Java
		// mask key among them then stays an input slot.
		String replaceChars = forbiddenSignChars + ignoreChar;
		StringWriter writer = new StringWriter();
		try {
			int charSFP = reader.read();
			while (charSFP >= 0) {
				if (replaceChars.indexOf(charSFP) == -1) {
					if (escapeMaskChars.indexOf(charSFP) != -1 && escapeChar != NULL_KEY) {
						writer.write(escapeChar);
					}
					writer.write(charSFP);
				} else {
					if (ignoreChar.indexOf(charSFP) != -1) {
						if (escapeChar != NULL_KEY)
							writer.write(escapeChar);
						// The character after the tilde is copied as an escaped literal. At the
						// end of the pattern read() returns -1, which is written as char 0xFFFF.
						writer.write(reader.read());
					} else {
						// A count in parentheses repeats the key, for example "9(3)" becomes
						// "###"; a missing, unparsable or non-positive count yields 1.
						int r = _readRepeater(reader);
						char ch = allowedSignChars.charAt(forbiddenSignChars
								.indexOf(charSFP));
						for (int i = 1; i <= r; i++) {
							writer.write(ch);
						}
					}
				}
				charSFP = reader.read();
			}
		} catch (Exception e) {
		}
		return writer.toString();

	}

	private String buildJavaMask(String pattern) {
		return buildJavaMask(pattern, CHARACTER_JOKER_PRGS, "~",
				CHARACTER_JOKER_JAVA, NULL_KEY, CHARACTER_JOKER_JAVA);
	}

	// Liefert nur die Maskenschluessel ohne Literale
	protected char[] removeLiteralsFromMask(char [] maskChars) {
		StringBuffer buffer = new StringBuffer(maskChars.length);
		for (int i = 0; i < maskChars.length; i++) {
			if (!isLiteral(maskChars[i]))
				buffer.append(maskChars[i]);
		}
		return buffer.toString().toCharArray();
	}

	// Entfernt aus dem Text alle Zeichen, die dem Literal der Maske an
	// derselben Position entsprechen
	protected String removeLiteralsFromString(char [] maskChars,  String text) {
		StringBuffer buffer = new StringBuffer(maskChars.length);
		// Text and mask are compared position by position; text longer than the mask is truncated,
		// and a literal slot keeps the text character only when it differs from that literal.
		for (int i = 0; i < maskChars.length && i< text.length(); i++) {
			if (!isLiteral(maskChars[i]))
				buffer.append(text.charAt(i));
			else {
				if (text.charAt(i) != maskChars[i] )
					buffer.append(text.charAt(i));
			}
		}
		return buffer.toString();
	}

	// Bildet eine Position in der Maske auf eine Position im Text ohne
	// Literale ab
	protected int mapMaskPositionToStringPosition(int maskpos, char[] textchars, char[] maskchars) {
		int result = -1;
		boolean wasLiteralChar = false;
		boolean skipValue = false;
		// Walks the mask up to maskpos and counts how many characters of the literal-free text
		// those mask slots consume; -1 means no text character lies before the position. Text
		// characters that do not fit the current mask key are skipped, so one mask slot can
		// consume several text characters.
		for (int i = 0; i < maskchars.length && i <= maskpos	&& result < textchars.length; i++) {
			if (!wasLiteralChar && !isLiteral(maskchars[i])) {
				if (maskchars[i] == LITERAL_KEY) {
					wasLiteralChar = true;
				} else {
					if (!skipValue)
						result++;
					else
						skipValue = false;
					while (result < textchars.length
							&& mapCharToMaskChar(textchars[result], maskchars[i]) == NULL_KEY) {
						result++;
					}
				}
			} else {
				// A literal slot advances the result once and sets skipValue, so the next key slot
				// reuses that index instead of advancing again; consecutive literals therefore
				// count only once.
				if (!skipValue) {
					result++;
					skipValue = true;
				}
				wasLiteralChar = false;
			}
		}
		return result;
	}

	// Bildet eine Position im Text ohne Literale auf eine Position in der
	// Maske ab
	protected int mapStringPositionToMaskPosition(int textpos, char [] textchars, char [] maskchars ) {
		int result = -1;
		boolean wasLiteralChar = false;
		if (textpos == 0)
			return 0;
		int i;
		for (i = 0; i < maskchars.length && result < textpos
				&& result <= textchars.length; i++) {
			if (!wasLiteralChar && !isLiteral(maskchars[i])) {
				if (maskchars[i] == LITERAL_KEY) {
					wasLiteralChar = true;
				} else {
					result++;
					while (result < textchars.length
							&& mapCharToMaskChar(textchars[result], maskchars[i]) == NULL_KEY) {
						result++;
					}
				}
			} else {
				wasLiteralChar = false;
			}
		}
		// When the whole text is consumed and the loop ran off the mask end, the caret belongs
		// after the last mask slot, hence i rather than i - 1.
		if (textpos == textchars.length && i == maskchars.length) {
			return i;
		}
		return i - 1;
	}

	private boolean isLiteral(char astring) {
		return (STRING_MASKCHARS.indexOf(astring) == -1);
	}

	protected char mapCharToMaskChar(char sip, char maskchar) {
		switch (maskchar) {
		case DIGIT_KEY:
			if (Character.isDigit(sip))
				return sip;
			else
				return NULL_KEY;
		case UPPERCASE_KEY:
			if (Character.isLetter(sip))
				return Character.toUpperCase(sip);
			else
				return NULL_KEY;
		case LOWERCASE_KEY:
			if (Character.isLetter(sip))
				return Character.toLowerCase(sip);
			else
				return NULL_KEY;
		case ANYTHING_KEY:
			return sip;
		case ALPHA_NUMERIC_KEY:
			if (Character.isLetterOrDigit(sip))
				return sip;
			else
				return NULL_KEY;
		case DIGIT_OR_BLANK_KEY:
			if (Character.isDigit(sip) || sip == ' ')
				return sip;
			else
				return NULL_KEY;
		case CHARACTER_KEY:
			if (Character.isLetter(sip))
				return sip;
			else
				return NULL_KEY;
		case HEX_KEY:
			if (HEXCHARS.indexOf(sip) >= 0)
				return sip;
			else
				return NULL_KEY;
		default:
			if (sip == maskchar)
				return maskchar;
			else
				return NULL_KEY;
		}
	}

	protected String formatStringToMask(String value, char [] maskchars) {
		StringBuffer buffer = new StringBuffer();
		int count = 0, i;
		if (value.length() == 0)
			return "";
		char c;
		boolean wasLiteralChar = false;
		for (i = 0; i < maskchars.length; i++) {
			if (!wasLiteralChar && !isLiteral(maskchars[i])) {
				if (maskchars[i] == LITERAL_KEY) {
					wasLiteralChar = true;
				} else {
					c = mapCharToMaskChar(value.charAt(count++),
							maskchars[i]);
					// Input characters that do not fit the key are dropped until one fits; if the
					// input runs out, the mask is returned filled only up to that point, without
					// trailing literals.
					while (c == NULL_KEY) {
						if (count >= value.length())
							return buffer.toString();
						c = mapCharToMaskChar(value.charAt(count++),
								maskchars[i]);
					}
					buffer.append(c);
					// Stops right after the last input character, so literals following it are not
					// appended; an empty input yields "".
					if (count >= value.length()) {
						break;
					}
				}
			} else {
				buffer.append(maskchars[i]);
				wasLiteralChar = false;
			}
		}
		return buffer.toString();
	}

	public Object toObjectValue(String value) throws ParseException {
		// Get rid of all of the literal characters so we can treat it
		// as a value string now:

		return this.removeLiteralsFromString(mask, value);
	}

	public String toStringValue(Object value) {
		return formatStringToMask(removeLiteralsFromString(mask, value
				.toString()), mask);
	}

	class MyDocumentFilter extends DocumentFilter {
		DocumentFilter parentDocumentFilter;

		public MyDocumentFilter(DocumentFilter parentDocumentFilter) {
			this.parentDocumentFilter = parentDocumentFilter;
		}

		public void insertString(DocumentFilter.FilterBypass bypass, int offset,
				String text, AttributeSet attr) throws BadLocationException {

			parentDocumentFilter.insertString(bypass, offset, text, attr);
		}

		/**
		 * Removes the specified number of characters located at the specified
		 * offset.
		 */
		public void remove(DocumentFilter.FilterBypass bypass, int offs,
				int length) throws BadLocationException {
			changeValueStart();
			JFormattedTextField ff = getFormattedTextField();
			String tstring = removeLiteralsFromString(mask, ff.getText());

			char[] tstr_buff = tstring.toCharArray();
			// Map the start and end mask positions into the string positions:
			int start = mapMaskPositionToStringPosition(offs, tstr_buff, mask);
			// Deleting at or beyond the last user character changes nothing. This return skips
			// changeValueEnd.
			if (start >= tstring.length())
			{
				return;
			}	
			int end;
			// A single-character delete removes exactly the character at start; longer ranges map
			// their end offset separately and are clamped to the last character.
			if (length == 1)
				end = start;
				else{
				end = mapMaskPositionToStringPosition(offs + length - 1, tstr_buff,
					mask);
				if (offs + length - 1 < mask.length && isLiteral(mask[offs + length - 1]))
					end--;}
			if (end >= tstring.length())
				end = tstring.length() - 1;

			// Now calc. what the new string should be after the "remove":
			String newstr = tstring.substring(0, start)
					+ tstring.substring(end + 1);
			// Now format that string according to mask and update the
			// JTextField w/it:
			String formatted = formatStringToMask(newstr, mask);
			parentDocumentFilter.replace(bypass, 0,
					getFormattedTextField().getText().length(), formatted, null);
			// The caret stays at the deletion offset unless the reformatted text got shorter.
			ff.setCaretPosition(Math.min(offs,formatted.length()));
			changeValueEnd();
		}

		/**
		 * Replaces the text between offset and offset + length with the
		 * specified string.
		 */
		public void replace(DocumentFilter.FilterBypass bypass, int offset,
				int length, String text, AttributeSet attributeSet)
				throws BadLocationException {
			changeValueStart();
			
			boolean needRequestFocus = false;
			if (text == null)
				text = "";
			// Insert mode with nothing selected: the whole content is rebuilt from the
			// literal-free text so later characters shift right instead of being overwritten.
			if( (!getOverwriteMode() ) && length == 0){
				JFormattedTextField ff = getFormattedTextField();
				String oldString = ff.getText();
				char [] tstr_buff = removeLiteralsFromString(mask, oldString).toCharArray();
				int oldLength = oldString.length();
				String tstring = removeLiteralsFromString(mask, oldString);
				int ioffset = mapMaskPositionToStringPosition(offset, tstr_buff, mask);
				if (length == 0) {
					String newstr;
					// beim ersten eingeben von anfang an
					if (ioffset == 0)
						newstr = text + tstring;
					// am Ende anhaengen
					else if (ioffset >= tstring.length() - 1
							&& ff.getCaretPosition() == ff.getText().length()) {
						// The field already holds one character per key slot, so the typed
						// character is discarded. This return skips changeValueEnd.
						if (tstring.length() == mask2.length)
							return;
						// This character fills the last free slot, so the caret is moved to the
						// end of the text afterwards.
						if (tstring.length() == mask2.length -1)
							needRequestFocus = true;
						newstr = tstring + text;
					} else {
						// irgendwo in der mitte
						newstr = tstring.substring(0, ioffset) + text
								+ tstring.substring(ioffset);
						if (ff.getCaretPosition() == (mask.length-1) && ioffset == mask2.length-1)
							needRequestFocus = true;	
					}
	
					String formatted = formatStringToMask(newstr, mask);
					// The old content is removed and the reformatted text inserted at 0, because
					// literals may move when characters shift.
					parentDocumentFilter.remove(bypass, 0, oldLength);
					parentDocumentFilter.replace(bypass, 0, 0,
							formatted, null);
					//caret move
					int carentPosition;
					if(needRequestFocus)
						carentPosition = ff.getText().length();
					else{
						// The caret is placed on the mask position after the inserted character,
						// skipping any literals in between.
						carentPosition = mapStringPositionToMaskPosition(ioffset+1, newstr.toCharArray(), mask);
					}
					ff.setCaretPosition(Math.min(carentPosition, ff.getText().length()));
				}
			} else {
				// Multi-character paste or selection replacement: both ends of the range are
				// mapped to text positions, the range is spliced out, and the result is
				// reformatted.
				if (length > 1 || text.length() > 1) {
					String tstring = removeLiteralsFromString(mask,
							getFormattedTextField().getText());
					// With no user characters present the text is inserted unformatted; it is not
					// checked against the mask here.
					if (tstring.length() == 0) {
						parentDocumentFilter.replace(bypass, 0,
								getFormattedTextField().getText().length(),
								text, attributeSet);
						changeValueEnd();
						return;
					}
					//for caret-Positioning
					int caretPos = offset + text.length();
	
					// Anfang und Ende des ersetzten Bereichs im Text ohne
					// Literale
					int tstr_offs = mapMaskPositionToStringPosition(offset, tstring
							.toCharArray(), mask);
					int tstr_end = mapMaskPositionToStringPosition(offset + length - 1, tstring
							.toCharArray(), mask);
	
					String newstr;
					// -1 means the range starts or ends before any user character, so the
					// corresponding side of the old text is dropped or kept whole.
					if (tstr_offs == -1 && tstr_end == -1)
						newstr = text;
					else if (tstr_offs == -1)
						newstr = text + tstring.substring(tstr_end + 1);
					else if (tstr_end == -1)
						newstr = tstring.substring(0, tstr_offs) + text;
					else
						newstr = tstring.substring(0, tstr_offs) + text
								+ tstring.substring(tstr_end + 1);
	
					// Jetzt in der JTextFiled setzen
					String formatted = formatStringToMask(newstr, mask);
					parentDocumentFilter.replace(bypass, 0,
							getFormattedTextField().getText().length(),
							formatted, attributeSet);
					getFormattedTextField().setCaretPosition(Math.min(caretPos,
							getFormattedTextField().getText().length()));
					changeValueEnd();
					return;
				}
	
				// Wenn ich nur ein eingeben will
				int masKeyCar = offset;
				// Single character in overwrite mode: literals at the offset are written first and
				// stepped over until a key slot accepts the character.
				for (int i = 0; i < text.length() && masKeyCar < mask.length; i++) {
					// Ist an der Position ein Literal
					if (isLiteral(mask[masKeyCar])) {
						// Das Literal setzen
						parentDocumentFilter.replace(bypass, masKeyCar, length,
								String.valueOf(mask[masKeyCar]), attributeSet);
						masKeyCar++;
						// Wenn das neue Zeichen der Maske entspricht nur dann weiter
						// sonst nochmal mit dem Buchstaben anfangen
						if (masKeyCar < mask.length && mask[masKeyCar] != text.charAt(i))
							i--;
					} else {
						char newChar = mapCharToMaskChar(text.charAt(i), mask[masKeyCar]);
						// A character the key rejects is silently dropped and the caret position
						// does not advance.
						if (newChar != NULL_KEY) {
							parentDocumentFilter.replace(bypass, masKeyCar, length,
									String.valueOf(newChar), attributeSet);
							masKeyCar++;
						}
					}
				}
			}
			changeValueEnd();
			
		}
	}

}
