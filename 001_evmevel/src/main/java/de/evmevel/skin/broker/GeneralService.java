package de.evmevel.skin.broker;

/**
 * Main interface for all services. Defines the life-cycle of services.
 * 
 * This interface is implemented by the Broker-ports and the simple services 
 * managed by the BrokerManager.
 * 
 * @category interface
 */
public interface GeneralService
{
	/**
	 * Get the Broker's name.
	 * 
	 * @return The Broker's name.
	 */
	public String getBrokerName();
	
	/**
	 * General initializer.
	 * 
	 * @param brokerName The Broker's name.
	 */
	public void init(String brokerName);
	
	/**
	 * Shutdown this service.
	 */
	public void shutdown();
	
	/**
	 * Activate this service. Start the functionality represented by it.
	 * 
	 * @return True if successful.
	 */
	public boolean activate();
	
	/**
	 * Deactivate this service. Stop the functionality represented by it.
	 * 
	 * @return True if successful.
	 */
	public boolean deactivate();
	
	/**
	 * Get the active-status of this service.
	 * 
	 * @return True for active.
	 */
	public boolean isActive();
	
	/**
	 * Get the Broker's agent-manager. Only implemented for Broker-ports!
	 * 
	 * @return This Broker's agent-manager.
	 */
	public AgentManager getAgentManager();
	
	/**
	 * Get the status of this service as container class.
	 * 
	 * @return This service statuses as container class.
	 */
	public BrokerStats getStats();
}
