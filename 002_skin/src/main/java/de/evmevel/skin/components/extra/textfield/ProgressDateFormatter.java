/*
 * Formats and edits date and date-time values in a fixed-width text field whose layout is rebuilt
 * from the widget format and a day/month/year order. The constructor derives a SimpleDateFormat
 * pattern, the start of each entry in it and the length of the date part. The document filter
 * keeps the text exactly as long as that pattern, writing digits over blanks and skipping
 * separators. toObjectValue reads the entries back at the stored offsets and builds a Date through
 * a strict Calendar, and toStringValue formats Dates with the same pattern, so typed text and
 * displayed value share one layout. The logger is set to Level.OFF when the class loads.
 */
package de.evmevel.skin.components.extra.textfield;

import de.evmevel.skin.components.fieldlevel.IFormattedWidget;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class ProgressDateFormatter extends AbstractProgressFormatter
{
    /**
     * Letters of the order string, compared after each of its characters is upper-cased.
     */
    private static final char YEAR = 'Y';
    private static final char MONTH = 'M';
    private static final char DAY = 'D';
    /**
     * Letters written into the rebuilt SimpleDateFormat pattern and stored in entrySequence.
     */
    private static final char JAVA_DAY = 'd';
    private static final char JAVA_MONTH = 'M';
    private static final char JAVA_YEAR = 'y';

    private static final Logger logger = Logger.getLogger("de.evmevel.skin.components.extra.textfield.ProgressDateFormatter");

    static {
        logger.setLevel(Level.OFF);
    }

    private DocumentFilter documentFilter;
    private DateFormat dateFormat;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Rebuilt pattern whose length is the fixed length of the field text; each of its characters
     * tells the filter whether a position holds an entry digit or a separator.
     */
    private String formatPattern;
    /**
     * Either 2 or 4, set in the constructor.
     */
    private int yearEntryLength;
    /**
     * Stays 0 when the format has no non-digit before its time part, in which case the entries
     * follow each other with nothing between them.
     */
    private char dateSeparator = 0;
    /**
     * Day, month and year letters in display order; after the constructor each appears exactly
     * once.
     */
    private char[] entrySequence = new char[3];
    /**
     * Start index of each entry in formatPattern, parallel to entrySequence.
     */
    private int[] entryOffset = new int[3];
    /**
     * Length of the date part including separators, counting only entries found in the order
     * string; it is also the index where the time part starts, e.g. 10 for "dd/MM/yyyy".
     */
    private int dateFormatLength;
    private boolean hasTimePart = false;
    private boolean hasMilliseconds = false;
    private char timeSeparator = ':';
    private char msSeparator = '.';

    public ProgressDateFormatter(IFormattedWidget widget, String format) {
        super(widget,format);

        setOverwriteMode(false);

        calendar.setLenient(false);

        String upperFormat = format.toUpperCase();
        // A time part is assumed only when "HH:" occurs; its index also bounds the search for the
        // date separator below.
        if (upperFormat.indexOf("HH:")>-1) {
            hasTimePart = true;
        }

        // Only the relative order of D, M and Y in this string is used; the switch below ignores
        // every other character.
        String dateOrder = (String)UIManager.get("skinClient.dateOrder");
        if (dateOrder==null) {
             // fallback: short date pattern of the default locale
            dateOrder = ((SimpleDateFormat)SimpleDateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
        }

        // Splitting on each non-digit leaves the digit groups, and the longest decides the year
        // width: "99/99/9999" gives 4, "99/99/99" gives 2.
        String[] parts = upperFormat.split("[^\\d]");
        if (parts.length>1) {
            // Analysing year length:
            for (int k = 0; k < parts.length; k++) {
                yearEntryLength = Math.max(yearEntryLength, parts[k].length());
            }
            yearEntryLength = (yearEntryLength >= 4) ? 4 : 2;

            int limit;
            if (hasTimePart) {
                limit = upperFormat.indexOf("HH:");
            }
            else {
                limit = upperFormat.length();
            }
            // The first non-digit before the time part becomes the separator placed between all
            // three entries.
            for (int k=0;k<limit;k++) {
                if (!Character.isDigit(upperFormat.charAt(k))) {
                    dateSeparator = upperFormat.charAt(k);
                    break;
                }
            }
        }
        else {
            // Without separators the total width decides: 8 or more characters, as in "99999999",
            // mean a 4-digit year, otherwise 2.
            yearEntryLength = upperFormat.length()>=8?4:2;
        }

        boolean monthSeen = false;
        boolean daySeen = false;
        boolean yearSeen = false;

        // Only the first occurrence of each letter counts, so an order string like "dd.MM.yyyy"
        // yields exactly d, M, y.
        int seqIndex = 0;
        int orderLength = dateOrder.length();
        for (int charIndex=0; charIndex< orderLength; charIndex++)
        {
            switch(Character.toUpperCase(dateOrder.charAt(charIndex)))
            {
                case DAY:
                    if (!daySeen) {
                        daySeen = true;
                        entrySequence[seqIndex++] = JAVA_DAY;
                        dateFormatLength+= 2;
                    }
                    break;
                case MONTH:
                    if (!monthSeen) {
                        monthSeen = true;
                        entrySequence[seqIndex++] = JAVA_MONTH;
                        dateFormatLength+= 2;
                    }
                    break;
                case YEAR:
                    if (!yearSeen) {
                        yearSeen = true;
                        entrySequence[seqIndex++] = JAVA_YEAR;
                        dateFormatLength+= yearEntryLength;
                    }
                    break;
            }
        }
        // Letters missing from the order string are appended in day, month, year order so
        // entrySequence is always full; they are not added to dateFormatLength.
        if (!daySeen) {
            entrySequence[seqIndex++] = JAVA_DAY;
        }
        if (!monthSeen) {
            entrySequence[seqIndex++] = JAVA_MONTH;
        }
        if (!yearSeen) {
            entrySequence[seqIndex++] = JAVA_YEAR;
        }
        // Two separators sit between three entries: "dd/MM/yyyy" gives 2+2+4+2 = 10.
        if (dateSeparator!=0) {
            dateFormatLength+= 2;
        }

        // Reconstructing the pattern:

        StringBuffer buffer = new StringBuffer(10);
        // Example with order d-M-y, separator '/' and a 4-digit year: the pattern becomes
        // "dd/MM/yyyy" with entry offsets 0, 3 and 6.
        for (int entryIndex=0; entryIndex<entrySequence.length; entryIndex++)
        {
            if (entryIndex>0 && dateSeparator!=0) {
                buffer.append(dateSeparator);
            }
            entryOffset[entryIndex] = buffer.length();
            int entryLength = getEntryLength(entrySequence[entryIndex]);
            for (int k=0;k<entryLength;k++) {
                buffer.append(entrySequence[entryIndex]);
            }
        }

        if (hasTimePart) {
            // Take time part from originally upper cased format:
            String timeSuffix = upperFormat.substring(dateFormatLength);
            // Replace upper cased minutes/seconds:
            timeSuffix = timeSuffix.replaceAll(":MM",":mm");
            timeSuffix = timeSuffix.replaceAll(":SS",":ss");
            // Check milliseconds:
            if (timeSuffix.indexOf(".S")>0) {
                hasMilliseconds = true;
            }
            buffer.append(timeSuffix);
        }
        formatPattern = buffer.toString();

        // Used only by toStringValue; parsing goes through the entry offsets instead.
        dateFormat = new SimpleDateFormat(formatPattern);
    }

    /**
     * Width of an entry in the pattern; 0 for any character that is not one of the three entry
     * letters.
     */
    private int getEntryLength(char c)
    {
        switch(c)
        {
            case JAVA_MONTH:
            case JAVA_DAY:
                return 2;
            case JAVA_YEAR:
                return yearEntryLength;
            default:
                return 0;
        }
    }

    /**
     * Reads one entry from the current field text at its stored offset, returning -1 when the text
     * is shorter than the pattern or the entry is blank. Blanks inside become '0' and zeros pad a
     * short entry on the right, so "05" gives 5 but "5 " trims to "5" and gives 50.
     */
    private int getEntry(char c)
    {
        int index = entryToIndex(c);
        int offset = entryOffset[index];
        int entryLength = getEntryLength(c);
        String text = getFormattedTextField().getText();
        if (text.length()<formatPattern.length()) {
            return -1;
        }
        String digits = text.substring(offset, offset + entryLength).trim().replace(' ','0');
        if (digits.length()==0) {
            return -1;
        }
        while (digits.length() < entryLength) {
            digits+= "0";
        }
        return Integer.parseInt(digits);
    }

    /**
     * Position of the letter in entrySequence, or -1; since the constructor always stores all
     * three letters, getEntry always finds its entry.
     */
    private int entryToIndex(char c)
    {
        int found = -1;
        for (int k=0;k<entrySequence.length; k++)
        {
            if (entrySequence[k]==c) {
                found = k;
                break;
            }
        }
        return found;
    }


    /**
     * Built once on first use and cached; the filter keeps the document as long as formatPattern,
     * with separators fixed and a digit or blank at every other position.
     */
    protected DocumentFilter getDocumentFilter()
    {
        if (documentFilter==null)
        {
            documentFilter = new DocumentFilter()
            {
                // Deleting never shortens the text: each non-separator position in the range
                // becomes a blank and the caret returns to the start of the range. Positions are
                // looked up in formatPattern, so the range must lie within the pattern length.
                public void remove(FilterBypass fb, int offset, int charsToRemove) throws BadLocationException
                {
                    changeValueStart();
                    logger.info("remove offset:" + offset + ", charsToRemove:" + charsToRemove);
                    int end = offset + charsToRemove;
                    for (int pos=offset; pos<end; pos++) {
                        char ch = formatPattern.charAt(pos);
                        if (ch!=dateSeparator && (!hasTimePart || (ch!=timeSeparator && ch!=msSeparator)) ) {
                            super.replace(fb, pos, 1, " ", null);
                        }
                    }
                    getFormattedTextField().setCaretPosition(offset);
                    changeValueEnd();
                }

                public void replace(FilterBypass fb, int offset, int len, String string, AttributeSet attrs) throws BadLocationException
                {
                    // Null input leaves the text unchanged.
                    if (string==null) {
                        return;
                    }

                    changeValueStart();
                    logger.info("replace offset:" + offset + ", len:" + len);
                    JFormattedTextField field = getFormattedTextField();

                    String text = field.getText();

                    // An empty field first gets the blank template, separators kept and every
                    // other position a blank, e.g. "  /  /    " for "dd/MM/yyyy"; insertString
                    // here is the inherited pass-through of DocumentFilter.
                    if (text.length()==0) {
                        // Initialize empty string to format pattern:
                        StringBuffer buffer = new StringBuffer(formatPattern.length());
                        for (int idx=0; idx<formatPattern.length(); idx++) {
                            char ch = formatPattern.charAt(idx);
                            if (ch!=dateSeparator && (!hasTimePart || (ch!=timeSeparator && ch!=msSeparator))) {
                                ch = ' ';
                            }
                            buffer.append(ch);
                        }
                        text = buffer.toString();
                        insertString(fb, 0, text, attrs);
                        logger.fine("initialized text: " + text);
                    }

                    int strLength = string.length();

                    // Single-character typing over at most one selected character is handled here;
                    // longer input goes to the loop further down.
                    if (len<=1 && strLength==1)
                    {
                        char ch = string.charAt(0);
                        // A typed blank counts as 0, except at dateFormatLength and
                        // dateFormatLength+1 when there is a time part, where it stays a blank for
                        // the time-area branch below.
                        if (ch==' ' && (!hasTimePart || (offset!=dateFormatLength && offset!=dateFormatLength+1)))
                        {
                            ch = '0';
                        }

                        // '?' replaces the whole text with the text for a null value.
                        if (ch=='?')
                        {
                            // Empty/delete value:
                            logger.info("Remove value.");
                            super.remove(fb, 0, text.length());
                            super.insertString(fb, 0, valueToString(null), attrs);
                            changeValueEnd();
                            return;
                        }
                        else if (Character.isDigit(ch))
                        {
                            // The text is as long as the pattern, so an offset at or past its end
                            // has no slot for the digit.
                            if (offset>=formatPattern.length())
                            {
                                // Can't append beyond the end.
                                logger.info("Can't append beyond the end.");
                                invalidEdit();
                                changeValueEnd();
                                return;
                            }
                            else {
                                // When the caret sits on a separator or on the blank that starts
                                // the time part, the digit goes to the next slot if the character
                                // before is a digit, otherwise to the blank slot before the
                                // separator; with "12/  /    " and the caret at 2 it lands at 3.
                                if (formatPattern.charAt(offset)==dateSeparator ||
                                    hasTimePart && formatPattern.charAt(offset)==timeSeparator ||
                                    formatPattern.charAt(offset)==msSeparator || 
                                    (formatPattern.charAt(offset)==' ' && offset==dateFormatLength)) 
                                {
                                    if (Character.isDigit(text.charAt(offset-1)))
                                    {
                                        // Hop over a field separator:
                                        logger.info("Jump over separator.");
                                        offset++;
                                    }
                                    else {
                                        logger.info("Go 1 postion back to overwrite a free space before separator.");
                                        offset--;
                                    }
                                }
                            }
                            // After writing, the caret moves one right and also past a separator
                            // that follows, so typing "1" then "2" at 0 in "dd/MM/yyyy" leaves the
                            // caret at 3.
                            super.replace(fb, offset, 1, string, null);
                            int next = offset + 1;
                            if (next < formatPattern.length())
                            {
                                if (formatPattern.charAt(next)==dateSeparator || 
                                    hasTimePart && formatPattern.charAt(next)==timeSeparator ||
                                    formatPattern.charAt(next)==msSeparator || 
                                    (formatPattern.charAt(next)==' ' && next==dateFormatLength)) {
                                    next++;
                                }
                            }
                            field.setCaretPosition(next);
                            changeValueEnd();
                            return;
                        }
                        else if (ch==dateSeparator && offset<=dateFormatLength)
                        {
                            if (offset>0 && field.getText().charAt(offset-1)==dateSeparator) {
                                changeValueEnd();
                                return;
                            }
                            int found = field.getText().indexOf(dateSeparator, offset);
                            if (found!=-1)
                            {
                                field.setCaretPosition(found+1);
                                changeValueEnd();
                                return;
                            }
                        }
                        else if (hasTimePart && ch==' ' && offset>=dateFormatLength)
                        {
                            if (offset>0 && field.getText().charAt(offset-1)==' ') {
                                changeValueEnd();
                                return;
                            }
                            int found = field.getText().indexOf(32, offset);
                            if (found!=-1)
                            {
                                field.setCaretPosition(found+1);
                                changeValueEnd();
                                return;
                            }
                        }
                        else if (hasTimePart && ch==timeSeparator && offset>dateFormatLength)
                        {
                            if (offset>0 && field.getText().charAt(offset-1)==timeSeparator) {
                                changeValueEnd();
                                return;
                            }
                            // Jump to next time part separator:
                            int found = field.getText().indexOf(timeSeparator, offset);
                            if (found!=-1)
                            {
                                field.setCaretPosition(found+1);
                                changeValueEnd();
                                return;
                            }
                        }
                        else if (hasTimePart && ch==msSeparator && offset>dateFormatLength)
                        {
                            if (offset>0 && field.getText().charAt(offset-1)==msSeparator) {
                                changeValueEnd();
                                return;
                            }
                            // Jump to milliseconds part:
                            int found = field.getText().indexOf(msSeparator, offset);
                            if (found!=-1)
                            {
                                field.setCaretPosition(found+1);
                                changeValueEnd();
                                return;
                            }
                        }
                        else
                        {
                            invalidEdit();
                        }
                        
                        return;
                    }

                    // Multi-character input, such as a paste: the selected range is blanked first,
                    // keeping separators, then each input character is passed back through replace
                    // as a single-character edit.
                    for (int k=offset; k<offset+len; k++) {
                        if (text.charAt(k)!=dateSeparator && text.charAt(k)!=timeSeparator && text.charAt(k)!=msSeparator) {
                            super.replace(fb, k, 1, " ", attrs);
                        }
                    }

                    int strIndex = 0;
                    int patIndex = offset;
                    int patLength = formatPattern.length();
                    while (true)
                    {
                        // Using up the input ends the edit; reaching the pattern end first rejects
                        // the remaining characters.
                        if (strIndex==strLength) {
                            // Value fully changed:
                            changeValueEnd();
                            return;
                        }
                        if (patIndex==patLength) {
                            // Can't append beyond the target part:
                            invalidEdit();
                            return;
                        }

                        // Slots of the date separator are skipped, so pasting "24" at offset 1 in
                        // "dd/MM/yyyy" writes '2' at 1, skips the '/' at 2 and writes '4' at 3.
                        if (formatPattern.charAt(patIndex)==dateSeparator)
                        {
                            patIndex++;
                            continue;
                        }
                        replace(fb, patIndex, 1, Character.toString(string.charAt(strIndex)), attrs);
                        patIndex++;
                        strIndex++;
                    }
                    
                }
            };
        }
        return documentFilter;
    }

    /**
     * The date comes from the entries in the field text, not from the text argument; only the time
     * part is parsed from text. The result is also set as the field value.
     */
    public Object toObjectValue(String text) throws ParseException
    {
        int year = getEntry(JAVA_YEAR);
        int month = getEntry(JAVA_MONTH);
        int day = getEntry(JAVA_DAY);
        if (logger.isLoggable(Level.INFO)) {
            logger.info("year:" + year + ", month:" + month + ", day:" + day);
        }
        // Clock fields start at zero and are only overwritten when a time part is present.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.MONTH, 1);
        cal.setLenient(true);
        if (year<0) {
            cal.get(Calendar.YEAR);
        }
        else if (getEntryLength(JAVA_YEAR)<4 && year<100)
        {
            if (year>=50) {
                year+= 1900;
            }
            else {
                year+= 2000;
            }
            cal.set(Calendar.YEAR, year);
        }
        else {
            // A four-digit year of 0000 is taken as year 1.
            if (year==0) {
                year = 1;
            }
            cal.set(Calendar.YEAR, year);
        }
        // From here the calendar is strict, so getTime throws IllegalArgumentException for an
        // out-of-range field, reported as a ParseException: month 13, a blank month (-1, set as
        // -2) or day 31 in April are rejected.
        cal.setLenient(false);
        Object o = null;
        try {
            cal.set(Calendar.MONTH, 0 + month-1);
            o = cal.getTime();
        }
        catch(IllegalArgumentException e) {
            invalidEdit();
            throw new ParseException("** The month of a date must be from 1 to 12.", 0);
        }
        try {
            cal.set(Calendar.DAY_OF_MONTH, day);
            o = cal.getTime();
        }
        catch(IllegalArgumentException e) {
            invalidEdit();
            throw new ParseException("** Day in month is invalid.", 0);
        }

        // The time part starts one character after the date part and is split on non-digits into
        // hours, minutes, seconds and milliseconds, so "14:05:09" gives 14, 5 and 9; an empty
        // group fails Integer.parseInt and is reported like an out-of-range value.
        if (hasTimePart) {
            if (text.length()>dateFormatLength+2) {
                String[] parts = text.substring(dateFormatLength+1).split("[^\\d]");
                if (parts.length>0) {
                    try {
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
                        o = cal.getTime();
                    }
                    catch(Exception ex) {
                        invalidEdit();
                        throw new ParseException("** Invalid hours in datetime value.", 0);
                    }
                    if (parts.length>1) {
                        try {
                            cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
                            o = cal.getTime();
                        }
                        catch(Exception ex) {
                            invalidEdit();
                            throw new ParseException("** Invalid minutes in datetime value.", 0);
                        }
                        if (parts.length>2) {
                            try {
                                cal.set(Calendar.SECOND, Integer.parseInt(parts[2]));
                                o = cal.getTime();
                            }
                            catch(Exception ex) {
                                invalidEdit();
                                throw new ParseException("** Invalid seconds in datetime value.", 0);
                            }
                            if (parts.length>3) {
                                try {
                                    cal.set(Calendar.MILLISECOND, Integer.parseInt(parts[3]));
                                    o = cal.getTime();
                                }
                                catch(Exception ex) {
                                    invalidEdit();
                                    throw new ParseException("** Invalid milliseconds in datetime value.", 0);
                                }
                            }
                        }
                    }
                }
            }
        }

        logger.info("Set changed value.");

        JFormattedTextField formattedTextField = getFormattedTextField();
        // setValue rewrites the text, so the caret is saved and put back to keep typing in place.
        int caretPosition = formattedTextField.getCaretPosition();
        formattedTextField.setValue(o);
        formattedTextField.setCaretPosition(caretPosition);

        return o;
    }

    public String toStringValue(Object value)
    {
        // Anything but a Date, null included, gives null.
        if (!(value instanceof Date)) {
            return null;
        }
        return dateFormat.format(value);
    }
}
