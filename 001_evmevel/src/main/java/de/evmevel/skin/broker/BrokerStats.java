package de.evmevel.skin.broker;

import java.io.Serializable;
import java.util.Vector;

/**
 * Status-container of an Broker.
 * 
 * This class contains all vital informations about the current state of a Broker.
 * 
 * @category container-class
 */
public class BrokerStats implements Serializable
{
	/**
	 * Stats are Serializable, so changing the fields breaks compatibility with serialized copies
	 * unless this value is managed accordingly.
	 */
	private static final long serialVersionUID = -16011981002L;

	// Possible broker-states.
	public static final int STATE_STARTING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_STOPPED = 2;
	public static final int STATE_STOPPING = 3;
	public static final int STATE_UNKNWON = 4;
	
	// Possible broker-types.
	public static final int TYPE_BROKER_PORT = 0;
	public static final int TYPE_SIMPLE_SERVICE = 1;
	
	public int type = TYPE_BROKER_PORT;
	public String name = null;
	public int state = STATE_STOPPED;
	
	/**
	 * -1 means that the count is unknown, as in the placeholder stats for brokers that were never
	 * started.
	 */
	public int totalAgents = -1;
	public int freeAgents = -1;
	public int maxAgents = -1;
	
	public Vector<String> startingAgentsList = new Vector<String>();
	public Vector<String> freeAgentsList = new Vector<String>();
	public Vector<String> activeAgentsList = new Vector<String>();
	
	
	public BrokerStats() {}
}
