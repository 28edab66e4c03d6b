/*
 * Buffers characters from an InputStreamReader in a fixed char array and hands them out as single
 * chars, fixed-length strings or the whole rest of the buffer. setReader and setTimeoutMillis must
 * be called before any read. A read refills the array through fillBuffer only when length is 0,
 * and offset and length both go back to 0 once the buffer is used up, so the next read waits for
 * fresh data.
 */
package de.evmevel.skin.client.comm.http;

import de.evmevel.skin.client.comm.exceptions.ClientTimeoutException;
import de.evmevel.skin.client.comm.exceptions.CommunicationException;

import java.io.IOException;
import java.io.InputStreamReader;

class ReaderUtil {

	private InputStreamReader reader;

	private long timeoutMillis;

	private int offset;

	private int length;

	/**
	 * The capacity is fixed by the constructor; one fill stores at most data.length characters.
	 */
	private final char[] data;

	public ReaderUtil(int bufferSize) {
		data = new char[bufferSize];
	}

	/**
	 * @param in
	 */
	public void setReader(InputStreamReader in) {
		reader = in;
	}

	/**
	 * @param l
	 */
	public void setTimeoutMillis(long l) {
		timeoutMillis = l;
	}

	/**
	 * @return String
	 * @throws ClientTimeoutException
	 */
	public String readString() throws ClientTimeoutException, InterruptedException {
		if (length == 0)
			fillBuffer();

		// Returns every unread character, from offset up to length, and marks the buffer empty;
		// with length 10 and offset 3 the string has 7 characters.
		String tmp = new String(data, offset, length - offset);
		length = 0;
		offset = 0;

		return tmp;
	}

	/**
	 * @param expLength
	 * @return String
	 * @throws ClientTimeoutException
	 */
	public String readString(int expLength) throws ClientTimeoutException, InterruptedException {
		if (length == 0)
			fillBuffer();

		String tmp = null;

		// Returns null, without consuming anything, when fewer than expLength characters remain;
		// with length 5, offset 2 and expLength 4 the check is 6 <= 5, which fails.
		if (offset + expLength <= length) {
			tmp = new String(data, offset, expLength);
			offset = offset + expLength;
		}

		if (offset == length) {
			length = 0;
			offset = 0;
		}

		return tmp;
	}

	/**
	 * @return char
	 * @throws CommunicationException
	 */
	public char readChar() throws CommunicationException, InterruptedException {
		if (length == 0)
			fillBuffer();

		char tmp = data[offset];

		offset++;

		if (offset == length) {
			length = 0;
			offset = 0;
		}

		return tmp;
	}

	/**
	 * Fills the buffer, retrying until data is read or the timeout elapses.
	 * 
	 * @throws ClientTimeoutException
	 */
	private void fillBuffer() throws ClientTimeoutException, InterruptedException {
		int r, i;
		long fillStart = System.currentTimeMillis();

		do {
			i = 0;

			try {
				r = -1;

				// Copies characters until the stream reports its end or the array is full.
				while ((r = reader.read()) > -1) {
					data[i] = (char) r;

					i++;

					if (i == data.length)
						break;
				}

			} catch (IOException io) {
				new CommunicationException(io);
			}

			// Any character read ends the wait; otherwise the loop retries until timeoutMillis
			// have passed since fillStart.
			if (i > 0) {
				length = i;
				return;
			}

			/* wait in loop, read really nothing */
			Thread.sleep(0, 10);

		} while ((System.currentTimeMillis() - fillStart) <= timeoutMillis);

		throw new ClientTimeoutException();
	}
}
