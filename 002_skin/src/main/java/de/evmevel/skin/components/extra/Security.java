package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.event.DnDEvent;

import java.util.logging.Logger;

/**
 * The one place that is told about files the user drops onto a widget, before the drop goes on to
 * the engine. It records each such drop in the log.
 */
public class Security {

	private static final Logger logger = Logger.getLogger(Security.class.getName());
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final Security instance = new Security();

	public static Security getInstance() {
		return instance;
	}

	/** Logs the files (or text) dropped by the user and the widget they were dropped on. */
	public void notifyDropFileEvent(DnDEvent e) {
		// Logged at INFO, with the dropped data turned into text by concatenation.
		logger.info("Drop on " + e.getSource().getClass().getName() + ": " + e.getData());
	}
}
