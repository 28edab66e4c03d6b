/*
 * Keeps all live sessions of a web application in one object stored as a servlet context
 * attribute; install must run before getInstance returns anything but null. Sessions sit in a map
 * by ID and in an ordered ID list. A caller locks a session while using it and then unlocks it,
 * which moves its ID to the end and stamps its access time. A cleanup thread started by the
 * constructor periodically removes and destroys unlocked sessions idle for at least the configured
 * time. Every method that touches the map is synchronized on the manager.
 */
package de.evmevel.skin.server.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

public class XSessionManager {

	private static Logger logger = Logger.getLogger( XSessionManager.class.getName() );

	private static final String SESSION_MANAGER_KEY = "de.evmevel.SkinClient.SessionManager";

	private Vector sessionIDs;

	private Map sessionMap;

	private int socketTimeoutMillis;

	//*********************************************************
	// static
	//*********************************************************

	public static void install( ServletContext context, int cleanUpInterval, int socketTimeout )
	{
		context.setAttribute( SESSION_MANAGER_KEY, new XSessionManager( cleanUpInterval, socketTimeout ) );
	}

	public static XSessionManager getInstance( HttpServlet servlet )
	{
		return (XSessionManager) servlet.getServletContext().getAttribute( SESSION_MANAGER_KEY );
	}

	//*********************************************************
	// constructors
	//*********************************************************

	private XSessionManager( int cleanUpInterval, int socketTimeout )
	{
		// The timeout is given in minutes, e.g. 30 becomes 1800000 ms.
		socketTimeoutMillis = socketTimeout*60*1000;
		sessionIDs = new Vector();
		sessionMap = new HashMap();
		new CleanUpThread( cleanUpInterval, this );
	}

	//*********************************************************
	// public methods
	//*********************************************************

	public synchronized XSession lockSession( String sessionID )
	{
		XSession session = (XSession) sessionMap.get( sessionID );
		if (session != null) {
			// Cleanup skips locked sessions; a null result means the ID is unknown.
			session.lock = true;
		}

		return session;
	}

	public synchronized void unlockSession( String sessionID )
	{
		sessionIDs.remove( sessionID );

		XSession session = (XSession) sessionMap.get( sessionID );
		if (session != null) {
			// The ID is re-added only if the session is still in the map, so a session deleted
			// meanwhile is not put back in the list.
			sessionIDs.add( sessionID );
			session.timeOfLastAccess = System.currentTimeMillis();
			session.lock = false;
		}
	}

	public synchronized void cleanUp()
	{
		// Walking backwards keeps the indices of unvisited entries valid when an entry is removed.
		for (int i = sessionIDs.size()-1; i >= 0; i--) {

			String sessionID = sessionIDs.elementAt( i ) + "";
			XSession session = (XSession) sessionMap.get( sessionID );

			if (session != null && session.lock) continue;

			SessionLogger sessionLogger = SessionLogger.getLogger( sessionID, null );

			long sessionAge = (System.currentTimeMillis() - session.timeOfLastAccess);

			logger.info( "Session " + sessionID + " inactive since " + (sessionAge / 1000 / 60) + " minutes" );
			if (sessionLogger != null) sessionLogger.info( "Session inactive since: " + (sessionAge / 1000 / 60) + " minutes" );

			// E.g. a 30-minute timeout and 31 minutes idle gives 1860000 >= 1800000, so the
			// session is killed.
			if (sessionAge >= socketTimeoutMillis) {

				logger.info( "Kill session " + sessionID );
				if (sessionLogger != null) sessionLogger.info( "Killing session" );

				deleteSession( sessionID, true );

				sessionIDs.remove( sessionID );
				sessionMap.remove( sessionID );

				// deleteSession has already destroyed it, so the destroyed flag stops a second
				// quit command.
				if (session != null && !session.destroyed) session.destroy();
			}
		}
	}

	public synchronized void putSession( XSession session, String sessionID )
	{
		SessionLogger sessionLogger = SessionLogger.getLogger( sessionID, null );
		if (sessionLogger != null) sessionLogger.info( "Adding this session to manager" );
		sessionIDs.add( sessionID );
		sessionMap.put( sessionID, session );
		session.timeOfLastAccess = System.currentTimeMillis();
	}

	public synchronized void deleteSession( String sessionID, boolean destroy )
	{
		SessionLogger sessionLogger = SessionLogger.getLogger( sessionID, null );
		if (sessionLogger != null) sessionLogger.info( "Removing this session from manager" );
		sessionIDs.remove( sessionID );

		XSession session = (XSession) sessionMap.remove( sessionID );
		if (session != null && destroy) {
			session.destroy();
		}
	}

	public int getSessionCount()
	{
		return sessionIDs.size();
	}
}
