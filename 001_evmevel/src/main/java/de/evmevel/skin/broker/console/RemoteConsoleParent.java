/*
 * Callbacks through which RemoteConsole reports server replies and connection state; they run on
 * the connection's reader thread.
 */
package de.evmevel.skin.broker.console;

import de.evmevel.skin.broker.BrokerStats;

import java.util.Vector;

public interface RemoteConsoleParent{

  public void newStatsReceived(Vector<BrokerStats> statsList);
  
  public void settingsReceived(String brokerName);
  
  public void connectionRejected(String reason);
  
  public void disconnected();

}//interface RemoteConsoleParent
