/*
 * Runs a client session with the servlet as a text protocol in which each message begins with one
 * command character, and sends and receives through the HttpHandel built from the servlet URL.
 * Calls go in this order: startComm, then for each exchange startWrite, writeString as often as
 * needed, endWrite, startRead, readChar as needed and endRead, and finally endComm. startComm
 * stores the encoding and the session ID in fields inherited from AbstractWebComm, and each later
 * request carries that ID right after its command letter. Any reply other than the expected letter
 * ends in a CommunicationException built by error.
 */
package de.evmevel.skin.client.comm;

import de.evmevel.skin.client.comm.exceptions.ClientTimeoutException;
import de.evmevel.skin.client.comm.exceptions.CommunicationException;
import de.evmevel.skin.client.comm.exceptions.ServerTimeoutException;
import de.evmevel.skin.client.comm.http.HttpHandel;
import de.evmevel.skin.client.controller.ControllerModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Implementation of AbstractWebComm that talks to the servlet through an HttpHandel.
 *
 */
public class WebComm5 extends AbstractWebComm {

	private HttpHandel	httpHandel;
	/**
	 * Timeout passed to startWrite, kept here so endWrite can hand it to HttpHandel.
	 */
	private long		timeoutMillis;
	/**
	 * Request text being built between startWrite and endWrite; it is null outside that window, so
	 * writeString only works after startWrite.
	 */
	private StringBuffer outputBuffer;
	
	
	private HttpURLConnection connection;
	private OutputStream os;
	/**
	 * Read buffer for readChar: data holds up to 1024 chars from the last read, offset is the next
	 * char to return and length is the count filled, both zero when the buffer is empty.
	 */
	private char data[] = new char[1024];
	private int offset;
	private int length;
	private InputStream is;
	private InputStreamReader reader;

	/**
	 * Creates a new WebComm5 instance.
	 * 
	 * @param delegate The ControllerModel.
	 * @param codeBase codeBase
	 * @param servletUrl Target URL.
	 */
	public WebComm5(ControllerModel delegate, URL codeBase, URL servletUrl) {
		super(delegate, codeBase, servletUrl);
		httpHandel = new HttpHandel(servletUrl);
	}

	
	/**
	 * Opens the session by sending 'I' and expects a reply that starts with 'I' and is followed by
	 * a session ID of exactly SID_SIZE characters.
	 */
	public void startComm(String encoding, long timeoutMillis) throws CommunicationException, InterruptedException {
		this.encoding = encoding;
		
		httpHandel.writeString(String.valueOf('I'), encoding, timeoutMillis);

		httpHandel.prepareRead();
		char commandID = httpHandel.readChar();
		if (commandID == 'I' || commandID == 'E') {
			try {
				this.sessionID = httpHandel.readString(SID_SIZE);
				// An 'E' reply still consumes the ID, closes the connection and shows the error,
				// but the exception thrown here is caught just below, so the caller receives the
				// badSessionID error.
				if (commandID == 'E') {
					// error response
					httpHandel.closeConnection();
					showError();
					throw new CommunicationException();
				}
			} catch (CommunicationException e) {
				httpHandel.closeConnection();
				error("badSessionID", null);
			}
		} else if (commandID == '<') {
			// A reply starting with '<' is not protocol data, so the rest of its text is passed on
			// as the exception code.
			error("badResponse", httpHandel.readString());
		} else {
			showError();
			error("badResponse", null);
		}
		
		if (logger.isLoggable(Level.FINE)) {
			// Only whether a session ID exists is logged, never its value.
			logger.fine("SID=" + (this.sessionID == null ? null : "<hidden>"));
		}
	}

	public void startWrite(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
		outputBuffer = new StringBuffer();
		// Each request starts with command 'Q' and the session ID, followed by whatever
		// writeString appends.
		outputBuffer.append('Q');
		outputBuffer.append(sessionID);
	}

	public void writeString(String string) {
		outputBuffer.append(string);
	}
	


	public void endWrite() throws CommunicationException, InterruptedException {
		String msg = outputBuffer.toString();
		if (logger.isLoggable(Level.INFO)) {
			// leave the session ID prefix out of the log
			int prefixLength = 1 + String.valueOf(sessionID).length();
			// Example: a session ID "ABCD" gives a prefix length of 5, so "QABCDhello" is logged
			// as "hello"; Math.min keeps substring in range when the message is shorter than the
			// prefix.
			logger.info("OUTPUT: msg=" + msg.substring(Math.min(prefixLength, msg.length())));
		}
		httpHandel.writeString(msg, encoding, timeoutMillis);
		// Clearing the buffer means any further writeString needs a new startWrite.
		outputBuffer = null;
	}

	
	/**
	 * Reads the reply header: 'R' means the reply data follows for readChar, and 'T' reports a
	 * timeout on the server side.
	 */
	public void startRead() throws CommunicationException, InterruptedException {
		System.out.println("startRead...");
		
		httpHandel.prepareRead();
		
		char commandID = httpHandel.readChar();
		if (commandID == 'R') {
			// ready response
		} else if (commandID == 'T') {
			throw new ServerTimeoutException();
		} else if (commandID == '<') {
			error("badResponse", httpHandel.readString());
		} else {
			showError();
			error("badResponse", null);
		}
	}
	
	/**
	 * Always throws: the message is the resource text for id followed by the serverMessage text
	 * formatted with the servlet URL, and code travels in the exception, so no caller continues
	 * past this call.
	 */
	private void error(String id, String code) throws CommunicationException {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(resources.getString(id));
		stringBuffer.append(MessageFormat.format(resources.getString("serverMessage"),
				new Object[] { servletUrl.toString() }));
		throw new CommunicationException(code, stringBuffer.toString());
	}

	public void endRead() throws CommunicationException {
		// With no reader open, the HttpHandel connection is closed; otherwise the stream and the
		// reader are closed, and an IOException is wrapped.
		if (reader == null) {
			httpHandel.closeConnection();
			return;
		}
		try {
			is.close();
			reader.close();
		} catch (IOException e) {
			throw new CommunicationException(e);
		}
	}

	public void endComm() throws CommunicationException, InterruptedException {
		// Only a session that was opened gets the 'X' request; the reply is awaited for up to
		// getQuitTimeout, its text is discarded, and the connection is then closed.
		if (sessionID != null) {
			StringBuffer msg = new StringBuffer();
			msg.append('X');
			msg.append(sessionID);

			httpHandel.writeString(msg.toString(), encoding, getQuitTimeout());

			httpHandel.prepareRead();
			httpHandel.readString();
			httpHandel.closeConnection();
		}
	}

	/**
	 * Opens a POST connection to the servlet URL and gives connecting and reading the same timeout
	 * by invoking setters looked up by name through reflection. It also turns off caching, names
	 * the encoding in the content type and opens the output stream.
	 */
	private void connect(int timeoutMillis) throws IOException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		connection = (HttpURLConnection) servletUrl.openConnection();
		Class[] parameterTypes = new Class[] { Integer.TYPE };
		Object[] arguments = new Object[] { new Integer(timeoutMillis) };
		HttpURLConnection.class.getMethod("setConnectionTimeout", parameterTypes).invoke(connection, arguments);
		HttpURLConnection.class.getMethod("setReadTimeout", parameterTypes).invoke(connection, arguments);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setDefaultUseCaches(false);
		connection.setRequestProperty("Pragma", "no-cache");
		connection.setRequestProperty("Content-Type", "application;charset="
				+ encoding);
		os = connection.getOutputStream();
	}

	/**
	 * Serves characters from data and refills it with a single reader.read when it is empty; with
	 * no reader it defers to HttpHandel. Example: a read of 3 chars returns data[0], data[1] and
	 * data[2], and after the third call offset and length reset to 0, so the next call reads
	 * again. A read timeout becomes ClientTimeoutException, and any other IO failure becomes
	 * CommunicationException.
	 */
	public char readChar() throws CommunicationException, InterruptedException {
		if (reader == null) {
			return httpHandel.readChar();
		}
		if (length == 0) {
			try {
				length = reader.read(data);
			} catch (InterruptedIOException e) {
				throw new ClientTimeoutException();
			} catch (IOException e) {
				throw new CommunicationException(e);
			}
		}
		char rv = data[offset++];
		if (offset == length) {
			offset = length = 0;
		}
		return rv;
	}
}
