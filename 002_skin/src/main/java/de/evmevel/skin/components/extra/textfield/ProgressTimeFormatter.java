package de.evmevel.skin.components.extra.textfield;

import de.evmevel.skin.components.fieldlevel.IFormattedWidget;

import java.text.ParseException;

/**
 * Formatter for an integer number of seconds shown as a time, "HH:MM" or, when the format holds
 * ":SS", "HH:MM:SS"; e.g. 3725 is "01:02" or "01:02:05". It reads both the engine's plain seconds
 * ("3725") and the time the user types ("01:02").
 */
public class ProgressTimeFormatter extends AbstractProgressFormatter
{
    private boolean withSeconds;

    public ProgressTimeFormatter(IFormattedWidget widget, String format) {
        super(widget, format);
        // The check ignores case, so "hh:mm:ss" also shows seconds.
        withSeconds = format.toUpperCase().indexOf("HH:MM:SS") > -1;
    }

    protected Object toObjectValue(String string) throws ParseException
    {
        String s = string == null ? "" : string.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            // Without a colon the text is read as plain seconds.
            if (s.indexOf(':') < 0) {
                return Integer.valueOf(s);
            }
            String[] parts = s.split(":");
            if (parts.length > 3) {
                throw new ParseException("Not a time: " + string, 0);
            }
            int seconds = 0;
            // Missing parts count as 0 at the end, so "01:02" is 1 hour 2 minutes: (1*60+2)*60 =
            // 3720. An empty part, as in "1::2", fails.
            for (int i = 0; i < 3; i++) {
                seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
            }
            return Integer.valueOf(seconds);
        }
        catch (NumberFormatException e) {
            throw new ParseException("Not a time: " + string, 0);
        }
    }

    protected String toStringValue(Object value)
    {
        int seconds = ((Number) value).intValue();
        // Hours do not wrap at 24: 90000 gives "25:00".
        String time = String.format("%02d:%02d", seconds / 3600, seconds / 60 % 60);
        return withSeconds ? time + String.format(":%02d", seconds % 60) : time;
    }
}
