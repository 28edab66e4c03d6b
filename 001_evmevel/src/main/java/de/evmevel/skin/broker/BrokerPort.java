package de.evmevel.skin.broker;

import de.evmevel.skin.broker.settings.Settings;
import de.evmevel.util.Helper;
import de.evmevel.util.LogBook;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Implementation of a Broker-port.
 * 
 * This class is responsible for listening for client-connections on the specific 
 * Broker-port. It also wraps the Broker's internal agent-manager.
 * 
 * This class is instantiated once per Broker.
 * 
 * @category general-service-class
 */
public class BrokerPort extends Thread implements GeneralService
{
	// control-variables
	private boolean active = false;
	private boolean shutdown = false;
	private boolean initialized = false;
	
	// broker-basic-variables
	private ServerSocket serverSocket;
	private AgentManager agentManager;
	private LogBook logBook;
	private int port;
	private String connectionInitializer;
	private String agentInitializer;
	private int connectionTimeout;
	
	private String brokerName;
	private BrokerStats brokerStats;
	
	
	/**
	 * Constructor - the listener thread is started in init().
	 */
	public BrokerPort()
	{ /* everything is done in init() */ }
	
	/**
	 * Initializer for the Broker.
	 * 
	 * This initializer is called on start and when reinitializing the Broker, 
	 * e.g. after the settings were changed while the instance is running.
	 * 
	 * @param section The Broker's name. 
	 */
	public void init(String section)
	{
		// The thread name is set on every init, including the first one before start().
		setName("BrokerPort for " + section);
		
		// re-initialize the current Broker's instance
		boolean wasActive = active;
		
		if (initialized)
		{
			// The old log book is closed first, so messages logged during reinitialization go to
			// the new file.
			logBook.message("Reinitializing broker '" + section + "' ...", LogBook.MESSAGE);
			
			// Clearing active makes run() stop handling accepts until active is set again, and the
			// flag is restored only for a broker that was active before.
			active = false;
			logBook.shutdown();
		}
		
		// initialize the LogBook
		section = section.toUpperCase();
		// A relative BROKER_LOG_FILE is resolved against WORKING_DIR, e.g. "broker.log" with
		// WORKING_DIR "/srv/a" becomes "/srv/a/broker.log".
		File logFile = new File(Settings.getValue(section, "BROKER_LOG_FILE"));
		
		if (!logFile.isAbsolute())
			logFile = new File(Settings.getValue(section, "WORKING_DIR"), Settings.getValue(section, "BROKER_LOG_FILE"));
		
		logBook = new LogBook("[" + section + "]", logFile, true, 
			Settings.getValue(section, "BROKER_LOG_LEVEL"), Settings.getValueBoolean("SCBROKER.GENERAL", "CONSOLE_OUTPUT"));
		logBook.message("Initializing broker '" + section + "' ...", LogBook.MESSAGE);
		
		// initialize the Broker-port's variables
		brokerName = section;
		port = Settings.getValueInt(section, "BROKER_PORT");
		connectionTimeout = Settings.getValueInt(section, "CONNECT_TIMEOUT");
		connectionInitializer = Settings.getValue(section, "CLIENT_INITIALIZER");
		agentInitializer = Settings.getValue(section, "AGENT_INITIALIZER");
		
		// inititalize the agent-manager
		if (!initialized)
			agentManager = new AgentManager(this);
		// The same AgentManager instance is kept across reinitializations and only its settings
		// are reloaded.
		agentManager.init(section);
		
		// initialize the Broker's statistics
		brokerStats = new BrokerStats();
		brokerStats.name = brokerName;
		brokerStats.maxAgents = agentManager.getMaxAgentsCount();
		
		// re-initialize the already running Broker
		if (initialized)
		{
			try
			{
				// A broker that was stopped stays stopped after reinitialization; a changed port
				// takes effect on the next activate.
				if (wasActive)
				{
					// check if the port is ok.
					if (serverSocket.getLocalPort() != port)
					{
						serverSocket.close();
						// When the port changed, the old socket is closed first so that a pending
						// accept in run() fails and the loop continues on the new socket.
						serverSocket = new ServerSocket(port);
					}
					
					brokerStats.state = BrokerStats.STATE_RUNNING;
					logBook.message("Broker reactivated and listening on port " + port + ".", LogBook.MESSAGE);
					active = true;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				
				logBook.message("Unexpected exception while reactivating broker: " + ex.toString(), LogBook.ERROR);
				brokerStats.state = BrokerStats.STATE_STOPPED;
			}
		}
		// initialize and start the Broker for the first time
		else
			this.start();
		
		initialized = true;
		logBook.message("Broker initialized.", LogBook.MESSAGE);
	}
	
	public LogBook getLogBook()
	{
		return logBook;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public String getBrokerName()
	{
		return brokerName;
	}
	
	public String getConnectionInitializer()
	{
		return connectionInitializer;
	}
	
	public String getAgentInitializer()
	{
		return agentInitializer;
	}
	
	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}
	
	/**
	 * Register a newly connected agent-process. See 
	 * {@link AgentManager#registerAgent(AgentConnection agentConnection) AgentManager.registerAgent(...)}.
	 * 
	 * @param agentConnection The reference to the newly created agent-connection, 
	 *     containing all required information for the agent.
	 */
	public void registerNewAgent(AgentConnection agentConnection)
	{
		agentManager.registerAgent(agentConnection);
	}
	
	/**
	 * Get an free agent-process. See 
	 * {@link AgentManager#getFreeAgent(Socket socket) AgentManager.getFreeAgent(...)}.
	 * 
	 * @param socket The client-socket requesting an free agent-process.
	 * @return The agent to be used by the client-connection or null.
	 */
	public Agent getFreeAgent(Socket socket)
	{
		return agentManager.getFreeAgent(socket);
	}
	
	/**
	 * Get the Broker's internal agent-manager.
	 * 
	 * @return The Broker's internal agent-manager.
	 */
	public AgentManager getAgentManager()
	{
		return agentManager;
	}
	
	/**
	 * Activate the Broker's listener for incoming client-connections.
	 */
	public boolean activate()
	{
		try
		{
			brokerStats.state = BrokerStats.STATE_STARTING;
			
			// Fails if the port is already bound, for example when activate is called twice
			// without deactivate.
			serverSocket = new ServerSocket(port);
	
			logBook.message("Broker activated and listening on port " + port + ".", LogBook.MESSAGE);
			active = true;
			
			// Initial agents are started only after the listener socket is open.
			agentManager.startInitialAgents();
			
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			serverSocket = null;
			active = false;
			
			logBook.message("Unexpected exception while activating broker: " + ex.toString(), LogBook.ERROR);
			brokerStats.state = BrokerStats.STATE_STOPPED;
			
			return false;
		}
	}
	
	/**
	 * Deactivate the Broker's listener. This forces all active agents to be stopped too.
	 */
	public boolean deactivate()
	{
		if (active)
		{
			try
			{
				brokerStats.state = BrokerStats.STATE_STOPPING;
				
				// Active is cleared before the socket is closed so that the accept exception
				// raised by the close is not logged as an error.
				active = false;
				serverSocket.close();
				
				logBook.message("Broker deactivated. Stopping agents...", LogBook.MESSAGE);
				agentManager.stopAllAgents();
				
				brokerStats.state = BrokerStats.STATE_STOPPED;
				
				return true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Shutdown the Broker. Deactivates the Broker and stops all running agents.
	 */
	public void shutdown()
	{
		logBook.message("Broker shutdown initialized...", LogBook.MESSAGE);
		
		deactivate();
		agentManager.shutdown();
		
		logBook.shutdown();
		// Set last; run() only leaves its outer loop after this, and it keeps polling while
		// inactive until then.
		shutdown = true;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	/**
	 * Main loop of the Broker. Listens for incoming client-connections and 
	 * hands each client-socket over to a new SocketProcessor.
	 */
	public void run()
	{
		while (!shutdown)
		{
			// nothing to do, wait for broker to become active
			while (!active && !shutdown)
				Helper.pauseThread(10);
			
			brokerStats.state = BrokerStats.STATE_RUNNING;
			
			// as long as we are active, handle client-connections
			while (active)
			{
				try
				{
					logBook.message("Waiting for new connection...", LogBook.DEBUG);
					Socket socket = serverSocket.accept();
					logBook.message("New connection established: " + socket, LogBook.MESSAGE);
					
					// have a new client-connection...
					new SocketProcessor(socket, this);
				}
				catch (Exception ex)
				{
					// An exception after deactivation comes from closing the socket and is
					// expected.
					if (active)
					{
						logBook.message("Unexpected exception while accepting new connections: " + ex.toString(), LogBook.ERROR);
						ex.printStackTrace();
					}
				}
			}
		}
		
		brokerStats.state = BrokerStats.STATE_STOPPED;
		logBook.message("Broker shutdown completed.", LogBook.MESSAGE);
	}
	
	/**
	 * Get the active/running status of the Broker as a human-readable string.
	 * 
	 * @return The Broker as string in human-readable form.
	 */
	public String toString()
	{
		String s = "Broker " + getBrokerName();
		if (isActive())
			s = s + " (STARTED)";
		else
			s = s + " (STOPPED)";
		return s;
	}
	
	public BrokerStats getStats()
	{
		// Counts and lists are refreshed from the agent manager on each call, and the same stats
		// object is returned each time.
		brokerStats.freeAgents = agentManager.getFreeAgentsCount();
		brokerStats.totalAgents = agentManager.getTotalAgentsCount();
		brokerStats.maxAgents = agentManager.getMaxAgentsCount();
		
		brokerStats.startingAgentsList = agentManager.getStartingAgents();
		brokerStats.freeAgentsList = agentManager.getFreeAgents();
		brokerStats.activeAgentsList = agentManager.getActiveAgents();
		
		return brokerStats;
	}
}
