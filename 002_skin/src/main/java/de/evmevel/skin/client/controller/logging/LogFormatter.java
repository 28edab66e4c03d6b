package de.evmevel.skin.client.controller.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: the logger's label, the level and the message.
 */
public class LogFormatter extends Formatter {

    /**
     * @return The last part of a logger name, e.g. "responseTime" for
     *         "de.evmevel.skin.client.responseTime".
     */
    public static String getLabel(String loggerName) {
        if (loggerName == null) {
            return "";
        }
        // A name without '.' is returned whole.
        return loggerName.substring(loggerName.lastIndexOf('.') + 1);
    }

    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(getLabel(record.getLoggerName())).append("] ");
        // formatMessage fills in the record's parameters.
        sb.append(record.getLevel()).append(": ").append(formatMessage(record));
        sb.append(System.lineSeparator());
        // The stack trace follows on the lines after the message.
        if (record.getThrown() != null) {
            sb.append(de.evmevel.skin.components.helper.Helper.stackTraceToString(record.getThrown()));
        }
        return sb.toString();
    }
}
