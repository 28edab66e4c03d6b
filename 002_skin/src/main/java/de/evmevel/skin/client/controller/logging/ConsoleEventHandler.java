/*
 * Bridges java.util.logging to JavaBeans property events: a record that passes the handler's level
 * and filter is formatted with LogFormatter and fired to the listeners, with the controller as the
 * event source.
 */
package de.evmevel.skin.client.controller.logging;

import de.evmevel.skin.client.controller.AbstractController;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Hands each log record of the engine logger to the registered property change listeners
 * (property "consoleOutput", new value the formatted record).
 */
public class ConsoleEventHandler extends Handler {

    private final PropertyChangeSupport support;

    public ConsoleEventHandler(AbstractController controller) {
        support = new PropertyChangeSupport(controller);
        setFormatter(new LogFormatter());
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return support.getPropertyChangeListeners();
    }

    public void publish(LogRecord record) {
        if (isLoggable(record)) {
            // With null as the old value PropertyChangeSupport always fires, so a repeated
            // identical line still reaches the listeners.
            support.firePropertyChange("consoleOutput", null, getFormatter().format(record));
        }
    }

    /**
     * Nothing is buffered, so flush and close have nothing to do.
     */
    public void flush() {
    }

    public void close() {
    }
}
