/*
 * Runs a daemon thread, started by its own constructor, that sleeps for a fixed interval and then
 * asks the given session manager to clean up, repeating until interrupted.
 */
package de.evmevel.skin.server.tools;

import java.util.logging.Logger;

public class CleanUpThread extends Thread {
	
	private static Logger logger = Logger.getLogger( XSessionManager.class.getName() );

	private int cleanUpIntervalMillis;
	private XSessionManager sessionManager;
	
	public CleanUpThread( int cleanUpInterval, XSessionManager sessionManager )
	{
		this.sessionManager = sessionManager;
		// The interval is given in minutes, e.g. 5 becomes 300000 ms.
		cleanUpIntervalMillis = cleanUpInterval*60*1000;
		setDaemon( true );
		start();
	}

	public void run()
	{
		try {
			while(!interrupted()) {
				logger.fine( "Sleep for " + cleanUpIntervalMillis + " millis..." );
				sleep( cleanUpIntervalMillis );
				logger.fine( "Clean up..." );
				sessionManager.cleanUp();
			}
		}
		catch( InterruptedException ex ) {
			logger.info( "Oops... CleanUpThread was interrupted." );
		}
	}
}
