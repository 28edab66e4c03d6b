/*
 * A fixed set of error values with a private constructor, so only the four constants exist and
 * callers can compare them by identity; each carries a readable message that toString returns.
 */
package de.evmevel.skin.server.tools;

/**
 * Typesave enumeration of error codes returned by {@link BrokerConnector#getError()}.
 */
public class Error {
	
	public static final Error NO_BROKER_RESPONSE = new Error( "Can't connect to the broker." );
	public static final Error NO_BROKER_PORT = new Error( "Broker did not send application server port." );
	public static final Error BROKER_COMM = new Error( "Error communicating with broker (timeout?)" );
	public static final Error NO_AGENT_RESPONSE = new Error( "Can't connect to agent." );
	
	private String message;
	
	private Error( String message )
	{
		this.message = message;
	}
	
	public String toString()
	{
		return message;
	}

}
