/*
 * Handles boolean values shown as one of two words taken from a format such as "yes/no". The
 * constructor splits the format at the first slash and finds the first position where the two
 * words differ, ignoring case. The document filter then replaces the whole text with the word
 * whose letter at that position matches the first typed character. Deleting is always rejected,
 * '?' switches to the text for a null value, and toObjectValue and toStringValue map between the
 * words and Boolean values.
 */
package de.evmevel.skin.components.extra.textfield;

import de.evmevel.skin.components.fieldlevel.IFormattedWidget;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class ProgressLogicalFormatter extends AbstractProgressFormatter
{
    private String trueString;
    private String falseString;
    private int mismatchIndex = -1;

    public ProgressLogicalFormatter(IFormattedWidget widget, String trueString) {
        super(widget, trueString);

        // Formats of one character or less are rejected; without a slash the whole format is the
        // true word and the false word is empty.
        int len = trueString.length();
        if (len<=1) {
            throw new IllegalArgumentException("Wrong format! Usage: trueString/falseString -- One of the 2 strings can be empty.");
        }
        int sep = trueString.indexOf("/");
        if (sep==-1) {
            this.trueString = trueString;
            falseString = "";
        }
        else {
            this.trueString = trueString.substring(0, sep);
            falseString = len>sep?trueString.substring(sep+1):"";
        }
        // mismatchIndex ends as the first index where the words differ ignoring case: "yes/no"
        // gives 0 and "on/off" gives 1 ('n' against 'f'); with one word empty it is 0.
        if (this.trueString.length()>0 && falseString.length()>0)
        {
            // Find the first position where both strings differ:
            while(equalsIgnoreCase(this.trueString.charAt(++mismatchIndex),falseString.charAt(mismatchIndex))) {}
        }
        else {
            mismatchIndex = 0;
        }
    }

    /**
     * Compared ignoring case, so "YES" with "yes/no" gives TRUE; any other text, blank included,
     * gives FALSE.
     */
    public Object toObjectValue(String text)
    {
        return trueString.equalsIgnoreCase(text)?Boolean.TRUE:Boolean.FALSE;
    }

    /**
     * value must be non-null; anything but Boolean.TRUE gives the false word.
     */
    public String toStringValue(Object value)
    {
        return value.equals(Boolean.TRUE)?trueString:falseString;
    }

    public DocumentFilter getDocumentFilter() {
        return documentFilter;
    }

    private DocumentFilter documentFilter = new DocumentFilter()
    {
        // Deleting is never allowed; the text only changes as a whole through replace.
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            invalidEdit();
        }

        public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attrs) throws BadLocationException
        {
            changeValueStart();
            // Ignore empty input:
            if (string==null || string.length()==0) {
                return;
            }
            // Only the first typed character counts and the true word is tried first: with
            // "on/off", 'n' or 'N' gives "on" and 'f' gives "off".
            char first = string.charAt(0);
            if (match(first, trueString, mismatchIndex))
            {
                super.remove(fb, 0, fb.getDocument().getLength());
                super.insertString(fb, 0, trueString, null);
                changeValueEnd();
            }
            else if (match(first, falseString, mismatchIndex))
            {
                super.remove(fb, 0, fb.getDocument().getLength());
                super.insertString(fb, 0, falseString, null);
                changeValueEnd();
            }
            else if ('?'==first)
            {
                String value = valueToString(null);
                super.remove(fb, 0, fb.getDocument().getLength());
                super.insertString(fb, 0, value, null);
                changeValueEnd();
            }
            else {
                invalidEdit();
            }
        }
    };

    /**
     * An empty word is matched by any whitespace character, so typing a blank selects it;
     * otherwise the character at index is compared ignoring case.
     */
    private static boolean match(char ch, String text, int index) {
        if (text.length()==0)
            return Character.isWhitespace(ch);
        else
            return equalsIgnoreCase(ch,text.charAt(index));
    }

    private static boolean equalsIgnoreCase(char first, char second) {
        return Character.toLowerCase(first)==Character.toLowerCase(second);
    }
}
