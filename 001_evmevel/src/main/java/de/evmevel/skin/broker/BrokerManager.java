package de.evmevel.skin.broker;

import de.evmevel.skin.broker.settings.Settings;

import java.util.HashMap;
import java.util.Vector;

/**
 * Manager-class for the different Brokers.
 * 
 * This class is responsible to start and stop single Brokers as well as 
 * to control the agent-processes of the Brokers.
 * This is the central class where all the Brokers and their information 
 * are stored internally.
 * 
 * This class is a singleton.
 * 
 * @category singleton
 */
public class BrokerManager
{
	/**
	 * Lazily created in getBrokerManager without synchronization, so the first call is expected to
	 * happen on a single thread.
	 */
	private static BrokerManager instance = null;
	
	private final Object lock = new Object();
	private HashMap<String, GeneralService> serviceMap;
	
	
	/**
	 * Private constructor. Is called on the first method-call of this class.
	 */
	private BrokerManager()
	{
		serviceMap = new HashMap<String, GeneralService>();
		
		// On JVM exit every registered service is shut down, including a SimpleService's external
		// process.
		Runtime.getRuntime().addShutdownHook(
			new Thread("BrokerManager - ShutdownHook") {
				public void run() { shutdownAllBrokers(); } 
			});
	}
	
	/**
	 * Get the manager-instance. Creates an instance when not already existing.
	 * 
	 * @return The manager-instance
	 */
	public static BrokerManager getBrokerManager()
	{
		if (instance == null)
			instance = new BrokerManager();
			
		return instance;
	}
	
	/**
	 * Start a specific Broker.
	 * If the Broker is already available and is just stopped, the Broker is reactivated.
	 * 
	 * @param brokerName The name of the Broker to be started. The section with this 
	 *                   name must exist in the settings.
	 */
	public void startBroker(String brokerName)
	{
		synchronized(lock)
		{
			System.err.println("Trying to start Broker '" + brokerName + "'...");
			// Names are upper-cased so that lookups, the settings section and map keys match
			// regardless of case, e.g. "web" and "WEB" refer to the same broker.
			brokerName = brokerName.toUpperCase();
			
			if (!serviceMap.containsKey(brokerName))
			{
				if (Settings.containsSection(brokerName))
				{
					String type = Settings.getValue(brokerName, "TYPE");
					GeneralService broker = null;
					
					// A missing TYPE or any value other than SIMPLE-SERVICE creates a BrokerPort.
					if (type != null && type.equalsIgnoreCase("SIMPLE-SERVICE"))
						broker = new SimpleService();
					else
						broker = new BrokerPort();
					
					// The service is put into the map before init and activate, so it stays
					// registered even when activation fails; a later start call then only retries
					// activate.
					serviceMap.put(brokerName, broker);
					broker.init(brokerName);
					broker.activate();
				}
				else
					System.err.println("Unable to locate section [" + brokerName + "] in settings!");
			}
			else
			{
				// An existing entry is never re-created here; settings changes require
				// reinitializeBroker.
				GeneralService broker = serviceMap.get(brokerName);
				
				if (!broker.isActive())
					broker.activate();
				else
					System.err.println("Broker " + broker + " was already started!");
			}
		}
	}
	
	/**
	 * Stop a specific Broker.
	 * 
	 * @param brokerName The name of the Broker to be stopped.
	 */
	public void stopBroker(String brokerName)
	{
		synchronized(lock)
		{
			System.err.println("Trying to stop Broker '" + brokerName + "'...");
			brokerName = brokerName.toUpperCase();
			
			if (serviceMap.containsKey(brokerName))
			{
				GeneralService broker = serviceMap.get(brokerName);
				
				if (broker.isActive())
					broker.deactivate();
				else
					System.err.println("Broker " + broker + " was already stopped!");
			}
			else
				System.err.println("Broker " + brokerName + " not found!");
		}
	}
	
	/**
	 * Start additional agent-processes within the Broker's agent-pool.
	 * 
	 * @param brokerName The name of the Broker to start more agents.
	 * @param count The number of agent-processes to be started.
	 */
	public void startAgents(String brokerName, int count)
	{
		synchronized(lock)
		{
			System.err.println("Trying to start " + count + " additional agents for Broker '" + brokerName + "'...");
			brokerName = brokerName.toUpperCase();
			
			if (serviceMap.containsKey(brokerName))
			{
				GeneralService broker = serviceMap.get(brokerName);
				
				for (int i = 0; i < count; i++)
				{
					// SimpleService returns null here, so the call does nothing for that type
					// while still looping count times.
					if (broker.getAgentManager() != null)
						broker.getAgentManager().startAgent();
				}
			}
		}
	}
	
	/**
	 * Stop all free agent-processes within the Broker's agent-pool.
	 * 
	 * @param brokerName The name of the Broker affected.
	 */
	public void stopFreeAgents(String brokerName)
	{
		synchronized(lock)
		{
			System.err.println("Trying to stop free agents of Broker '" + brokerName + "'...");
			brokerName = brokerName.toUpperCase();
			
			if (serviceMap.containsKey(brokerName))
			{
				GeneralService broker = serviceMap.get(brokerName);
				
				if (broker.getAgentManager() != null)
					broker.getAgentManager().stopFreeAgents();
			}
		}
	}
	
	/**
	 * Get information about all available Brokers.
	 * 
	 * @return List with information of all available Brokers.
	 */
	public Vector<BrokerStats> getBrokerStats()
	{
		// Not synchronized with lock, so the map may be read while another thread is changing it.
		Vector<BrokerStats> stats = new Vector<BrokerStats>();
		// return stats of all available brokers, if active or un-active/stopped
		Vector<String> brokerNames = Settings.getBrokerSections();
		
		for (int i = 0; i < brokerNames.size(); i++)
		{
			String brokerName = brokerNames.elementAt(i);
			brokerName = brokerName.toUpperCase();
			// Every broker section in the settings is listed; sections that were never started get
			// a placeholder entry holding only the name and default values.
			GeneralService broker = serviceMap.get(brokerName);
			
			if (broker != null)
				stats.add(broker.getStats());
			else
			{
				BrokerStats emptyStats = new BrokerStats();
				emptyStats.name = brokerName;
				
				stats.add(emptyStats);
			}
		}
		
		return stats;
	}
	
	/**
	 * Shutdown all running Brokers. This also stops all the Brokers agent-processes.
	 */
	public void shutdownAllBrokers()
	{
		synchronized(lock)
		{
			// Iterates over a copy because entries are removed from the map inside the loop.
			Vector<GeneralService> brokers = new Vector<GeneralService>(serviceMap.values());
			
			for (int i = 0; i < brokers.size(); i++)
			{
				GeneralService brokerPort = brokers.elementAt(i);
				
				System.err.println("Trying to shutdown Broker '" + brokerPort.getBrokerName() + "'...");
				brokerPort.shutdown();
	
				serviceMap.remove(brokerPort.getBrokerName());
			}
		}
	}
	
	/**
	 * Return if at least one Broker is still active/running.
	 * 
	 * @return True if at least one Broker is active/running.
	 */
	public boolean isStillActive()
	{
		synchronized(lock)
		{
			// Counts registered services, not active ones; a stopped broker still counts until
			// shutdownAllBrokers removes it.
			return (serviceMap.size() > 0);
		}
	}
	
	/**
	 * Reinitialize the settings on a running Broker's instance.
	 *  
	 * @param brokerName The Broker's name to reload the settings.
	 * @param agentManagerOnly True for re-initializing the Broker's agent-manager only.
	 */
	public void reinitializeBroker(String brokerName, boolean agentManagerOnly)
	{
		synchronized(lock)
		{
			System.err.println("Trying to reinitialize broker '" + brokerName + "'...");
			brokerName = brokerName.toUpperCase();
			
			if (serviceMap.containsKey(brokerName))
			{
				GeneralService broker = serviceMap.get(brokerName);
				
				if (agentManagerOnly)
				{
					// Re-initializes only the agent pool; the listener port and log book are left
					// as they are.
					if (broker.getAgentManager() != null)
						broker.getAgentManager().init(brokerName);
				}
				else
					broker.init(brokerName);
			}
		}
	}
	
	/**
	 * Reinitialize all running Broker's and their corresponding agent-managers.
	 */
	public void reinitializeAllBrokers()
	{
		synchronized(lock)
		{
			Vector<GeneralService> brokers = new Vector<GeneralService>(serviceMap.values());
			
			for (int i = 0; i < brokers.size(); i++)
			{
				GeneralService brokerPort = brokers.elementAt(i);
				brokerPort.init(brokerPort.getBrokerName());
			}
		}
	}
}
