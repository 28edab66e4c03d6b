/*
 * Shows an information page after the client reports an error or a timeout. A GET looks up the
 * session named by the "ticket" parameter and locks it. The error stored in that session picks an
 * init parameter that holds the page path. A missing ticket or unknown session picks the "timeout"
 * page instead. The session is then deleted, and the request is forwarded to the chosen page if
 * there is one.
 */
package de.evmevel.skin.server.presentation;

import de.evmevel.skin.server.tools.Error;
import de.evmevel.skin.server.tools.XSession;
import de.evmevel.skin.server.tools.XSessionManager;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is called by the client if an error or
 * a timeout occured and shows a info page
 */
public class InfoServlet extends HttpServlet
{
    private static Logger logger = Logger.getLogger(InfoServlet.class.getName());

    /**
     * Processes GET requests
     */
    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException
    {
        String htmlPage = null;

        // The session ID arrives as the "ticket" request parameter and may be null.
        String sessionID = request.getParameter("ticket");
        XSessionManager sessionManager = XSessionManager.getInstance(this);

        logger.info("Request URL: " + request.getRequestURL().toString());

        logger.info("Remote IP Address: " + request.getRemoteAddr());

        logger.info("Session ID: " + sessionID);

        if (sessionManager != null && sessionID != null)
        {
            // A null result means no live session for this ID, which is handled below as a
            // timeout.
            XSession session = sessionManager.lockSession(sessionID);
            logger.info("Session: " + session);

            if (session != null)
            {
                // get error from session
                logger.info("Error: " + session.error);

                // Each known error maps to the init parameter of the same name. Any other value,
                // including null, leaves htmlPage null, so nothing is forwarded.
                if (Error.NO_BROKER_RESPONSE == session.error)
                {
                    htmlPage = getInitParameter("no-broker-response");
                } else if (Error.NO_BROKER_PORT == session.error)
                {
                    htmlPage = getInitParameter("no-broker-port");
                } else if (Error.BROKER_COMM == session.error)
                {
                    htmlPage = getInitParameter("broker-comm");
                } else if (Error.NO_AGENT_RESPONSE == session.error)
                {
                    htmlPage = getInitParameter("no-agent-response");
                } else
                {
                    logger.severe("No error saved. Why I'm here?");
                }


            } else
            {
                // A session that no longer exists is reported with the same timeout page as a
                // missing ticket.
                htmlPage = getInitParameter("timeout");
            }

        } else
        {
            htmlPage = getInitParameter("timeout");
        }

        // remove the session and forward to the info page
        sessionManager.deleteSession(sessionID, false);

        // When no page was chosen, the response is left without content.
        if (htmlPage != null)
        {
            logger.info("forward to " + htmlPage);
            RequestDispatcher rd = request.getRequestDispatcher(htmlPage);
            rd.forward(request, response);
        }
    }
}
