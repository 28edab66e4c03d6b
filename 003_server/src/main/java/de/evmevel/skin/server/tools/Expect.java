/*
 * Reads a socket byte by byte until the text read matches an expected string exactly, ends with
 * it, or matches a regular expression, within an optional overall deadline. The characters read
 * are kept and can be fetched with getBuffer after each wait. Before every read, the socket read
 * timeout is recomputed from the time left. A timed-out read counts the same as end of stream, so
 * the wait returns false instead of throwing.
 */
package de.evmevel.skin.server.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

public class Expect {

	static final int EXACT_MATCH = 0;
	static final int SIMPLE_MATCH = 1;
	static final int REGEX_MATCH = 2;

	private Socket socket;
	private int socketTimeout;
	private String buffer;
	private int matchTimeout;
	private long waitStart;

	public String getBuffer() {
		return buffer;
	}

	public Expect( Socket pSocket, int pMatchTimeout, int pSocketTimeout )
	{
		socket = pSocket;
		matchTimeout = pMatchTimeout;
		// With a match deadline, the per-read timeout never exceeds it; a socket timeout of 0
		// means none and is later treated as unlimited.
		socketTimeout = (pMatchTimeout == 0) ? pSocketTimeout : Math.min( pSocketTimeout, pMatchTimeout );
	}

	public Expect( Socket pSocket, int pTimeout )
	{
		this( pSocket, pTimeout, 0 );
	}

	public Expect( Socket pSocket )
	{
		this( pSocket, 0, 0 );
	}

	public Expect()
	{
		this( null, 0, 0 );
	}

	private void setSocketTimeout() throws SocketException {
		if (socketTimeout != 0 || matchTimeout != 0) {
			int sTimeout = socketTimeout > 0 ? socketTimeout : Integer.MAX_VALUE;
			// This is the time left of the match deadline, at least 1 ms because 0 would mean no
			// timeout; e.g. a 120000 ms deadline with 30000 ms elapsed gives 90000.
			int mTimeout = matchTimeout > 0 ? Math.max( 1, matchTimeout - (int) (System.currentTimeMillis() - waitStart) ) : Integer.MAX_VALUE;
			socket.setSoTimeout( Math.min( sTimeout, mTimeout ) );
		}
	}

	private int helpReading( InputStream istream ) throws IOException {
		try {
			return istream.read();
		}
		catch( SocketTimeoutException ex ) {
			return -1;
		}
	}

	private boolean waitForExact( InputStream istream, String text ) throws IOException {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			setSocketTimeout();
			int val = helpReading( istream );
			if (val != -1) buf.append( (char) val );
			// Stops at the first missing or differing character; the buffer then holds what was
			// read, including the differing one.
			if (val == -1 || (char) val != text.charAt( i )) {
				buffer = buf.toString();
				return false;
			}
		}
		buffer = buf.toString();
		return true;
	}

	private boolean waitForSimple( InputStream istream, String text ) throws IOException {
		StringBuffer buf = new StringBuffer();
		do {
			setSocketTimeout();
			int val = helpReading( istream );
			if (val == -1) {
				return false;
			}
			buf.append( (char) val );
		} while(!((buffer = buf.toString()).endsWith( text )));
		return true;
	}

	private boolean waitForRegex( InputStream istream, String text ) throws IOException {
		StringBuffer buf = new StringBuffer();
		// matches() needs the whole buffer to match, e.g. ".*;" on input "80;" fails after "8" and
		// "80" and succeeds after ";".
		Pattern regex = Pattern.compile( text );
		do {
			setSocketTimeout();
			int val = helpReading( istream );
			if (val == -1) {
				buffer = buf.toString();
				return false;
			}
			buf.append( (char) val );
		} while(!(regex.matcher( buf ).matches()));
		buffer = buf.toString();
		return true;
	}

	public boolean waitFor( String text, int mode ) throws IOException {
		if (!socket.isConnected()) {
			throw new IOException( "Expect: Socket's not connect" );
		}
		InputStream istream = socket.getInputStream();
		waitStart = System.currentTimeMillis();
		if (mode == EXACT_MATCH) {
			return waitForExact( istream, text );
		}
		else if (mode == REGEX_MATCH) {
			return waitForRegex( istream, text );
		}
		else {
			// Any mode other than exact or regex falls back to ends-with matching.
			return waitForSimple( istream, text );
		}
	}

	public boolean waitFor( String text ) throws IOException {
		return waitFor( text, REGEX_MATCH );
	}
}
