package de.evmevel.skin.client.controller.logging;

import java.util.logging.ConsoleHandler;

/**
 * Console handler shared by the client's loggers, writing with the {@link LogFormatter}.
 */
public class LogConsoleHandler extends ConsoleHandler {

    public LogConsoleHandler() {
        super();
        // Replaces ConsoleHandler's default formatter.
        setFormatter(new LogFormatter());
    }
}
