/*
 * Client side of the broker console: wraps a ConsoleConnection, logs in as soon as it is built,
 * and turns method calls into request packets. Replies arrive on the connection's reader thread in
 * consolePacketReceived and are passed on to the RemoteConsoleParent. Settings replies are also
 * stored in the local Settings under the broker name before the parent is told.
 */
package de.evmevel.skin.broker.console;

import de.evmevel.skin.broker.BrokerStats;
import de.evmevel.skin.broker.settings.Settings;

import java.io.Serializable;
import java.net.Socket;
import java.util.HashMap;
import java.util.Vector;

public class RemoteConsole implements ConsolePacketReceiver{
  //#########################################################Variablen
  //-----------------------------------------------------------------
  private ConsoleConnection connection;
  private RemoteConsoleParent parent;
  
  //#########################################################Methoden
  //-----------------------------------------------------------------
  public RemoteConsole(Socket socket, RemoteConsoleParent parent, String user, String password){
    this.parent=parent;
    connection=new ConsoleConnection(socket, this);
    // The login is the first packet sent; the reader thread is already running, so a reply may
    // arrive before the constructor returns.
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_INIT, new Serializable[]{user, password}));
  }//RemoteConsole
  
  //-----------------------------------------------------------------
  @SuppressWarnings("unchecked")
  public void consolePacketReceived(ConsolePacket packet){
    // Packet types not listed here are ignored.
    switch(packet.getType()){
      // An INIT coming back means the server refused the login; its payload is the reason, and the
      // connection is closed afterwards.
      case ConsolePacket.PACKET_TYPE_INIT:
        String message=packet.getData().toString();
        parent.connectionRejected(message);
        connection.disconnect();
        break;
      case ConsolePacket.PACKET_TYPE_STATS:
        Vector<BrokerStats> statsList=(Vector<BrokerStats>)packet.getData();
        parent.newStatsReceived(statsList);
        break;
      case ConsolePacket.PACKET_TYPE_SET_SETTINGS:
        // Expects an array of broker name and a String-to-String map; any other shape throws
        // ClassCastException, which ConsoleConnection catches and prints.
        Object[] params=(Object[])packet.getData();
        String brokerName=params[0].toString();
        HashMap<String, String> settings=(HashMap<String, String>)params[1];
        Settings.setSectionMap(brokerName, settings);
        parent.settingsReceived(brokerName);
        break;
    }//switch
  }//consolePacketReceived

  //-----------------------------------------------------------------
  public void requestNewStats(){
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_STATS));
  }//requestNewStats
  
  //-----------------------------------------------------------------
  public void requestBrokerStart(String brokerName){
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_START, brokerName));
  }//requestBrokerStart
  
  //-----------------------------------------------------------------
  public void requestBrokerStop(String brokerName){
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_STOP, brokerName));
  }//requestBrokerStop
  
  //-----------------------------------------------------------------
  public void startAgents(String brokerName, Integer countAgents){
    // The payload array holds brokerName then count; sendBrokerSettings adds the reinitialize flag
    // as a third element, a Boolean.
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_START_AGENTS, new Serializable[]{brokerName, countAgents}));
  }//startAgents
  
  //-----------------------------------------------------------------
  public void requestBrokerSettings(String brokerName){
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_GET_SETTINGS, brokerName));
  }//requestBrokerSettings
  
  //-----------------------------------------------------------------
  public void sendBrokerSettings(String brokerName, HashMap<String, String> settings, boolean reinitializeBroker){
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_SET_SETTINGS, new Serializable[]{brokerName, settings, Boolean.valueOf(reinitializeBroker)}));
  }//sendBrokerSettings

  //-----------------------------------------------------------------
  public void requestSettingsReload(){
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_RELOAD_SETTINGS));
  }//requestSettingsReload
  
  //-----------------------------------------------------------------
  public void stopFreeAgents(String brokerName){
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_STOP_FREE_AGENTS, brokerName));
  }//stopFreeAgents
  
  //-----------------------------------------------------------------
  public void requestShutdown(){
    connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_SHUTDOWN));
  }//requestShutdown
  
  //-----------------------------------------------------------------
  public void disconnected(){
    // Prints before forwarding, so every disconnect, including one after a rejection, is reported
    // on stderr.
    System.err.println("Disconnected. Console closed.");
    parent.disconnected();
  }//disconnected
  
}//class RemoteConsole
