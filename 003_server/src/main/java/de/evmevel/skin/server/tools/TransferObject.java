/*
 * Carries a session ID plus either a mode code or a message, and serializes the three strings with
 * Java object streams. The setters keep mode and message exclusive, since setting one clears the
 * other.
 */
package de.evmevel.skin.server.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class TransferObject {

	public static final String MODE_INIT = "I";
	public static final String MODE_ERROR = "E";
	public static final String MODE_CONTINUE = "C";
	public static final String MODE_QUIT = "Q";

	public String sessionID;
	private String mode;
	private String message;

	public boolean isModeInit() {
		return MODE_INIT.equals( mode );
	}

	public boolean isModeError() {
		return MODE_ERROR.equals( mode );
	}

	public boolean isModeContinue() {
		return MODE_CONTINUE.equals( mode );
	}

	public boolean isModeQuit() {
		return MODE_QUIT.equals( mode );
	}

	public void setMode( String mode ) {
		this.mode = mode;
		this.message = null;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage( String message ) {
		this.message = message;
		this.mode = null;
	}

	public void writeTo( OutputStream os ) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream( os );

		oos.writeObject( sessionID );
		oos.writeObject( mode );
		oos.writeObject( message );

		// Closing the object stream also closes the stream passed in.
		oos.close();
	}

	public void readFrom( InputStream is ) throws IOException {
		ObjectInputStream ois = new ObjectInputStream( is );

		// If the first read throws ClassNotFoundException, mode and message keep their old values.
		try {
			String sessionID = (String) ois.readObject();

			// A null session ID on the wire keeps the ID already held.
			if (sessionID != null) this.sessionID = sessionID;

			this.mode = (String) ois.readObject();
			this.message = (String) ois.readObject();
		}
		catch( ClassNotFoundException ex ) {}

		ois.close();
	}
}
