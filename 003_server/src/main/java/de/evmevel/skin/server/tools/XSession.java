/*
 * Holds the state of one session, mostly as public fields that the session manager reads and
 * updates: its socket, last access time, lock flag, and the last mode and response. Destroying it
 * sends a quit command over the socket and closes it, deletes every registered directory and
 * closes the session's log.
 */
package de.evmevel.skin.server.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class XSession {

	public Error error;
	public Socket socket;
	public long timeOfLastAccess;
	public boolean lock;
	public String sessionID;
	public boolean destroyed = false;
	public char lastMode = 0;
	public byte[] lastResponse = null;
	private ArrayList<File> binaryDirs = new ArrayList<File>();

	@SuppressWarnings( "unused" )
	private XSession() {}

	public XSession( String sessionID )
	{
		this.sessionID = sessionID;
	}

	public void destroy()
	{
		SessionLogger sessionLogger = SessionLogger.getLogger( sessionID, null );
		if (socket != null) {
			try {
				if (sessionLogger != null) sessionLogger.info( "Sending QUIT to Progress..." );
				OutputStream os = socket.getOutputStream();
				// Closing the socket's output stream also closes the socket.
				os.write( "~;|".getBytes() );
				os.flush();
				os.close();
				if (sessionLogger != null) sessionLogger.info( "QUIT-command sent!" );
				socket.close();
			}
			catch( SocketException ex ) {}
			catch( IOException ex ) {
				ex.printStackTrace();
			}
		}
		destroyed = true;

		cleanupBinaryDirs();
		if (sessionLogger != null) sessionLogger.close();
	}

	public void registerBinaryDir( File binaryDir ) {
		// Only existing directories are kept, each once.
		if (!binaryDirs.contains( binaryDir ) && binaryDir.isDirectory()) {
			binaryDirs.add( binaryDir );
		}
	}

	public static void deleteDirectoryRecusively( File directory, boolean inclusive ) {
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				deleteDirectoryRecusively( f, true );
			}
			else {
				f.delete();
			}
		}
		// Children are deleted first because a directory must be empty before it can be deleted.
		if (inclusive) directory.delete();
	}

	public void cleanupBinaryDirs() {

		for (int i = 0; i < binaryDirs.size(); i++) {
			File dir = binaryDirs.get( i );
			// The directory is checked again since it may have vanished after registration.
			if (dir.isDirectory()) deleteDirectoryRecusively( dir, true );
		}
		binaryDirs.clear();

	}
}
