/*
 * Formats and edits a number inside a Swing text field while the user types, keeping fixed text
 * before and after the number and handling signs, brackets, grouping and decimal places. The
 * constructor turns the custom format string into a DecimalFormat pattern, and records the lead-in
 * and lead-out lengths, the sign mode and the digit limits in fields. The DocumentFilter
 * intercepts removals and replacements. It parses the current text, applies the change to the
 * number, writes back the whole reformatted text and then places the caret. Caret offsets are
 * turned into a "decimal exponent" and back: positive while integer digits lie right of the caret,
 * 0 at the end of the integer part, negative inside the fraction. The NavigationFilter keeps the
 * caret out of the lead-in and lead-out, and isNegativeYet is state shared by insertChar, remove
 * and getDecimalExponent.
 */
package de.evmevel.skin.components.extra.textfield;

import de.evmevel.skin.components.fieldlevel.IFormattedWidget;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

/**
 * ProgressNumberFormatter handles the format of \"<lead-in><number format><lead-out>\", where lead-in and lead-out are
 * optional. lead-in and lead-out won't be editable.
 * <p/>
 * Handled number format characters:
 * <ul>
 * <li>'9': mandatory digit
 * <li>'>', '<': optional digit
 * <li>',': thousand separator
 * <li>'.': decimal separator
 * <li>'+': mandatory value sign
 * <li>'-': value sign for negative values
 * <li>'(' ... ')': bracket surrounded negative values
 * </ul>
 *
 * @see java.text.DecimalFormat
 */
public class ProgressNumberFormatter extends AbstractProgressFormatter
{

    /**
     * Built once in the constructor; every parse and format of the field text goes through it, so
     * its pattern also carries the lead-in, lead-out and sign text.
     */
    private DecimalFormat decimalFormat;
    /**
     * Number of fixed characters before the number; editable offsets start here. Set by
     * getDecimalFormat.
     */
    private int leadInLength = 0;
    /**
     * Number of fixed characters after the number; editable offsets end at text length minus this
     * value.
     */
    private int leadOutLength = 0;
    /**
     * These three symbols come from the built DecimalFormat's symbols, so they follow its locale
     * rather than the '.', ',' and '-' of the format string.
     */
    private char decimalSeparator;
    private char groupingSeparator;
    private char minusSign;
    /**
     * Mandatory integer digits ('9' in the format); getDecimalExponent never starts below this
     * value, so leading zeros count as editable positions.
     */
    private int minIntDigits;
    /**
     * Count of '9', '>' and '<' before the '.' of the positive format, also applied as the
     * DecimalFormat's maximum integer digits; typing more integer digits is rejected.
     */
    private int maxIntDigits;
    private int maxFracDigits;
    /**
     * True whenever the format has a '+' or '-' sign or surrounding brackets; false for a plain
     * number.
     */
    private boolean allowNagative;
    /**
     * Set by a '+' in the format: the sign is always shown, and a '+' or minus sign cannot be
     * deleted.
     */
    private boolean enforceSign;
    /**
     * True when the sign is the first character of the number format; the sign then occupies the
     * first editable offset.
     */
    private boolean leadingSign;
    /**
     * Set when the number format is enclosed in '(' and ')'; negative values are then shown in
     * brackets.
     */
    private boolean embraceNegative;
    /**
     * Tracks whether the current value is negative. insertChar sets it when the parsed text is
     * negative or a minus is typed, and clears it on '+'; remove clears it when text right after
     * the lead-in is removed with a leading sign. It also moves the editable range in
     * getDecimalExponent.
     */
    private boolean isNegativeYet;
    /**
     * Both filters are created lazily on first request and then reused, so their private helpers
     * see the same field state.
     */
    private DocumentFilter documentFilter;
    private NavigationFilter navigationFilter;


    /**
     * Creates a new progress number formatter.
     *
     * @param textField the textfield in whose document the number shall be formatted
     * @param format    the format string, which can contain a lead-in and a lead-out
     */
    public ProgressNumberFormatter(IFormattedWidget textField, String format)
    {
        super(textField, format);

        setOverwriteMode(false);

        // getDecimalFormat also sets leadInLength, leadOutLength, the sign flags and maxIntDigits
        // as side effects, so it must run before the symbols and limits below are read.
        this.decimalFormat = getDecimalFormat(format);
        this.decimalSeparator =
                decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
        this.groupingSeparator =
                decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();
        this.minusSign =
                decimalFormat.getDecimalFormatSymbols().getMinusSign();
        // maxIntDigits is read back from the format, which holds the value getDecimalFormat passed
        // to setMaximumIntegerDigits.
        this.minIntDigits = decimalFormat.getMinimumIntegerDigits();
        this.maxIntDigits = decimalFormat.getMaximumIntegerDigits();
        // maxFracDigits comes from the pattern: the number of digit characters after '.', e.g. 2
        // for "9.99".
        this.maxFracDigits = decimalFormat.getMaximumFractionDigits();
    }

    public char getDecimalSeparator()
    {
        return decimalSeparator;
    }

    @Override
    protected DocumentFilter getDocumentFilter()
    {
        // Built once; later calls return the same filter instance.
        if (documentFilter == null)
        {
            documentFilter = new DocumentFilter()
            {

                /**
                 * Removes a part of the value.
                 * Brackets and enforced signs are kept, the remaining text is reformatted
                 * and the caret is placed next to the removed part.
                 */
                public void remove(FilterBypass filterBypass, int offset, int length)
                        throws BadLocationException
                {
                    // Each path that changes the text below is closed by changeValueEnd; early
                    // returns that leave the text untouched skip it.
                    changeValueStart();

                    // read old value
                    JTextField ftf = getFormattedTextField();
                    String valueString = ftf.getText();
                    // The caret offset, not the removal offset, decides the decimal exponent, i.e.
                    // where in the number the edit happens.
                    int caretPosition = ftf.getCaretPosition();
                    int valueLn = valueString.length();
                    // if only the selection start character should be deleted (BACKSPACE)
                    boolean caretMode = offset == caretPosition;

                    // normalize offset and length
                    offset = Math.max(offset, leadInLength);
                    // The length is capped at valueLn - leadOutLength; the offset was raised to
                    // the first editable offset just before.
                    length = Math.min(length, valueLn - leadOutLength);

                    long number = 0;
                    try
                    {
                        // Only the integer part is kept through longValue. If the text does not
                        // parse, number stays 0, which getDigitCount maps to -1, so the exponent
                        // then starts at minIntDigits.
                        number = decimalFormat.parse(valueString).longValue();
                    }
                    catch (ParseException e)
                    {
                    }
                    int digits = getDigitCount(number);
                    // Example: text "12.34", minIntDigits 1, caret at 1 gives digits 2 and
                    // exponent 1; caret at 2 gives 0; caret at 3, right after the separator, gives
                    // -1.
                    int decimalExponent = getDecimalExponent(digits, valueString, caretPosition);

                    // Single-character removals get extra rules; for them caretMode tells whether
                    // the range starts at the caret, so the character lies right of it, or not, so
                    // it is taken to lie left of it.
                    if (length == 1)
                    {
                        char charInQuestion = valueString.charAt(offset);
                        // don't delete opening or closing brackets
                        if (charInQuestion == '(' || charInQuestion == ')')
                            return;
                        // don't delete mandatory signs
                        if (enforceSign)
                        {
                            // don't remove plus in front of number
                            if (charInQuestion == '+')
                                return;
                            // if there is a minus in front of the number, insert a plus instead
                            if (charInQuestion == minusSign)
                            {
                                // Removing the minus of a signed number flips the value to
                                // positive: insertChar with '+' reformats the absolute value when
                                // isNegativeYet is set.
                                insertChar(filterBypass, 0, '+', false);
                                changeValueEnd();
                                return;
                            }
                        }

                        if (caretMode)
                        {
                            // Exponent 0 means the caret ends the integer part, so the character
                            // right of it is the decimal separator, which stays.
                            if (decimalExponent == 0)
                                return;
                            // skip over a group separator
                            if (charInQuestion == groupingSeparator)
                            {
                                // On a grouping separator the digit after it is removed instead,
                                // unless that would reach the lead-out.
                                if (++offset > valueLn - leadOutLength)
                                    return;
                            }
                            // don't remove more than maxFracDigits
                            if (decimalExponent == getFracDigitCount(valueString, maxFracDigits) * -1 - 1)
                                return;
                        }
                        else // in delete mode
                        {
                            // don't remove the first fraction digit
                            if (decimalExponent == -1)
                                return;
                            // skip over a group separator
                            if (charInQuestion == groupingSeparator)
                            {
                                // On a grouping separator the digit before it is removed instead,
                                // unless that would enter the lead-in.
                                if (--offset < leadInLength)
                                    return;
                            }
                            // don't remove the most significant digit
                            if (decimalExponent == digits)
                                return;
                        }
                    }

                    // The text is split into the removed part and the parts before and after it;
                    // only newValue is put back between them.
                    String charString = valueString.substring(offset, offset + length);
                    String valuePrefix = valueString.substring(0, offset);
                    String valuePostfix = valueString.substring(offset + length);

                    // set when the removed part doesn't contain the decimal separator
                    boolean alreadyDeleted = false;

                    int lastPos = valuePrefix.length();
                    int nextPos = valuePostfix.length();

                    // atLeft means the removal starts right after the lead-in and atRight that it
                    // runs up to the lead-out; both together mean the whole number was removed.
                    boolean atLeft = lastPos == leadInLength;
                    boolean atRight = nextPos == leadOutLength;

                    int decPos = 0;
                    // newValue collects filler characters that keep the remaining text parsable:
                    // the sign slot, a bracket blank, a '0' or the decimal separator.
                    StringBuffer newValue = new StringBuffer(3);

                    // removal starts right after the lead-in
                    if (atLeft)
                    {
                        // - on a leading sign insert '+' or ' '
                        if (leadingSign)
                        {
                            // Text right after the lead-in is the sign slot with a leading sign,
                            // so the value becomes positive and the slot gets '+' or a blank.
                            isNegativeYet = false;
                            if (enforceSign)
                                newValue.append('+');
                            else
                                newValue.append(' ');
                        }
                        // - insert ' '
                        if (embraceNegative)
                            newValue.append(' ');
                        // - if all deleted, insert '0'
                        if (atRight)
                            newValue.append('0');
                    }

                    // the remaining number is enclosed by sign characters
                    char lastFormatChar = 0;
                    char nextFormatChar = 0;
                    // A single remaining character between lead-in and removal, or between removal
                    // and lead-out, is a sign or bracket; if nothing else of the number survives,
                    // a '0' is put between them. Example: removing "123" from "-123" leaves "-",
                    // which becomes "-0".
                    if ((leadingSign || embraceNegative) && lastPos - leadInLength == 1)
                        lastFormatChar = valuePrefix.charAt(lastPos - 1);
                    if ((!leadingSign || allowNagative) && nextPos - leadOutLength == 1)
                        nextFormatChar = valuePostfix.charAt(0);
                    // - insert '0'
                    if (lastFormatChar == '+' || lastFormatChar == '-' || lastFormatChar == ' ')
                        newValue.append('0');
                    // - insert '0'
                    if (nextFormatChar == '+' || nextFormatChar == '-')
                        newValue.append('0');
                    // - insert '0'
                    if (lastFormatChar == '(' && nextFormatChar == ')')
                        newValue.append('0');

                    // - on decimalSeparator insert decimal separator
                    if (charString.indexOf(decimalSeparator) > -1)
                    {
                        // A removed decimal separator is put back, so the fraction digits stay
                        // fraction digits after the reparse.
                        newValue.append(decimalSeparator);
                    }
                    else
                    {
                        // The flag is true when the removed text holds no decimal separator, so it
                        // does not mean a removal happened.
                        alreadyDeleted = true;
                    }

                    // reformat the new value; an unparsable value is kept as it is
                    String newValueString = valuePrefix + newValue + valuePostfix;
                    // Parsing and formatting again restores grouping separators and padding; text
                    // that does not parse is written as it is.
                    try
                    {
                        Number valueNumber = decimalFormat.parse(newValueString);
                        newValueString = decimalFormat.format(valueNumber);
                    }
                    catch (ParseException pe)
                    {
                    }

                    // replace the whole text
                    super.remove(filterBypass, 0, valueLn);
                    // super here is DocumentFilter, which hands the call straight to the bypass,
                    // so the whole-text rewrite does not run back into this filter.
                    super.insertString(filterBypass, 0, newValueString, null);

                    // calculate the new caret position
                    int newCaretPosition;
                    // Caret placement depends on whether the decimal separator was in the removed
                    // text and on how many characters were removed.
                    if (alreadyDeleted)
                    {
                        // - a single character removed
                        if (length == 1)
                        {
                            boolean caretInIntegerPart = false;
                            // - caret was located in the integer part of the old value
                            if (decimalExponent >= 0 && decimalExponent <= minIntDigits)
                                caretInIntegerPart = true;
                            int newValueLn = newValueString.length();
                            if (caretInIntegerPart)
                            {
                                // Example: removing a digit from "1,234" gives "234"; the text
                                // shrinks by two because the grouping separator is gone too, so
                                // the caret moves one further left.
                                int valueDiff = valueLn - newValueLn;
                                if (valueDiff == 0)
                                {
                                    // - use the effective next digit, when same number of digits
                                    newCaretPosition = nextDigit(newValueString, offset, true);
                                }
                                // - when the length is decreased by two, a group separator was removed as well
                                else if (valueDiff == 2)
                                    newCaretPosition = offset - 1;
                                else
                                    newCaretPosition = offset;
                            }
                            else
                                newCaretPosition = nextDigit(newValueString, offset, false);
                        }
                        else
                        {
                            // use the exponent after the removed part for integer digits, otherwise at 'offset'
                            int newDecimalExponent;
                            // For a removal inside the integer part the exponent after the removed
                            // part is kept, so the caret stays before the same digits; elsewhere
                            // the exponent at the removal start is used.
                            if (decimalExponent > 0)
                                newDecimalExponent = getDecimalExponent(digits, valueString, offset + length);
                            else
                                newDecimalExponent = getDecimalExponent(digits, valueString, offset);
                            newCaretPosition = decimalExponentToCaretPostion(newValueString, newDecimalExponent);
                        }
                    }
                    else
                    {
                        // the decimal separator was part of the removed text:
                        // set the caret at the decimal separator or at the end of the number when maxFracDigits==0
                        if (maxFracDigits == 0)
                            newCaretPosition = newValueString.length() - leadOutLength;
                        else
                            newCaretPosition = newValueString.indexOf(decimalSeparator);
                    }

                    if (newCaretPosition >= 0)
                        ftf.setCaretPosition(newCaretPosition);
                    changeValueEnd();
                }

                // inserts a single character at the given offset
                private void insertChar(FilterBypass filterBypass, int offset, char c, boolean isDelta)
                        throws BadLocationException
                {
                    JFormattedTextField ftf = getFormattedTextField();
                    String text = ftf.getText();
                    int length = text.length();
                    long number = 0;
                    double realNumber = 0.0;
                    if (length > 0)
                    {
                        Number valueNumber = null;
                        try
                        {
                            valueNumber = decimalFormat.parse(text);
                            number = valueNumber.longValue();
                            realNumber = valueNumber.doubleValue();
                            // isNegativeYet is only set here, never cleared, so a sign the user
                            // typed on an empty or zero value is kept.
                            if (realNumber < 0.0)
                                isNegativeYet = true;
                        }
                        catch (ParseException e)
                        {
                        }
                    }

                    // treat decimal point
                    if (c == decimalSeparator)
                    {
                        // The separator is never inserted; the caret jumps right after the
                        // existing one, or stays put when the text has none.
                        int pos = text.indexOf(decimalSeparator);
                        if (pos > -1)
                            ftf.setCaretPosition(pos + 1);
                        return;
                    }
                    // treat negative numbers
                    if (allowNagative && c == minusSign)
                    {
                        if (!isNegativeYet)
                        {
                            isNegativeYet = true;
                            int caretPos = ftf.getCaretPosition();
                            // The value is reformatted as -|value| and the caret put back at its
                            // old offset; a value that is already negative is left unchanged.
                            double posNumber = -1.0 * Math.abs(realNumber);
                            String newText = decimalFormat.format(posNumber);
                            super.remove(filterBypass, 0, length);
                            super.insertString(filterBypass, 0, newText, null);
                            ftf.setCaretPosition(caretPos);
                        }
                        return;
                    }
                    // treat positive numbers
                    if (c == '+')
                    {
                        // The '+' branch runs even when negatives are not allowed; it only acts
                        // when isNegativeYet is set, writing |value|.
                        if (isNegativeYet)
                        {
                            isNegativeYet = false;
                            int caretPos = ftf.getCaretPosition();
                            double posNumber = Math.abs(realNumber);
                            String newText = decimalFormat.format(posNumber);
                            super.remove(filterBypass, 0, length);
                            super.insertString(filterBypass, 0, newText, null);
                            ftf.setCaretPosition(caretPos);
                        }
                        return;
                    }
                    // treat numbers (0..9)
                    if (Character.isDigit(c))
                    {
                        int caretPos = ftf.getCaretPosition();
                        int digits = getDigitCount(number);
                        // The exponent decides the mode: 0 appends to the integer part, mandatory
                        // integer positions and fraction positions are overwritten, other
                        // positions get an insertion.
                        int decimalExponent = getDecimalExponent(digits, text, caretPos);

                        // caret at the end of the integer part: append the digit to the integer
                        if (decimalExponent == 0 && decimalExponent <= minIntDigits)
                        {
                            // don't add more than maxIntDigits
                            if (digits >= maxIntDigits)
                            {
                                invalidEdit();
                                return;
                            }

                            // add character to number (004 -> 0045)
                            int moreSigificantDigit = Integer.parseInt(Character.toString(c));
                            // Example: 4 with '5' gives 45, -4 gives -45; the sign of the old
                            // value is kept. A value of 0 marked negative would give 5, so it is
                            // negated to -5.
                            long newValue = number * 10;
                            if (newValue < 0)
                                newValue -= moreSigificantDigit;
                            else
                                newValue += moreSigificantDigit;

                            // avoid positive number when number was x<=0
                            if (isNegativeYet && newValue >= 0)
                                newValue *= -1;

                            // calculate effective newOffset
                            String pre = decimalFormat.format(newValue);
                            // Only the integer part of the new formatting is kept, ending at the
                            // decimal separator. Without one, the whole text is used and the caret
                            // goes before a closing bracket.
                            int newOffset = pre.indexOf(decimalSeparator);
                            if (newOffset == -1)
                            {
                                newOffset = pre.length();
                                if (pre.charAt(newOffset - 1) == ')')
                                    newOffset--;
                            }
                            else
                                pre = pre.substring(0, newOffset);

                            // end of the old integer part
                            int lastInt = text.indexOf(decimalSeparator);
                            if (lastInt == -1)
                                lastInt = text.length();

                            // The old integer part, everything up to the old separator, is
                            // replaced, so the existing fraction digits and lead-out survive.
                            // Example: "4.50" with '5' typed at the separator becomes "45" +
                            // ".50".
                            super.remove(filterBypass, 0, lastInt);
                            super.insertString(filterBypass, 0, pre, null);
                            ftf.setCaretPosition(newOffset);

                            return;
                        }

                        // handle overwriting when the edit position is out of int digit range or with decimals
                        int fracDigits = getFracDigitCount(text, maxFracDigits);
                        // Example: "12.34" with the caret at 3, exponent -1: typing '7' replaces
                        // the '3' to give "12.74", and the caret moves to 4.
                        if (!isDelta && ((decimalExponent > 0 && decimalExponent <= minIntDigits) || (decimalExponent < 0 && offset < length - leadOutLength)))
                        {
                            // don't add more than maxFracDigits
                            if (decimalExponent < 0 && fracDigits > maxFracDigits)
                            {
                                invalidEdit();
                                return;
                            }

                            // replace the character at offset
                            int newOffset = nextDigit(text, offset, false);
                            // nextDigit first steps over one static character, such as a grouping
                            // separator, so a digit is replaced rather than a format character.
                            super.replace(filterBypass, newOffset, 1, String.valueOf(c), null);
                            ftf.setCaretPosition(nextDigit(text, newOffset, true));

                            return;
                        }

                        // don't add more than maxIntDigits or maxFracDigits
                        if ((decimalExponent > 0 && digits >= maxIntDigits) || (decimalExponent < 0 && !isDelta && fracDigits >= maxFracDigits))
                        {
                            invalidEdit();
                            return;
                        }

                        int newOffset = nextDigit(text, offset, false);
                        // The digit goes into the raw text, and the parse and format below regroup
                        // the integer part and trim the result to the format's limits.
                        String newValue = text.substring(0, newOffset) + c + text.substring(newOffset);

                        // reformat value string
                        try
                        {
                            Number valueNumber = decimalFormat.parse(newValue);
                            newValue = decimalFormat.format(valueNumber);
                        }
                        catch (ParseException pe)
                        {
                        }

                        super.remove(filterBypass, 0, length);
                        super.insertString(filterBypass, 0, newValue, null);
                        newOffset = nextDigit(newValue, newOffset, true);
                        // nextDigit may step past the end of the new text, so the caret is clamped
                        // to its length.
                        if (newOffset > newValue.length())
                            newOffset = newValue.length();
                        ftf.setCaretPosition(newOffset);

                        return;
                    }
                }

                /**
                 * Replaces the given range with the typed text.
                 * - a null text resets the value
                 * - text without a digit, decimal separator or sign is rejected
                 * - otherwise the selection is removed and the characters are inserted one by one
                 */
                public void replace(FilterBypass filterBypass, int offset, int length, String string,
                        AttributeSet attributes)
                        throws BadLocationException
                {
                    // handle 'string' input
                    if (string == null)
                    {
                        // A null replacement is treated like a typed "?", which resets the field
                        // below.
                        string = "?";
                    }

                    // read old value
                    JFormattedTextField ftf = getFormattedTextField();
                    String txtStr = ftf.getText();
                    int strLn = string.length();
                    // reset the value
                    if (strLn == 1 && string.charAt(0) == '?')
                    {
                        // - out complete string
                        super.remove(filterBypass, 0, txtStr.length());
                        // The whole text is replaced with valueToString(null); a typed "?" alone
                        // has the same effect.
                        super.insertString(filterBypass, 0, valueToString(null), attributes);
                        changeValueEnd();
                        return;
                    }
                    // check that we have a number to add
                    if (string.indexOf('0') > -1
                            || string.indexOf('1') > -1
                            || string.indexOf('2') > -1
                            || string.indexOf('3') > -1
                            || string.indexOf('4') > -1
                            || string.indexOf('5') > -1
                            || string.indexOf('6') > -1
                            || string.indexOf('7') > -1
                            || string.indexOf('8') > -1
                            || string.indexOf('9') > -1
                            || (maxFracDigits > 0 && string.indexOf(decimalSeparator) > -1)
                            || (allowNagative && (string.indexOf('+') > -1 || string.indexOf(minusSign) > -1)))
                    {

                        // delete old selection
                        if (length > 0)
                        {
                            // The selection is removed through this filter's own remove, so it is
                            // reformatted; the text and offset are then taken from the field
                            // again.
                            remove(filterBypass, offset, length);
                            txtStr = ftf.getText();
                            offset = ftf.getCaretPosition();
                        }
                        // after deletion caret has the correct position

                        // when the string is consists only of lead-in and lead-out fill it with 0
                        if (txtStr.length() <= leadInLength + leadOutLength)
                        {
                            // If only lead-in and lead-out are left, a formatted zero is put in
                            // first, so insertChar has a number to work on, and the caret goes to
                            // its separator.
                            super.remove(filterBypass, 0, txtStr.length());
                            String newTxtStr = decimalFormat.format(0);
                            super.insertString(filterBypass, 0, newTxtStr, attributes);
                            int newOffset = newTxtStr.indexOf(decimalSeparator);
                            if (newOffset > -1)
                                ftf.setCaretPosition(newOffset);
                        }

                        // tells insertChar that a selection has been deleted
                        boolean isDelta = length > 0;

                        // handle input character
                        for (int pos = 0; pos < strLn; ++pos)
                        {
                            // Characters go through insertChar one at a time; each continues at
                            // the caret the previous one left behind.
                            char c = string.charAt(pos);
                            insertChar(filterBypass, offset, c, isDelta);
                            offset = ftf.getCaretPosition();
                        }

                        changeValueEnd();

                    }
                    else
                    {
                        // Text without any usable character changes nothing and is reported
                        // through invalidEdit.
                        invalidEdit();
                        return;
                    }
                }

                // Returns the offset of the next editable position: with goFurther it first moves
                // one step right, then skips one static character that is not a digit, decimal
                // separator or ')'. Example: in "1,234" offset 1 gives 2. Only one character is
                // skipped per call.
                private int nextDigit(String text, int offset, boolean goFurther)
                {
                    int length = text.length();
                    if (goFurther && offset <= length - leadOutLength)
                        offset++;

                    // skip static segments
                    if (offset < length - leadOutLength)
                    {
                        char c = text.charAt(offset);
                        if (c != decimalSeparator && c != ')' && !Character.isDigit(c) && offset < length - leadOutLength)
                            offset++;
                    }

                    return offset;
                }
            };
        }
        return documentFilter;
    }

    @Override
    public NavigationFilter getNavigationFilter()
    {
        // Built once; every caret movement on the field passes through it.
        if (navigationFilter == null)
        {
            navigationFilter = new NavigationFilter()
            {

                // keeps the caret between lead-in and lead-out
                private int fixPos(int offset)
                {
                    // Clamps an offset to the range from leadInLength to text length minus
                    // leadOutLength, so the caret and selection ends stay inside the number part.
                    int length = getFormattedTextField().getText().length();
                    if (offset < leadInLength)
                        offset = leadInLength;
                    if (offset > length - leadOutLength)
                        offset = length - leadOutLength;
                    return offset;
                }

                @Override
                public int getNextVisualPositionFrom(JTextComponent text, int pos, Position.Bias bias,
                        int direction, Position.Bias[] biasRet)
                        throws BadLocationException
                {
                    // Arrow keys and similar moves are clamped after the default computation.
                    return fixPos(super.getNextVisualPositionFrom(text, pos, bias, direction, biasRet));
                }

                @Override
                public void moveDot(FilterBypass fb, int dot, Position.Bias bias)
                {
                    // moveDot extends a selection, setDot places the caret; both are clamped, so
                    // neither can land in fixed text.
                    super.moveDot(fb, fixPos(dot), bias);
                }

                public void setDot(FilterBypass fb, int dot, Position.Bias bias)
                {
                    super.setDot(fb, fixPos(dot), bias);
                }
            };
        }

        return navigationFilter;
    }

    /**
     * Builds the DecimalFormat for the given format string and records the lead-in and lead-out lengths
     * and the sign handling.
     */
    private DecimalFormat getDecimalFormat(String formatStr)
    {
        // Splits the format into lead-in, number format and lead-out, sets the sign flags and
        // maxIntDigits, and builds a pattern with a positive and, when signs are allowed, a
        // negative subpattern. Example: "Total: 9,999.99 EUR" gives lead-in "Total: ", number
        // "9,999.99", lead-out " EUR" and the pattern "'Total: '0,000.00' EUR'".
        char[] chars = formatStr.toCharArray();
        StringBuffer leadingString = new StringBuffer();
        StringBuffer format = new StringBuffer();
        StringBuffer posNumberFormat = new StringBuffer();
        StringBuffer negNumberFormat = new StringBuffer();
        StringBuffer trailingString = new StringBuffer();

        // build the lead-in
        int pos = 0;
        // The lead-in runs up to the first format character; the number format is the next run of
        // format characters, and all the rest is lead-out, even if it holds format characters
        // again.
        for (; pos < chars.length && "+-9><,.()".indexOf(chars[pos]) == -1; ++pos)
            leadingString.append(chars[pos]);

        // build the number format
        final String codeChars = "+-9><,.()";
        // Each code character maps to the pattern character at the same index: '9' becomes the
        // mandatory digit '0', '>' and '<' become the optional digit '#', all others stay as they
        // are.
        final String codeCharsI18N = "+-0##,.()";
        for (; pos < chars.length && codeChars.indexOf(chars[pos]) != -1; ++pos)
        {
            int index = codeChars.indexOf(chars[pos]);
            if (index > -1)
                format.append(codeCharsI18N.charAt(index));
        }

        // build the lead-out
        for (; pos < chars.length; ++pos)
            trailingString.append(chars[pos]);

        leadInLength = leadingString.length();
        leadOutLength = trailingString.length();

        // extract the number sign and build the number format
        char sign = ' ';
        int formatLen = format.length();
        // The number part must not be empty, as its first and last characters are read here.
        char firstChar = format.charAt(0);
        char lastChar = format.charAt(formatLen - 1);

        // is sign position and sign
        if (firstChar == '+' || firstChar == '-')
        {
            // A sign at the start makes the sign leading; a sign at the end is trailing; a '('
            // first and a ')' last select bracket mode.
            leadingSign = true;
            sign = firstChar;
        }
        else if (lastChar == '+' || lastChar == '-')
            sign = lastChar;
        else if (firstChar == '(' && lastChar == ')')
            sign = firstChar;

        // preparation of number format components
        allowNagative = true;
        switch (sign)
        {
            // '+': the positive form keeps '+', the negative form has '-' at the same place.
            // Example: "+0,000" and "-0,000".
            case '+':
                enforceSign = true;
                posNumberFormat.append(format);
                if (leadingSign)
                    negNumberFormat.append(format).setCharAt(0, '-');
                else
                    negNumberFormat.append(format).setCharAt(formatLen - 1, '-');
                break;
            // '-' leading: positive values show a blank in the sign slot. '-' trailing: the sign
            // is cut from both forms and the negative lead-out gets '-' below.
            case '-':
                posNumberFormat.append(format);
                negNumberFormat.append(format);
                if (leadingSign)
                    posNumberFormat.setCharAt(0, ' ');
                else
                {
                    posNumberFormat.setLength(formatLen - 1);
                    negNumberFormat.setLength(formatLen - 1);
                }
                break;
            // Brackets: negative values use "(...)", positive values a blank in place of '(' and
            // nothing in place of ')'.
            case '(':
                embraceNegative = true;
                negNumberFormat.append(format);
                posNumberFormat.append(format);
                posNumberFormat.setCharAt(0, ' ');
                posNumberFormat.setLength(formatLen - 1);
                break;
            // Without sign or brackets no negative subpattern is built.
            default:
                posNumberFormat = format;
                allowNagative = false;
                break;
        }

        // set maxIntDigits to the number of digits
        maxIntDigits = 0;
        // Counts digit characters before '.', grouping characters excluded. Example: "0,000.00"
        // gives 4.
        for (int i = 0; i < posNumberFormat.length(); i++)
        {
            char c = posNumberFormat.charAt(i);
            if (c == '.')
                break;
            if (c == '#' || c == '0')
                maxIntDigits++;
        }

        // build format string
        StringBuffer formatBuffer = new StringBuffer();
        // -lead-in
        if (leadingString.length() > 0)
            formatBuffer.append("'").append(leadingString).append("'");
        // -integer part
        formatBuffer.append(posNumberFormat);
        // -lead-out
        boolean insertSign = enforceSign && !leadingSign;
        if (trailingString.length() > 0 || insertSign)
        {
            formatBuffer.append("'");
            if (insertSign)
                formatBuffer.append('+');
            formatBuffer.append(trailingString).append("'");
        }
        // -negative integer part
        if (allowNagative)
        {
            // The negative subpattern after ';' supplies its own prefix and suffix; digit counts
            // and grouping come from the positive one.
            formatBuffer.append(";");
            // -lead-in
            if (leadingString.length() > 0)
                formatBuffer.append("'").append(leadingString).append("'");
            // -negative integer part
            formatBuffer.append(negNumberFormat);
            // -lead-out
            boolean insetNagSign = !leadingSign && (sign == '+' || sign == '-');
            if (trailingString.length() > 0 || insetNagSign)
            {
                formatBuffer.append("'");
                if (insetNagSign)
                    formatBuffer.append('-');
                formatBuffer.append(trailingString).append("'");
            }
        }

        String formatText = formatBuffer.toString();
        DecimalFormat valueFormat = new DecimalFormat(formatText);
        // Caps the integer digits DecimalFormat shows at the count of digit characters in the
        // format.
        valueFormat.setMaximumIntegerDigits(maxIntDigits);

        return valueFormat;
    }

    /**
     * Empty text means no value; text that does not parse also gives null, after printing the
     * stack trace.
     */
    public Object toObjectValue(String text)
    {
        if ("".equals(text))
        {
            return null;
        }

        try
        {
            return decimalFormat.parse(text);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public String toStringValue(Object value)
    {
        Number number = (Number) value;
        // With only optional integer digits and no fraction, a zero value is shown as empty text.
        if (number.doubleValue() == 0 && minIntDigits == 0 && maxFracDigits == 0)
            return "";
        return decimalFormat.format(number.doubleValue());
    }

    public boolean isNegativeAllowed()
    {
        return allowNagative;
    }

    /**
     * Counts the digits right after the decimal separator, stopping at the first non-digit or the
     * end of the text, and returns at most fracDigits. Example: "12.3 EUR" with 2 returns 1.
     * Without a separator, or with fracDigits 0 or less, fracDigits itself is returned.
     */
    private int getFracDigitCount(String text, int fracDigits)
    {
        if (fracDigits > 0)
        {
            int length = text.length();
            int separatorIndex = text.indexOf(decimalSeparator);
            if (separatorIndex > -1)
            {
                separatorIndex++;
                for (int i = 0; i < fracDigits; ++i)
                    if (separatorIndex == length)
                        return i--;
                    else if (!Character.isDigit(text.charAt(separatorIndex)))
                        return i--;
                    else
                    {
                        separatorIndex++;
                    }
            }
        }
        return fracDigits;
    }

    /**
     * Walks from the first editable offset to the caret and counts down one per digit passed,
     * starting at max(digits, minIntDigits); grouping separators are skipped, and the decimal
     * separator counts only when reached at 0, giving -1. Once the walk reaches the end of the
     * editable range the result is 0.
     */
    private int getDecimalExponent(int digits, String text, int offset)
    {
        int lastEditableOffset = text.length() - leadOutLength;
        int decimalExponent = Math.max(digits, minIntDigits);
        int firstEditableOffset = leadInLength;
        // A leading sign or '(' takes the first editable offset, so the walk starts one further;
        // otherwise a negative value's trailing sign takes the last one.
        if (allowNagative && leadingSign || embraceNegative)
            ++firstEditableOffset;
        else if (isNegativeYet && !leadingSign || embraceNegative)
            --lastEditableOffset;

        for (int i = firstEditableOffset; i < offset; ++i)
        {
            if (i >= lastEditableOffset)
                return 0;
            char c = text.charAt(i);
            if (Character.isDigit(c))
                decimalExponent--;
            else if (c == decimalSeparator && decimalExponent == 0)
                decimalExponent--;
        }

        return decimalExponent;
    }

    /**
     * Inverse of getDecimalExponent: starts at the decimal separator, or at the end of the number
     * without one, and steps one digit left per positive exponent or right per negative one,
     * skipping one non-digit per step. Example: "1,234.5" with exponent 3 steps from 5 to 4, 3 and
     * 2, skipping the comma; the result is 2.
     */
    private int decimalExponentToCaretPostion(String text, int decimalExponent)
    {
        int newCaretPosition = text.indexOf(decimalSeparator);

        // without a decimal separator start at the end of the number
        if (newCaretPosition == -1)
            newCaretPosition = text.length() - leadOutLength;

        if (decimalExponent >= 0)
            for (int i = 0; i < decimalExponent; ++i)
            {
                if (--newCaretPosition >= 0)
                    if (!Character.isDigit(text.charAt(newCaretPosition)))
                        --newCaretPosition;
            }
        else
            for (int i = -1; i >= decimalExponent; --i)
            {
                ++newCaretPosition;
                if (newCaretPosition < text.length())
                    if (!Character.isDigit(text.charAt(newCaretPosition)))
                        ++newCaretPosition;
            }

        // The result never goes below -1, which callers take as "do not move the caret".
        if (newCaretPosition < -1)
            newCaretPosition = -1;

        return newCaretPosition;
    }

    /**
     * Number of decimal digits of the integer part, from the base-10 logarithm of |number| + 0.1.
     * Example: 9 gives ceil(0.959) = 1, 10 gives ceil(1.004) = 2, 100 gives 3. Zero gives -1, so
     * callers fall back to minIntDigits.
     */
    private static int getDigitCount(long number)
    {
        return (int) Math.ceil(Math.log(Math.abs(number) + 0.1) / Math.log(10));
    }

}
