/*
 * Parses a request body: one byte for the mode, then a 32-byte session ID, then the rest of the
 * stream as a UTF-8 message. All parsing happens in the constructor. Read and decoding failures
 * are recorded rather than thrown, and callers then ask isOk, the error flags or the parsed
 * values.
 */
package de.evmevel.skin.server.tools;

import de.evmevel.skin.server.presentation.CommServlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RequestParser {
	private static Logger logger = Logger.getLogger( CommServlet.class.getName() );


	private char mode;

	private String sessionID = "";

	private String message = "";

	private Exception exception = null;

	private boolean validSessionID = false;

	private boolean encodingError = false;

	public RequestParser( HttpServletRequest request ) throws IOException {
		int localMode = request.getInputStream().read();
		if (localMode == -1) {
			// An empty body yields the error mode and leaves the session ID and message empty.
			mode = CommServlet.Mode.ERROR;
			return;
		}
		else {
			mode = (char) localMode;
		}

		try {
			readSID( request.getInputStream() );
			message = readStringWithLength( request.getInputStream(), -1 );
		}
		catch( UnsupportedEncodingException ex ) {
			encodingError = true;
			exception = ex;
		}
		catch( IOException ex ) {
			// This also catches the EOFException from readFully when fewer than 32 ID bytes
			// arrive, which leaves the ID invalid.
			exception = ex;
		}

	}

	public boolean isSessionID() {
		return validSessionID;
	}

	public boolean isEncodingError() {
		return encodingError;
	}

	public boolean isOk() {
		// Init requests pass without a session ID; every other valid mode needs a 32-character ID
		// and no decoding error.
		return isModeValid() && (mode == CommServlet.Mode.INIT || (validSessionID && !encodingError));
	}

	public boolean isException() {
		return (exception != null);
	}

	public Exception getException() {
		return exception;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getMessage() {
		return message;
	}

	public boolean isModeValid()
	{
		return mode != CommServlet.Mode.ERROR;
	}

	public char getMode()
	{
		return mode;
	}

	private void readSID( InputStream is ) throws IOException {
		sessionID = readStringWithLength( is, 32 );

		// The 32 bytes count as valid only if they decode to 32 characters, e.g. all ASCII; a
		// multi-byte UTF-8 sequence shortens the string.
		if (sessionID.length() == 32) validSessionID = true;
	}

	private String readStringWithLength( InputStream is, int length ) throws IOException, UnsupportedEncodingException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataInputStream	dis	= new DataInputStream(is);
		int len = 0;
		byte[] buf = new byte[1024];
		// read a fixed number of bytes, or everything up to the end of the stream
		if( length > 0){
			dis.readFully(buf,0,length);
			byteArrayOutputStream.write( buf, 0, length );
		}
		else {
			// Without a fixed length, reads until the stream reports its end or returns no bytes.
			while( ( len = is.read(buf)) > 0 ){
				byteArrayOutputStream.write( buf, 0, len );
			}
		}
		if( byteArrayOutputStream.size() > 0 )
			return new String( byteArrayOutputStream.toByteArray(), "UTF-8" );
		else
			return "";

	}
}
