/*
 * Keeps one log file per session under a sessionlogs folder in the web application's root, plus a
 * shared registry from session ID to logger. A file-backed logger is made and registered only when
 * a servlet is passed. Calls without a servlet get the registered logger or else a fresh,
 * unregistered one whose output is discarded. Entries are timestamped and flushed at once, and
 * close removes the logger from the registry.
 */
package de.evmevel.skin.server.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;

public class SessionLogger {

	/**
	 * An output sink that drops all bytes, used when no file is wanted or allowed.
	 */
	private class NullOutputStream extends OutputStream {
		public NullOutputStream() {
			super();
		}

		public void write( int b ) throws IOException {}

		public void write( byte[] b ) throws IOException {}

		public void write( byte[] b, int off, int len ) throws IOException {}
	}

	private static HashMap<String,SessionLogger> loggers = new HashMap<String,SessionLogger>();
	private static SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );

	private final String sessionID;
	private HttpServlet servlet;
	private BufferedWriter bw;

	public static SessionLogger getLogger( String sessionID, HttpServlet servlet ) {

		if (sessionID != null && sessionID.length() > 0) synchronized (loggers) {
			if (loggers.containsKey( sessionID )) return loggers.get( sessionID );
			else {
				if (servlet != null) {
					SessionLogger logger = new SessionLogger( sessionID, servlet );
					loggers.put( sessionID, logger );
					return logger;
				}
			}
		}
		// Null or empty IDs, and unknown IDs without a servlet, end here.
		return new SessionLogger( null, null );
	}

	private SessionLogger( String sessionID, HttpServlet servlet ) {
		this.sessionID = sessionID;
		this.servlet = servlet;

		init();
		writeToLog( "SessionLogger created for ID: " + sessionID );
	}

	private void init() {
		try {
			if (sessionID == null || servlet == null) {
				bw = new BufferedWriter( new PrintWriter( new NullOutputStream() ) );
			}
			else {
				// init file
				File logDir = new File( servlet.getServletContext().getRealPath( "/" ), "sessionlogs" );
				File outfile = new File( logDir, sessionID + ".log" );
				// Canonical paths catch IDs that climb out of the folder, e.g. "../x" resolves to
				// a file beside sessionlogs, so that ID gets a discarding writer instead.
				if (!isInsideDir( logDir, outfile )) {
					bw = new BufferedWriter( new PrintWriter( new NullOutputStream() ) );
					return;
				}
				outfile.getParentFile().mkdirs();
				// FileWriter replaces any existing file of the same name.
				bw = new BufferedWriter( new FileWriter( outfile ) );
			}
		}
		catch( IOException e ) {
			e.printStackTrace();
		}
	}

	private static boolean isInsideDir( File dir, File file ) throws IOException {
		String dirPath = dir.getCanonicalPath();
		// The trailing separator stops a sibling folder whose name starts with "sessionlogs" from
		// passing the check.
		if (!dirPath.endsWith( File.separator )) dirPath += File.separator;
		return file.getCanonicalPath().startsWith( dirPath );
	}

	public void close() {
		try {
			this.writeToLog( "Closing SessionLogger..." );
			bw.close();
			synchronized (loggers) { loggers.remove( sessionID ); }
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	public void info( String message ) {
		writeToLog( "<INFO> " + message );
	}

	public void error( String message ) {
		writeToLog( "<ERROR> " + message );
	}

	public void debug( String message ) {
		writeToLog( "<DEBUG> " + message );
	}

	private void writeToLog( String message ) {
		try {
			Date d = new Date();
			// The date format is shared by all loggers and SimpleDateFormat is not thread-safe, so
			// its use is synchronized.
			synchronized (sdf) { bw.write( sdf.format( d ) + ": " + message ); }
			bw.newLine();
			bw.flush();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
