package de.evmevel.skin.server.presentation;

import de.evmevel.skin.server.ServerConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet passes title, width and height (request parameters or defaults)
 * to the applet, together with the name of the communication servlet.
 */
public class StartServlet extends HttpServlet
{
    private static Logger logger = Logger.getLogger(StartServlet.class.getName());

    /**
     * HTTP
     * <code>GET</code> method
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException
    {
        logger.entering(this.getClass().getName(), "doGet");

        // get Parameters
        String title = request.getParameter("title");
        String strWidth = request.getParameter("width");
        String strHeight = request.getParameter("height");

        // If not set: read default values from web.xml:
        if (title == null)
        {
            // Each value missing from the request falls back to its init parameter from web.xml.
            title = this.getInitParameter("defaultTitle");
        }
        if (strWidth == null)
        {
            strWidth = this.getInitParameter("defaultWidth");
        }
        if (strHeight == null)
        {
            strHeight = this.getInitParameter("defaultHeight");
        }

        // get name of servlet
        String servlet = request.getContextPath() + request.getServletPath();

        // cut off servlet extension
        servlet = servlet.substring(0, servlet.length() - 3);

        // add new servlet extension for comm servlet
        servlet = servlet + ".p";

        if (logger.isLoggable(Level.INFO))
        {
            logger.info("Servlet: " + servlet);
        }


        // output HTML
        response.setContentType("text/html;charset=" + ServerConfig.ENCODING);
        PrintWriter out = response.getWriter();
        out.print("<HTML><HEAD><TITLE>");
        // Title, width and height come from the request, so they are escaped before being written
        // into the page.
        out.print(escapeHtml(title));
        out.println("</TITLE></HEAD><BODY>");

        out.print("<APPLET CODE=\"de.evmevel.skin.PApplet.class\"");
        out.print(" ARCHIVE=\"scstarter.jar,scengine.jar,scwidgets.jar\"");
        out.println(" HEIGHT=\"" + escapeHtml(strHeight) + "\"" + " WIDTH=\"" + escapeHtml(strWidth) + "\">");

        // Parameter definieren
        out.println("<PARAM NAME=\"servlet\" VALUE=\"" + servlet + "\"/>");

        out.println("</APPLET></BODY></HTML>");
        out.close();

        logger.exiting(this.getClass().getName(), "doGet");
    }

    // escapes request values before they are written into the page
    private static String escapeHtml(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray())
        {
            switch (c)
            {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
