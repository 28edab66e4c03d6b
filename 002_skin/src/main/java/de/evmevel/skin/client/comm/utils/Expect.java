/*
 * Reads a socket's input one character at a time until the received text matches a target, either
 * as an exact prefix, as a suffix or as a full regular expression, and keeps the text read in
 * buffer. matchTimeout limits the whole wait, measured from waitStart, which waitFor sets.
 * socketTimeout limits each single read, and before every read setSocketTimeout sets SO_TIMEOUT to
 * whichever limit is smaller. A read that times out is treated like the end of the stream, so the
 * wait returns false.
 */
package de.evmevel.skin.client.comm.utils;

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

	private int matchTimeout;

	private String buffer;

	private long waitStart;

	public String getBuffer() {
		return buffer;
	}

	public Expect(Socket socket, int matchTimeout, int socketTimeout) {
		super();
		this.socket = socket;
		this.matchTimeout = matchTimeout;
		// A nonzero matchTimeout caps socketTimeout: with 5000 and 2000 the result is 2000.
		this.socketTimeout = matchTimeout == 0 ? socketTimeout : Math.min(
				socketTimeout, matchTimeout);
	}

	public Expect(Socket socket, int matchTimeout) {
		this(socket, matchTimeout, 0);
	}

	public Expect(Socket socket) {
		this(socket, 0, 0);
	}

	public Expect() {
		this(null, 0, 0);
	}

	private void setSocketTimeout() throws SocketException {
		// With both limits 0, SO_TIMEOUT is left unchanged.
		if (socketTimeout == 0 && matchTimeout == 0) {
			return;
		}
		int st = socketTimeout > 0 ? socketTimeout : Integer.MAX_VALUE;
		// mt is the time left of the match limit: with matchTimeout 2000 and 1500 ms elapsed it is
		// 500. Math.max(1, ...) keeps the value at least 1, because 0 would mean no timeout and mt
		// turns negative once the limit has passed.
		int mt = matchTimeout > 0 ? matchTimeout
				- ((int) (System.currentTimeMillis() - waitStart))
				: Integer.MAX_VALUE;
		socket.setSoTimeout(Math.max(1, Math.min(st, mt)));
	}

	private int helpReading(InputStream in) throws IOException {
		int c = -1;
		try {
			// A SocketTimeoutException is swallowed, so the caller gets -1, the same as at end of
			// stream.
			c = in.read();
		} catch (SocketTimeoutException e) {
		}
		return c;
	}

	private boolean waitForExact(InputStream in, String match)
			throws IOException {
		int c = 0;
		int i = 0;
		StringBuffer sb = new StringBuffer();
		for (i = 0; i < match.length(); i++) {
			setSocketTimeout();
			c = helpReading(in);
			if (c != -1)
				sb.append((char) c);
			// Stops at the first mismatch or at end of input; buffer keeps every character read,
			// including the mismatch.
			if (c == -1 || ((char) c) != match.charAt(i))
				break;
		}
		this.buffer = sb.toString();
		return i == match.length();
	}

	private boolean waitForSimple(InputStream in, String match)
			throws IOException {
		int c = 0;
		StringBuffer sb = new StringBuffer();
		while (true) {
			setSocketTimeout();
			if ((c = helpReading(in)) == -1)
				return false;
			sb.append((char) c);
			this.buffer = sb.toString();
			// Succeeds as soon as the received text ends with match, whatever came before it.
			if (this.buffer.endsWith(match))
				return true;
		}
	}

	private boolean waitForRegex(InputStream in, String match)
			throws IOException {
		int c = 0;
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile(match);
		while (true) {
			setSocketTimeout();
			if ((c = helpReading(in)) == -1)
				break;
			sb.append((char) c);
			// matches() requires the whole text read so far to match, starting from its first
			// character.
			if (pattern.matcher(sb).matches())
				break;
		}
		this.buffer = sb.toString();
		return c != -1;
	}

	public boolean waitFor(String match, int matchType) throws IOException {
		if (!socket.isConnected()) {
			throw new IOException("Expect: Socket's not connect");
		}
		InputStream in = socket.getInputStream();
		waitStart = System.currentTimeMillis();
		// Any matchType other than EXACT_MATCH and REGEX_MATCH falls through to the suffix match.
		if (matchType == EXACT_MATCH) {
			return waitForExact(in, match);
		} else if (matchType == REGEX_MATCH) {
			return waitForRegex(in, match);
		} else {
			return waitForSimple(in, match);
		}
	}

	public boolean waitFor(String match) throws IOException {
		return waitFor(match, REGEX_MATCH);
	}
}
