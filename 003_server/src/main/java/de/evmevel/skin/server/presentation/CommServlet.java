package de.evmevel.skin.server.presentation;

import de.evmevel.skin.server.ServerConfig;
import de.evmevel.skin.server.tools.Base64;
import de.evmevel.skin.server.tools.BrokerConnector;
import de.evmevel.skin.server.tools.Error;
import de.evmevel.skin.server.tools.RequestParser;
import de.evmevel.skin.server.tools.SessionLogger;
import de.evmevel.skin.server.tools.XSession;
import de.evmevel.skin.server.tools.XSessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.TokenProcessor;

/**
 * Servlet implementation: CommServlet
 */
public class CommServlet extends HttpServlet
{
    private static Logger logger = Logger.getLogger(CommServlet.class.getName());

    public interface Mode
    {
        /// From GUI:
        char INIT = 'I';
        // init application

        /// To GUI:
        char ERROR = 'E';
        // error occured

        char QUERY = 'Q';
        // send query (only from GUI to AppServer)

        /// To GUI:
        char RESULT = 'R';
        // result after query response

        char TIMEOUT = 'T';
        // client completely timed out (socket timeout)

        /// From GUI:
        char EXIT = 'X';
        // client exit/stop
        char QUERY_A = 'A';
        // Like QUERY, but distinct from REPEATED_QUERY_A.
        char QUERY_B = 'B';
        // Like QUERY, but distinct from REPEATED_QUERY_B.
        char REPEATED_QUERY_A = 'C';
        // repeat last query
        char REPEATED_QUERY_B = 'D';
        // repeat last query
    }
    private static final char TERM = ';'; // terminator = end of every message
    private static final char SEP = ','; // field separator (parts of messages)
    private static final char READY = '|'; // READY Message
    private static final char QUIT = '~';
    /**
     * A message whose first character is this marker carries binary data. After the servlet has
     * handled it, the marker is rewritten to '>'.
     */
    private static final char HANDLE_BINARY = ':';

    /**
     * For each FILE-NAME=<name> field, this replaces the placeholder @<name@> with the Base64
     * content of the file that UploadServlet stored for this session. A file that resolves outside
     * the temp directory, or that cannot be read, is logged and its placeholder is left as it is.
     */
    private String handleFileUpload(RequestParser req, boolean fromStart)
    {
        String res = req.getMessage();

        Pattern p = Pattern.compile("FILE-NAME=([^,]*)");
        Matcher m = p.matcher(res);
        boolean b = m.find();
        while (b)
        {
            String filename = m.group(1);
            // This uses the same naming as UploadServlet. For example, tmpdir "/tmp", SID "abc"
            // and name "x.bmp" give "/tmp/abcx.bmp".
            String fullfilename = String.format("%s/%s%s", System.getProperty("java.io.tmpdir"), req.getSessionID(), filename);
            try
            {
                // A name containing ".." could resolve outside the temp directory, so it is
                // checked against the canonical path first.
                if (isInsideDirectory(new File(System.getProperty("java.io.tmpdir")), new File(fullfilename)))
                {
                    res = res.replace(String.format("@%s@", filename), Base64.encodeFromFile(fullfilename));
                } else
                {
                    Logger.getLogger(CommServlet.class.getName()).log(Level.SEVERE, "Upload file outside temp directory: {0}", fullfilename);
                }
            } catch (IOException ex)
            {
                Logger.getLogger(CommServlet.class.getName()).log(Level.SEVERE, null, ex);
            }

            b = m.find();

        }

        // Mark the binary commands as handled
        if (fromStart)
        {
            // Only a message that starts with the marker has its first ':' as a marker, so the
            // first ':' is replaced only in that case.
            res = res.replaceFirst(":", ">");
        }
        // Later binary commands follow a terminator, so ";:," marks each of them as handled.
        res = res.replaceAll(";:,", ";>,");
        return res;
    }

    /**
     * True only when the canonical file path lies below dir. The separator is appended so that
     * "/tmp" does not accept "/tmp2/x". The directory itself also returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Tracks the state while reading the answer of the agent:
     * whether the next character starts a message and whether
     * the current message carries binary data.
     */
    private class ReaderMode
    {
        private boolean firstChar;
        private boolean handleBinary;

        public ReaderMode()
        {
            reset();
        }

        public final void reset()
        {
            firstChar = true;
            handleBinary = false;
        }

        public void setHandleBinary()
        {
            this.handleBinary = true;
        }

        public void unsetFirstChar()
        {
            this.firstChar = false;
        }

        boolean isFirstChar()
        {
            return firstChar;
        }

        boolean isHandleBinary()
        {
            return handleBinary;
        }
    }

    /**
     * Collects a binary message of the agent and writes the
     * Base64 encoded file into the binary directory of the session.
     */
    class BinaryHandler
    {
        private StringBuffer buffer;
        private CommServlet parent;
        private XSession session;
        private String sessionId;

        public BinaryHandler(CommServlet _parent, XSession session)
        {
            this.parent = _parent;
            this.session = session;
            this.sessionId = session.sessionID;
            reset();
        }

        public void append(char ch)
        {
            buffer.append(ch);
        }

        public void reset()
        {
            buffer = new StringBuffer(10000);
        }

        public void finish()
        {
            try
            {
                String[] cmd = buffer.toString().split(",");
                String url = cmd[1];
                String base64EncodedData = cmd[2].substring(0, cmd[2].length() - 1);

                // The file is stored at <webapp root>/jbinary/<SID>/<url>. InitServlet clears
                // jbinary on startup.
                File binaryDir = new File(parent.getServletContext().getRealPath("/"), "jbinary/" + sessionId);
                File outfile = new File(binaryDir, url);
                // The url may name subdirectories, so these are created first.
                outfile.getParentFile().mkdirs();
                session.registerBinaryDir(binaryDir);
                Base64.decodeToFile(base64EncodedData, outfile.getCanonicalPath());
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Processes HTTP <code>POST</code> requests of the client.
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException
    {
        // Both values are declared outside the try block, so the catch block can log against the
        // session and unlock it.
        XSessionManager sessionManager = null;
        String sessionID = null;

        try
        {
            ////////////////////////////////////////////////////////////////////////
            // HANDLE INPUT FROM CLIENT AND PROGRESS
            sessionManager = XSessionManager.getInstance(this);

            response.setContentType("application/xhtml; charset=" + ServerConfig.ENCODING);

            // parse request data
            RequestParser parsedRequest = new RequestParser(request);

            if (!parsedRequest.isOk())
            {
                // sent error code to client and return
                handleParsingErrors(parsedRequest, response);
                return;
            }

            // Init
            if (parsedRequest.getMode() == Mode.INIT)
            {
                // INIT creates the session, so it has to be handled before any session lookup.
                sessionID = initCommunication(request, sessionManager, response);
                return;
            }

            sessionID = parsedRequest.getSessionID();
            SessionLogger sessionLogger = SessionLogger.getLogger(sessionID, this);
            // The session stays locked until unlockSession is called, either at the end of this
            // method or in the catch block.
            XSession session = sessionManager.lockSession(sessionID);

            // This covers both an expired session and a session whose agent connection failed at
            // init. The client receives the single byte 'T'.
            if (session == null || session.socket == null)
            {
                // session timeout
                sessionLogger.info("Session timeout.");
                sessionManager.deleteSession(sessionID, true);
                OutputStream os = response.getOutputStream();
                os.write((int) Mode.TIMEOUT);
                os.close();
                return;
            }

            // Quit
            if (parsedRequest.getMode() == Mode.EXIT)
            {
                handleClientExit(sessionManager, sessionID, response);
                return;
            }

            // Normalize newMode

            char newMode = parsedRequest.getMode();
            // Example: after 'Q', a 'C' is turned into 'A' and sent as a new query. After 'A' or
            // 'C', a 'C' resends the stored response.
            char lastMode = session.lastMode;
            boolean resendLastResponse = false;

            // A repeated query is only a repetition after the matching query
            if (newMode == Mode.REPEATED_QUERY_A && lastMode != Mode.QUERY_A && lastMode != Mode.REPEATED_QUERY_A)
            {
                newMode = Mode.QUERY_A;
            }
            if (newMode == Mode.REPEATED_QUERY_B && lastMode != Mode.QUERY_B && lastMode != Mode.REPEATED_QUERY_B)
            {
                newMode = Mode.QUERY_B;
            }
            if (newMode == Mode.REPEATED_QUERY_A || newMode == Mode.REPEATED_QUERY_B)
            {
                resendLastResponse = true;
            }

            // Repeated queries get the last response again
            byte[] responseMessage;

            if (resendLastResponse)
            {
                responseMessage = session.lastResponse;
            } else
            {
                String msg = parsedRequest.getMessage();

                if (logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "Message to appserver: {0}", msg);
                }
                sessionLogger.debug(String.format("Sending: %s", msg));

                // A binary command is either at the start of the message or follows a terminator
                // as ";:,".
                if (msg.startsWith(String.valueOf(HANDLE_BINARY)) || msg.contains(";" + HANDLE_BINARY + ","))
                {
                    msg = handleFileUpload(parsedRequest, msg.startsWith(String.valueOf(HANDLE_BINARY)));
                }

                responseMessage = processRequest(session, msg);
                // The response is kept so that a later repeated query can be answered without
                // contacting the agent.
                session.lastResponse = responseMessage;
            }

            // The normalized mode is stored, so a 'C' that was turned into 'A' makes the next 'C'
            // a real repeat.
            session.lastMode = newMode;


            // With no response, the client receives an empty body.
            if (responseMessage != null)
            {
                OutputStream outs = response.getOutputStream();
                outs.write(responseMessage);
                outs.flush();
                outs.close();
            }

            sessionManager.unlockSession(sessionID);

        } catch (Exception ex)
        {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            logger.severe(stringWriter.toString());

            if (sessionID != null)
            {
                SessionLogger.getLogger(sessionID, this).error(stringWriter.toString());
            }

            if (sessionManager != null && sessionID != null)
            {
                sessionManager.unlockSession(sessionID);
            }

            // The session has already been unlocked and the error logged; the container handles
            // the wrapped exception.
            throw new ServletException(ex);
        }
    }

    /**
     * Handle the client exit message.
     * @param sessionManager
     * @param sessionID
     * @param response
     * @throws IOException
     */
    private void handleClientExit(XSessionManager sessionManager, String sessionID, HttpServletResponse response) throws IOException
    {
        // client stopped
        SessionLogger.getLogger(sessionID, this).info("CLIENT STOPPED.");
        sessionManager.deleteSession(sessionID, true);
        OutputStream os = response.getOutputStream();
        // The client receives the single byte 'X' as confirmation.
        os.write((int) Mode.EXIT);
        os.close();
    }

    /*
     * handle error messages from the class RequestParser.
     */
    private void handleParsingErrors(RequestParser rp, HttpServletResponse response)
    {
        // The checks run in order: mode, then SID, and otherwise encoding. Only in the last case
        // is the SID valid enough for a session log.
        if (!rp.isModeValid())
        {
            // fatal error: mode is invalid
            logger.severe("Bad request: Client doesn't send proper mode.");
        } else if (!rp.isSessionID())
        {
            // fatal error: sid invalid
            logger.severe(String.format("Bad request: Client doesn't send proper SID. (was: %s)", rp.getSessionID()));
        } else
        {
            SessionLogger sessionLogger = SessionLogger.getLogger(rp.getSessionID(), this);
            sessionLogger.error(String.format("Session %s: Client data was not encoded properly (%s)", rp.getSessionID(), ServerConfig.ENCODING));
        }

        try
        {
            // send error code to client
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        } catch (IOException ex)
        {
            logger.log(Level.SEVERE, "cannot send response", ex);
        }

    }

    /**
     * Ask broker for client app port and send info back to client.
     * @param request
     * @param sessionManager
     * @param response
     * @return the new session ID
     * @throws IOException
     * @throws NumberFormatException
     */
    private String initCommunication(HttpServletRequest request,
            XSessionManager sessionManager,
            HttpServletResponse response) throws IOException, NumberFormatException
    {
        // Create new session:
        // new SID
        String sessionID = TokenProcessor.getInstance().generateToken(request);
        SessionLogger sessionLogger = SessionLogger.getLogger(sessionID, this);

        logger.log(Level.INFO, "Init application - SID:    {0}", sessionID);
        sessionLogger.info("Init application - SID:    " + sessionID);

        // create new session
        XSession session = new XSession(sessionID);
        // The session is registered before the broker is contacted, so a failure stored in
        // session.error can later be found by InfoServlet.
        sessionManager.putSession(session, sessionID);

        // Broker address
        String host = getInitParameter("brokerHost");
        // A missing or non-numeric brokerPort throws NumberFormatException, which doPost rethrows
        // as a ServletException.
        int brokerPort = Integer.parseInt(getInitParameter("brokerPort"));

        // Try to connect to broker
        sessionLogger.info("Trying to connect to broker (" + host + ":" + brokerPort + ")...");

        BrokerConnector brokerConnector = new BrokerConnector(host, brokerPort);
        int port = brokerConnector.requestPort();
        // The port is only meaningful when no error is reported.
        Error error = brokerConnector.getError();

        session.error = error;

        if (error == null)
        {
            // Try to connect to agent:
            sessionLogger.info("Trying to connect to agent (" + host + ":" + port + ")...");
            try
            {
                // The agent is reached on the broker's host, at the port the broker returned.
                session.socket = new Socket(host, port);
                sessionLogger.info("Connection established.");
            } catch (Exception ex)
            {
                // Any failure here leaves socket null, so later requests for this session receive
                // 'T'.
                session.error = Error.NO_AGENT_RESPONSE;
            }
        }

        // SUCCESS? Send message 'I' (Init)
        OutputStream os = response.getOutputStream();

        // The reply is one mode byte followed by the SID. The SID is sent even on error, because
        // InfoServlet finds the stored error by it.
        if (session.error != null)
        {
            os.write((int) Mode.ERROR);

        } else
        {
            os.write((int) Mode.INIT);
        }

        os.write(sessionID.getBytes(ServerConfig.ENCODING));
        os.close();
        return sessionID;
    }

    /**
     * Communication with Progress application server ("agent").
     *
     * @throws IOException if there are problems with socket communication
     * @param session the session holding the open socket to the Progress application server
     * @param requestMessage the message sent to the Progress application server
     * @return the answer from progress
     */
    private byte[] processRequest(XSession session, String requestMessage) throws IOException, InterruptedException
    {
        // The answer is built as 'R' followed by the agent's characters. Binary messages are left
        // out of it and stored as files.
        session.socket.getOutputStream().write(requestMessage.getBytes(ServerConfig.ENCODING));

        String sessionID = session.sessionID;
        SessionLogger sessionLogger = SessionLogger.getLogger(sessionID, this);
        sessionLogger.debug(String.format("processing request for %s", sessionID));

        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        PrintWriter out = null;

        InputStream is = session.socket.getInputStream();
        InputStreamReader reader = new InputStreamReader(is, ServerConfig.ENCODING);

        sessionLogger.debug("Waiting for answer from Progress...");

        // ueber den Inhalt der Antwort informieren
        ReaderMode readerMode = new ReaderMode();
        BinaryHandler binaryHandler = new BinaryHandler(this, session);

        // A read of -1 throws, so the loop ends only through break, return or an exception.
        for (int i = 0; i >= 0;)
        {
            try
            {
                i = reader.read();

                // end of stream?
                if (i == -1)
                {
                    sessionLogger.error("Unexpected end of stream detected! Progress agent died?");
                    throw new IOException("Unexpected end of stream detected! Progress agent died?");
                }
            // socket timeout?
            } catch (SocketException ex)
            {
                // A socket failure before any answer has started counts as a timeout: the session
                // is removed and 'T' is returned. A failure after that point is rethrown.
                if (out == null)
                {
                    sessionLogger.info("Session timeout.");

                    // client connection lost and no communication has happened
                    XSessionManager sessionManager = XSessionManager.getInstance(this);
                    sessionManager.deleteSession(sessionID, false);
                    outs.write((int) Mode.TIMEOUT);
                    outs.flush();
                    return outs.toByteArray();
                } else
                {
                    // client connection lost in the middle of communication
                    throw ex;
                }
            }
            char ch = (char) i;

            // Inside a message, characters go to the binary buffer or the output until TERM. TERM
            // then makes the next character a message start again.
            if (!readerMode.isFirstChar())
            {
                if (readerMode.isHandleBinary())
                {
                    binaryHandler.append(ch);
                } else
                {
                    out.print(ch);
                }

                if (ch == TERM)
                {
                    if (readerMode.isHandleBinary())
                    {
                        binaryHandler.finish();
                    }
                    readerMode.reset();
                }
                continue;
            }

            readerMode.unsetFirstChar();

            // The 'R' prefix is written once, at the first character received.
            if (out == null)
            {
                out = new PrintWriter(new OutputStreamWriter(outs, ServerConfig.ENCODING));
                out.print(Mode.RESULT);
            }
            // The ':' itself is not copied; the rest of this message is sent to the binary
            // handler.
            if (ch == HANDLE_BINARY)
            {
                binaryHandler.reset();
                readerMode.setHandleBinary();
                continue;
            }
            out.print(ch);

            // READY and QUIT count only as the first character of a message; inside a message, a
            // '|' is copied.
            if (ch == READY)
            {
                sessionLogger.debug("Answer received.");
                break;
            }

            // The output ends as "~,<url>;|". Here <url> comes from the agent or from
            // defaultHomeURL.
            if (ch == QUIT)
            {
                sessionLogger.info("Received QUIT-command");
                out.print(SEP);
                out.print(getHomeURL(reader));
                out.print(TERM);
                out.print(READY);
                break;
            }
        }

        if (out != null)
        {
            out.flush();
            return outs.toByteArray();
        }
        return null;
    }

    /**
     * This method reads the next URL of the client from a given reader
     * and returns it.
     *
     * The method is only used if the agent has sent the QUIT character
     *
     * @param reader
     * @return the home URL
     */
    private String getHomeURL(Reader reader) throws IOException, InterruptedException
    {
        // This expects ",url;" after the QUIT character. If the next character is not ',', that
        // character is consumed and the default is used.
        StringBuilder buff = new StringBuilder();
        int c = reader.read();

        if (c == SEP)
        {
            // Example: ",/home.html;" gives "/home.html". End of stream also stops the read.
            while ((c = reader.read()) != TERM && c != -1)
            {
                buff.append((char) c);
            }
        } else
        {
            String defaultHomeURL = this.getInitParameter("defaultHomeURL");
            buff.append(defaultHomeURL);
        }

        return buff.toString();
    }
}
