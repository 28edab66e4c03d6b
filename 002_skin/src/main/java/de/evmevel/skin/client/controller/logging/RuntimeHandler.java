package de.evmevel.skin.client.controller.logging;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Keeps the last value logged by each subscribed runtime logger (response time, execution
 * time, waiting commands...). <code>toString()</code> lists them as "label=value" lines.
 */
public class RuntimeHandler extends Handler {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void subscribe(Logger logger) {
        // Removed first, so subscribing a logger twice leaves the handler on it only once.
        logger.removeHandler(this);
        logger.addHandler(this);
    }

    public synchronized void publish(LogRecord record) {
        // Stores the raw message and ignores level and formatter. A new value replaces the old one
        // but keeps its first position in the listing.
        values.put(LogFormatter.getLabel(record.getLoggerName()), record.getMessage());
    }

    public void flush() {
    }

    public void close() {
    }

    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
