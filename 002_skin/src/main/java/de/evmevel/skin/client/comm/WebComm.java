package de.evmevel.skin.client.comm;

import de.evmevel.skin.client.comm.exceptions.CommunicationException;
import de.evmevel.skin.client.comm.exceptions.ServerTimeoutException;
import de.evmevel.skin.client.comm.http.HttpHandel;
import de.evmevel.skin.client.controller.ControllerModel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Client side of a request/response protocol over HTTP: each write is one POST and its answer is
 * read back with startRead, readChar and endRead.
 */
public class WebComm extends AbstractWebComm {

	private long timeoutMillis;

	private StringBuffer outputBuffer;

	private HttpHandel httpHandel;

	/* attention: null means no message sent yet */
	private String lastMessage = null;

	/**
	 * Query prefix of the next message; startWrite toggles it between 'A' and 'B', and a resend
	 * after a failure turns 'A' into 'C' and 'B' into 'D'.
	 */
	private char lastQueryID = 'I';

	/**
	 * Constructor
	 * 
	 * @param clModel
	 * @param servletWriteURL
	 * @param servletReadURL
	 */
	public WebComm(ControllerModel clModel, URL servletWriteURL,
			URL servletReadURL) {
		super(clModel, servletWriteURL, servletReadURL);
		httpHandel = new HttpHandel(servletReadURL);
	}

	/**
	 * Starts communication: establishes connection, gets sessionID and initializes communication.
	 * 
	 * @param encoding
	 * @param timeoutMillis
	 * @throws CommunicationException 
	 * 
	 */
	public void startComm(String encoding, long timeoutMillis) throws CommunicationException, InterruptedException {
		this.encoding = encoding;

		char tmp = 'I';
		String query = String.valueOf(tmp);
		
		// The init request is the single character 'I' with no session ID.
		httpHandel.writeString(query, encoding, timeoutMillis);

		httpHandel.prepareRead();

		/* read whole answer */
		tmp = httpHandel.readChar();

		// 'I' and 'E' are both followed by a 32-character session ID; 'E' then closes the
		// connection, shows an error and ends in an error("badSessionID") exception.
		if (tmp == 'I' || tmp == 'E') {
			try {
				sessionID = httpHandel.readString(SID_SIZE);

				/* abort init, if firstMessage not consisted */
				if (tmp == 'E') {

					httpHandel.closeConnection();

					/* show message and abort */
					this.showError();

					throw new CommunicationException();

				}
			} catch (CommunicationException e) {

				httpHandel.closeConnection();

				// error() always throws, so a failed init never falls through to the logging
				// below.
				error("badSessionID", null);
			}
		} else if (tmp == '<')
			error("badResponse", httpHandel.readString());
		else {

			this.showError();

			error("badResponse", null);

		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("SID=" + sessionID);
		}
	}

	/**
	 * Starts saving the data that will be sent to the server.
	 * 
	 * @param timeoutMillis
	 */
	public void startWrite(long timeoutMillis) {

		this.timeoutMillis = timeoutMillis;

		outputBuffer = new StringBuffer();

		outputBuffer.append(sessionID);

		// Alternates the prefix between 'A' and 'B' on each new message; after a resend marked 'C'
		// the next message gets 'B', after 'D' it gets 'A'.
		if (lastQueryID != 'A' && lastQueryID != 'C') {
			lastQueryID = 'A';
		} else {
			lastQueryID = 'B';
		}
	}

	/**
	 * Saves a string for sending it afterwards.
	 * 
	 * @param str
	 */
	public void writeString(String str) {
		outputBuffer.append(str);
	}

	/**
	 * Sends all data saved to server.
	 * 
	 * @throws CommunicationException
	 */
	public void endWrite() throws CommunicationException, InterruptedException {
		String outStr = outputBuffer.toString();

		// Stored without the prefix, so a resend can rebuild the body and add a new resend prefix.
		lastMessage = outStr;

		outStr = lastQueryID + outStr;

		if (logger.isLoggable(Level.INFO)) {
			logger.info("OUTPUT: msg=" + lastQueryID + lastMessage.substring(String.valueOf(sessionID).length()));
		}

		try {
			httpHandel.writeString(outStr, encoding, timeoutMillis);
		} catch (CommunicationException ce) {
			// On a failed send the user may confirm a resend; if they decline, or the resend fails
			// too, the original exception is thrown.
			if (!handleCommException()) {
				throw ce;
			}
		}

		/* set StringBuffer null for Garbage Collector */
		outputBuffer = null;
	}

	/**
	 * Returns the active window, if any window of this
	 * program is active. If no window is active, the first frame
	 * is returned. Returns null, if this programm has no
	 * Frame.
	 * @return Active Component
	 */
	public Component getActiveWindow(){
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Window w = kfm.getActiveWindow();
		if( w == null ){
			/* no active window. seek for Frames */
			Frame[] frames = Frame.getFrames();
			if(frames != null && frames.length > 0)
				return frames[0];
		}
		return w;
	}

	/**
	 * Handles Exception like Browser, if a connection to server failed.
	 * 
	 */
	private boolean handleCommException() {
		// Asks the user whether to resend the last message; returns true only if the user said yes
		// and the resend succeeded.
		MessageFormat mf = new MessageFormat(resources
				.getString("comm.reconnectquestion"));
		String msg = mf.format(new Object[] { getConnectionString() });

		if (JOptionPane.showConfirmDialog(this.getActiveWindow(), msg,
				"Connection Problem", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {

			try {

				// Marks the message as a resend: 'A' or 'C' becomes 'C', 'B' or 'D' becomes 'D'.
				if (lastQueryID != 'A' && lastQueryID != 'C') {
					lastQueryID = 'D';
				} else {
					lastQueryID = 'C';
				}
				// Recursive: if this send fails too, the user is asked again, until the user
				// declines or a send succeeds.
				endWrite();

				return true;

			} catch (Exception e) {
				/* error already occured */
			}
		}
		return false;
	}

	/**
	 * Starts read communication
	 * 
	 * @throws CommunicationException
	 */
	public void startRead() throws CommunicationException, InterruptedException {

		char chTmp;

		try {

			httpHandel.prepareRead();

		} catch (CommunicationException e) {

			// Rebuilds the buffer from the last message so handleCommException can send it again
			// before reading is retried.
			outputBuffer = new StringBuffer(lastMessage);
			if (handleCommException()) {
				startRead();
				return;
			} else {
				throw e;
			}
		}

		chTmp = httpHandel.readChar();

		// 'R' means the answer follows and can be read with readChar; 'T' means the server timed
		// out; '<' is taken as the start of an error page, which goes into the exception.
		if (chTmp == 'R')
			return;
		else if (chTmp == 'T')
			throw new ServerTimeoutException();
		else {
			if (chTmp == '<')
				error("badResponse", httpHandel.readString());
			else {
				this.showError();

				error("badResponse", null);
			}
		}
	}

	/**
	 * Reads and returns the next character, if they are available.
	 * 
	 * @return next character
	 * @throws CommunicationException
	 */
	public char readChar() throws CommunicationException, InterruptedException {
		return httpHandel.readChar();
	}

	/**
	 * Throws a CommunicationException with given error message and
	 * server message.
	 * 
	 * @param msgProp
	 * @param lstExc
	 * @throws CommunicationException
	 */
	private void error(String msgProp, String lstExc) throws CommunicationException {
		// Always throws; callers depend on this to stop processing.
		StringBuilder sb = new StringBuilder();

		sb.append(resources.getString(msgProp));
		sb.append(MessageFormat.format(resources.getString("serverMessage"), servletUrl.toString()));

		throw new CommunicationException(lstExc, sb.toString());
	}

	/**
	 * Closes read connection.
	 * 
	 * @throws CommunicationException 
	 */
	public void endRead() throws CommunicationException {
		httpHandel.closeConnection();
	}

	/**
	 * Closes read and write connection and quits Session on server.
	 * 
	 * @throws CommunicationException
	 */
	public void endComm() throws CommunicationException, InterruptedException {
		StringBuilder sb;
		String tmp;

		/* disconnect old connection */
		if (sessionID != null) {
			/* quit session on server */
			sb = new StringBuilder();
			sb.append('X');
			sb.append(sessionID);
			tmp = sb.toString();

			httpHandel.writeString(tmp, encoding, getQuitTimeout());
			httpHandel.prepareRead();
			httpHandel.readString();

			httpHandel.closeConnection();
		}
	}
}
