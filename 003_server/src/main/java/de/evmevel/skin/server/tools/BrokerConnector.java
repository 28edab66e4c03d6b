package de.evmevel.skin.server.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Logger;

/**
 * Opens one connection per request, sends the start command, reads the agent's port up to the
 * first ';' and closes the connection again.
 */
public class BrokerConnector {

	private static Logger logger = Logger.getLogger( BrokerConnector.class.getName() );

	/**
	 * Default is two minutes: 1000*60*2 = 120000 ms.
	 */
	private static int agentPortTimeout = 1000*60*2;
	
	/** Host name where broker runs */
	private String host;
	
	/** Port where broker listens */
	private int port;
	
	/** Error, null if no error occurred */
	private Error error;
	
	/**
	 * Set timeout for requesting agent's port.
	 * 
	 * @param timeout
	 * 		Timeout in milliseconds, must be >= 1.
	 */
	public static void setAgentPortTimeout( int timeout )
	{
		// Values below 1 fall back to the two-minute default instead of being rejected.
		if (timeout < 1) {
			timeout = 1000*60*2;
		}
		agentPortTimeout = timeout;
	}
	
	public BrokerConnector( String host, int port )
	{
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Request agent's port with start command.
	 * 
	 * @return
	 * 		Port number, or -1 if an error occurred.
	 */
	public int requestPort()
	{
		Socket socket = null;
		Expect exp = null;
		
		logger.info( "Requesting agent port from broker (" + host + ":" + port + ")..." );
		try {
			socket = new Socket( host, port );
			// Zero means no socket-level limit here; Expect sets the read timeout itself from
			// agentPortTimeout.
			socket.setSoTimeout( 0 );
		}
		catch( IOException ex ) {
			error = Error.NO_BROKER_RESPONSE;
			return -1;
		}

		logger.info( "Connection established." );
		
		// send start command to broker
		OutputStream ostream = null;
		try {
			ostream = socket.getOutputStream();
			ostream.write( "scstart:xxx".getBytes() );
		}
		catch( IOException ex ) {
			error = Error.BROKER_COMM;
			try {
				socket.close();
			}
			catch( IOException ex1 ) {}			
			return -1;
		}
		
		// wait for the port number
		exp = new Expect( socket, agentPortTimeout );
		try {
			// The whole buffer must match and is checked after every byte, so reading stops at the
			// first ';', e.g. "4711;".
			if (!exp.waitFor( ".*;" )) {
				error = Error.NO_BROKER_PORT;
				try {
					socket.close();
				}
				catch( IOException ex1 ) {}			
				return -1;
			}
		}
		catch( IOException ex ) {
			error = Error.BROKER_COMM;
			try {
				socket.close();
			}
			catch( IOException ex1 ) {}			
			return -1;			
		}

		// close the connection after we have got the port number
		try {
			socket.close();
		}
		catch( IOException ex ) {}			

		if (error == null) {
			// read port number
			String strPort = exp.getBuffer().substring( 0, exp.getBuffer().length()-1 );
			
			logger.info( "Port number: " + strPort );
			
			return Integer.parseInt( strPort );
		}
		
		return -1;
	}
	
	/** 
	 * Return last error that occurred.
	 * 
	 * @return
	 * 		Error or null if no error occurred.
	 */
	public Error getError()
	{
		return error;
	}
}
