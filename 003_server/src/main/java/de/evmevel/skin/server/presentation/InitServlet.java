/*
 * Runs when the container initializes this servlet and sets up shared server state. Logging comes
 * first: a file handler and a console handler are attached to the package logger. Required and
 * optional init parameters are then read. The agent port timeout goes to BrokerConnector in
 * milliseconds, and the session manager is installed with the two other values. Last, the jbinary
 * directory under the web root is cleared, since per-session binary files are written there.
 */
package de.evmevel.skin.server.presentation;

import de.evmevel.skin.server.tools.BrokerConnector;
import de.evmevel.skin.server.tools.LogFormatter;
import de.evmevel.skin.server.tools.XSession;
import de.evmevel.skin.server.tools.XSessionManager;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Servlet initialization.
 *
 * See web.xml for description
 */
public class InitServlet extends HttpServlet
{
    /**
     * The logger is named after the package, so handlers added here also receive records from
     * loggers of its subpackages, such as the servlets' own loggers.
     */
    private static Logger logger = Logger.getLogger("de.evmevel.skin.server");

    public void init(ServletConfig config) throws ServletException
    {

        try
        {
            String pattern = config.getInitParameter("logfile-pattern");

            // Modify log-Level
            String strLevel = config.getInitParameter("loglevel");

            // If this throws an IOException, the catch below runs, and neither the file handler
            // nor the console handler is added.
            FileHandler fileHandler = new FileHandler(pattern);
            fileHandler.setFormatter(new LogFormatter());
            if (strLevel != null)
            {
                try
                {
                    // Upper-casing lets values like "fine" parse. An unknown name makes
                    // Level.parse throw, and that disables file logging.
                    Level level = Level.parse(strLevel.toUpperCase());
                    fileHandler.setLevel(level);
                } catch (IllegalArgumentException ex)
                {
                    fileHandler.setLevel(Level.OFF);
                }
            } else
            {
                // Without a "loglevel" parameter the file handler logs nothing, while the console
                // handler still accepts all levels.
                fileHandler.setLevel(Level.OFF);
            }

            logger.addHandler(fileHandler);

            ConsoleHandler consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(Level.ALL);
            logger.addHandler(consoleHandler);

        } catch (IOException ex)
        {
            ex.printStackTrace();
            logger.throwing(this.getClass().getName(), "init", ex);

        }

        // Both parameters are required: a missing or non-numeric value throws
        // NumberFormatException, which aborts init.
        int cleanUpInterval =
                Integer.parseInt(config.getInitParameter("cleanUpInterval"));
        int socketTimeout =
                Integer.parseInt(config.getInitParameter("socketTimeout"));
        // This default of 120 is kept when the parameter is missing or unparsable, because the
        // catch below ignores the failure.
        int agentPortTimeout = 120;

        try
        {
            agentPortTimeout = Integer.parseInt(config.getInitParameter("agentPortTimeout"));
        } catch (Exception e)
        {
        }

        // Seconds are converted to milliseconds, so 120 becomes 120000.
        BrokerConnector.setAgentPortTimeout(agentPortTimeout * 1000);

        logger.info("Clean up interval: " + cleanUpInterval + " minutes");
        logger.info("Socket timeout: " + socketTimeout + " minutes");
        logger.info("Agent port timeout: " + agentPortTimeout + " seconds");

        // start session manager (singleton)
        ServletContext ctx = config.getServletContext();
        // The two values are passed as read, without any unit conversion.
        XSessionManager.install(ctx,
                cleanUpInterval, socketTimeout);


        // CommServlet writes decoded binaries to jbinary/<session ID> under this same root.
        File binaryDir = new File(config.getServletContext().getRealPath("/"),
                "jbinary");
        XSession.deleteDirectoryRecusively(binaryDir, false);
    }
}
