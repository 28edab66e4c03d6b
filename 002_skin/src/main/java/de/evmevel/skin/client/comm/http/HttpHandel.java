package de.evmevel.skin.client.comm.http;

import de.evmevel.skin.client.comm.exceptions.ClientTimeoutException;
import de.evmevel.skin.client.comm.exceptions.CommunicationException;
import de.evmevel.skin.client.comm.exceptions.ConnectException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Handels HttpConnection, Reading and Writing. Contains TimeoutReader and
 * TimeoutWriter Threads to get a Timeout support on HttpConnection.
 * 
 */
public class HttpHandel {

	/**
	 * Set by writeString and also used by prepareRead, so a read always uses the timeout of the
	 * preceding write.
	 */
	private long timeoutMillis;

	private String encoding;

	private URL connectTo;

	private String requestData;

	/**
	 * Set by the worker threads and checked after join; writeString resets it to null, prepareRead
	 * does not.
	 */
	private CommunicationException commEx;

	/* Reader */
	private InputStream inputStream;

	private InputStreamReader reader;

	private ReaderUtil readerUtil = new ReaderUtil(1024);

	/**
	 * Written by TimeoutWriter and used by TimeoutReader, so prepareRead works only after a
	 * writeString that connected.
	 */
	private HttpURLConnection connection;

	/** Inner class **/
	/**
	 * Wrapper Class for Writing, to get a Timeout.
	 * 
	 */
	private class TimeoutWriter extends Thread {

		private boolean connectionOk;

		public void run() {
			URLConnection connTmp;
			OutputStream writer;
			try {
				connTmp = connectTo.openConnection();

				connection = (HttpURLConnection) connTmp;

				connection.setRequestMethod("POST");

				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);

				connection.setRequestProperty("Pragma", "no-cache");

				connection.setRequestProperty("Content-Type",
						"application;charset=" + encoding);

				writer = connection.getOutputStream();

			} catch (IOException e) {
				// If openConnection itself threw, connection still holds the value from before.
				connection.disconnect();

				commEx = new ConnectException();
				return;
			}

			// Set as soon as the output stream is open, so a write that has not finished when the
			// join ends still counts as connected.
			connectionOk = true;

			try {
				writer.write(requestData.getBytes(encoding));
				writer.close();

				requestData = null;
			} catch (IOException e) {
				commEx = new CommunicationException(e);
			}

		}
	}

	/**
	 * Wrapper Class for Reading, to get a Timeout.
	 * 
	 */
	private class TimeoutReader extends Thread {

		private boolean connectionOk;

		public void run() {
			try {
				/* get connection response code */
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					inputStream = null;
					reader = null;
					commEx = new CommunicationException(new IOException("HTTP status "
							+ connection.getResponseCode()));
					return;
				}

				inputStream = connection.getInputStream();

				reader = new InputStreamReader(inputStream, encoding);

			} catch (Exception e) {
				commEx = new CommunicationException(e);
				return;
			}

			connectionOk = true;
		}
	}

	/** Outer class **/

	/**
	 * @param connectTo
	 */
	public HttpHandel(URL connectTo) {
		this.connectTo = connectTo;
	}

	/**
	 * Writes a String to outputstream.
	 * 
	 * @param str
	 * @param encoding
	 * @param timeoutMillis
	 * @throws CommunicationException
	 */
	public void writeString(String str, String encoding, long timeoutMillis) throws CommunicationException, InterruptedException {

		commEx = null;

		requestData = str;
		this.encoding = encoding;
		this.timeoutMillis = timeoutMillis;

		TimeoutWriter writer = new TimeoutWriter();
		writer.start();

		// The join returns after timeoutMillis at the latest; the thread is not stopped and may
		// keep running afterwards.
		writer.join(timeoutMillis);

		if (commEx != null) {
			throw commEx;
		}

		// Either the worker is still blocked or it never got to open the stream; both are reported
		// as a client timeout.
		if (!writer.connectionOk) {
			throw new ClientTimeoutException();
		}

	}

	/**
	 * Prepares reader to read data afterwards.
	 * 
	 * @throws CommunicationException
	 */
	public void prepareRead() throws CommunicationException, InterruptedException {

		TimeoutReader reader = new TimeoutReader();
		reader.start();

		reader.join(timeoutMillis);

		if (commEx != null) {
			throw commEx;
		}

		if (!reader.connectionOk) {
			throw new ClientTimeoutException();
		}

		readerUtil.setReader(this.reader);
		readerUtil.setTimeoutMillis(timeoutMillis);
	}

	/**
	 * Closes connection.
	 * 
	 * @throws CommunicationException
	 * 
	 */
	public void closeConnection() throws CommunicationException {
		try {
			// reader is null if no read was prepared or the server status was not 200.
			if (reader != null) {
				reader.close();

				inputStream.close();
			}

		} catch (IOException io) {
			throw new CommunicationException(io);
		}
	}

	/**
	 * Reads a String from inputstream.
	 * 
	 * @return String
	 * @throws ClientTimeoutException
	 */
	public String readString() throws ClientTimeoutException, InterruptedException {
		return readerUtil.readString();
	}

	/**
	 * Reads a String with given length from inputstream.
	 * 
	 * @param length
	 * @return String
	 * @throws ClientTimeoutException
	 */
	public String readString(int length) throws ClientTimeoutException, InterruptedException {
		return readerUtil.readString(length);
	}

	/**
	 * Reads a character from inputstream.
	 * 
	 * @return character
	 * @throws CommunicationException
	 */
	public char readChar() throws CommunicationException, InterruptedException {
		return readerUtil.readChar();
	}

}
