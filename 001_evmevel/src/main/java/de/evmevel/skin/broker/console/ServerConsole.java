/*
 * Serves one client connected to the broker's administration port. Packets arrive through
 * consolePacketReceived from the ConsoleConnection built in the constructor, and disconnected is
 * called back when the link closes. The first packet must be an INIT carrying a user name and
 * password, which are checked against the AuthManager; nothing else is processed until that check
 * passes, and after a failed check every packet is ignored. Once the client is authenticated, each
 * packet type maps to one action on the BrokerManager or the Settings store. GET_SETTINGS and
 * SET_SETTINGS handling from all consoles is serialized on one static lock, and each packet that
 * is not ignored stops the connection-timeout watch.
 */
package de.evmevel.skin.broker.console;

import de.evmevel.skin.broker.BrokerManager;
import de.evmevel.skin.broker.settings.Settings;
import de.evmevel.util.Helper;
import de.evmevel.util.LogBook;
import de.evmevel.util.SocketTimeoutWatcher;

import java.net.Socket;
import java.util.HashMap;

/**
 * ServerConsoles are created by the ConsolePort whenever a client
 * connects to the the SkinBroker's administration port. This class
 * manages the communication with the connected client.
 */
public class ServerConsole implements ConsolePacketReceiver {

  private Socket socket;
  private LogBook logBook;
  private SocketTimeoutWatcher socketTimeoutWatcher;
  private ConsoleConnection connection;
  /**
   * Taken from the static accessor at construction rather than passed in by the port.
   */
  private BrokerManager brokerManager = BrokerManager.getBrokerManager();
  private AuthManager authManager;

  /**
   * Becomes true only after an INIT packet whose credentials pass checkUserAuth; until then only
   * an INIT packet is accepted, and any other type disconnects the client.
   */
  private boolean initialized = false;
  /**
   * Set once authentication fails; from then on consolePacketReceived returns at its first check.
   */
  private boolean rejected = false;

  /**
   * Static, so it is shared by every ServerConsole, and two consoles handling settings requests at
   * once cannot interleave a reload with another console's setSectionMap and save.
   */
  private static final Object lock = new Object();

  public ServerConsole(Socket socket, ConsolePort port) {
    this.socket = socket;
    logBook = port.getLogBook();
    authManager = port.getAuthManager();
    // Watches the new socket for the port's connection timeout; disconnected later asks it whether
    // a timeout is what closed the link.
    socketTimeoutWatcher = new SocketTimeoutWatcher(socket, port.getConnectionTimeout(), logBook);
    // Passes this console as the receiver, so the connection's packets and its disconnect notice
    // arrive at consolePacketReceived and disconnected.
    connection = new ConsoleConnection(socket, this);
  }

  /**
   * Check whether the authentification packet's contents are valid.
   */
  private boolean checkUserAuth(final String user, final String pass) {
    return authManager.authUser(user, pass);
  }

  /**
   * Receives packets from the connected client.
   */
  public void consolePacketReceived(ConsolePacket packet) {

    // If the client was rejected, ignore all incoming packets and just
    // return - this method will only be called as the client is already
    // shutting down the socket.
    if (rejected)
      return;

    // Abort the socket timeout-watch
    if (socketTimeoutWatcher != null)
      socketTimeoutWatcher.abortWatching();

    // Reused by INIT, START_AGENTS and SET_SETTINGS, which all carry an Object array as packet
    // data.
    Object[] params;
    
    // If the client is already initiated - process a packet,
    // otherwise wait for the init-packet
    if (!initialized) {
      // A first packet of any other type disconnects at once; unlike a failed login, it does not
      // set rejected.
      if (packet.getType() != ConsolePacket.PACKET_TYPE_INIT) {
        logBook.message("Client did not send the INIT-packet. Disconnecting... (" + socket + ")", LogBook.ERROR);
        connection.disconnect();
      }
      else {
        try {
          // INIT data is expected as an array whose first two elements are the user name and
          // password, each turned into a String with toString; a wrong data type, a short array or
          // a null element throws, and the catch below only logs it, leaving the console
          // uninitialized.
          params = (Object[]) packet.getData();
          final String user = params[0].toString();
          final String pass = params[1].toString();
          if (checkUserAuth(user, pass)) {
            initialized = true;
          }
          else {
            rejected = true;
            logBook.message("Rejecting client due to authentification-error (" + socket + ")", LogBook.ERROR);
            // The rejection reply reuses the INIT type, with a message string as its data.
            connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_INIT, "Invalid username / password"));
            // The disconnect is deferred to a Runnable given to Helper.invokeParallel that first
            // calls Helper.pauseThread(30000L); until it runs, rejected turns every further packet
            // into a no-op.
            Helper.invokeParallel(new Runnable() { public void run() {
              Helper.pauseThread(30000L);
              connection.disconnect();
            }});
          }
        }
        catch (Exception e) {
          logBook.message("Exception accepting client-authentification (" + socket + "): " + e.toString(), LogBook.ERROR);
        }
      }
    }
    else {
      // Packet types with no case here are ignored without a reply.
      switch (packet.getType()) {

        // 
        // STATS-REQUEST
        //
        case ConsolePacket.PACKET_TYPE_STATS:
          // Answered inline with the same packet type, carrying whatever getBrokerStats returns.
          connection.sendPacket(new ConsolePacket(ConsolePacket.PACKET_TYPE_STATS, brokerManager.getBrokerStats()));
          break;

        //
        // START-BROKER
        //
        case ConsolePacket.PACKET_TYPE_START:
          // Final because the anonymous Runnable below captures it; the broker is started through
          // Helper.invokeParallel, and no reply packet is sent.
          final String brokerName = packet.getData().toString();
          logBook.message("Received request to start broker '" + brokerName + "' (" + socket + ")", LogBook.MESSAGE);
          Helper.invokeParallel(new Runnable() { public void run() {
            brokerManager.startBroker(brokerName);
          }});
          break;

        //
        // STOP-BROKER
        //
        case ConsolePacket.PACKET_TYPE_STOP:
          final String brokerToStop = packet.getData().toString();
          logBook.message("Received request to stop broker '" + brokerToStop + "' (" + socket + ")", LogBook.MESSAGE);
          Helper.invokeParallel(new Runnable() { public void run() {
            brokerManager.stopBroker(brokerToStop);
          }});
          break;

        //
        // START-ADDITIONAL-AGENTS
        //
        case ConsolePacket.PACKET_TYPE_START_AGENTS:
          params = (Object[]) packet.getData();
          final String brokerToAddAgents = params[0].toString();
          // A non-Integer second element throws ClassCastException out of this method, because
          // nothing in the authenticated branch catches exceptions.
          final Integer count = (Integer) params[1];
          logBook.message("Received request to start " + count + " additional agents for broker '" + brokerToAddAgents + "' (" + socket + ")", LogBook.MESSAGE);
          Helper.invokeParallel(new Runnable() { public void run() {
            brokerManager.startAgents(brokerToAddAgents, count);
          }});
          break;

        //
        // GET-SETTINGS
        //
        case ConsolePacket.PACKET_TYPE_GET_SETTINGS:
          synchronized (lock) {
            // Reloading before reading means the reply reflects the store as it is reloaded now,
            // not as it was last loaded.
            Settings.reloadSettings();
            String section = packet.getData().toString();
            logBook.message("Received request to get settings of section '" + section + "' (" + socket + ")", LogBook.MESSAGE);
            // The reply is typed SET_SETTINGS with the data {section, map}, the same first two
            // elements a client sends in a SET_SETTINGS packet.
            connection.sendPacket(new ConsolePacket(
                ConsolePacket.PACKET_TYPE_SET_SETTINGS,
                new Object[] { section, Settings.getSectionMap(section) } ));
          }
          break;

        //
        // SET-SETTINGS
        //
        case ConsolePacket.PACKET_TYPE_SET_SETTINGS:
          synchronized (lock) {
            params = (Object[]) packet.getData();
            String section = params[0].toString();
            HashMap<String, String> data = (HashMap<String, String>) params[1];
            // Unboxing a null third element throws NullPointerException.
            boolean reinitBroker = (Boolean) params[2];
            logBook.message("Received request to set settings for broker '" + section + "' (" + socket + ")", LogBook.MESSAGE);
            // The reload, the replacement of one section and the save happen in this order under
            // the lock, so no other console's settings request can run between them.
            Settings.reloadSettings();
            Settings.setSectionMap(section, data);
            Settings.saveSettings(null);
            // The second argument is the negation of the client's flag: true in params[2] passes
            // false, and false passes true.
            if (reinitBroker)
              brokerManager.reinitializeBroker(section, false);
            else
              brokerManager.reinitializeBroker(section, true);
          }
          break;

        //
        // STOP-FREE-AGENTS
        //
        case ConsolePacket.PACKET_TYPE_STOP_FREE_AGENTS:
          String brokerToStopFreeAgents = packet.getData().toString();
          logBook.message("Received request to stop free agents of broker '" + brokerToStopFreeAgents + "' (" + socket + ")", LogBook.MESSAGE);
          // Called inline rather than through Helper.invokeParallel, unlike start and stop.
          brokerManager.stopFreeAgents(brokerToStopFreeAgents);
          break;

        //
        // SHUTDOWN-SERVER
        //
        case ConsolePacket.PACKET_TYPE_SHUTDOWN:
          // Ends the whole JVM with status 0, taking every broker and console with it, not just
          // this connection.
          System.exit(0);
          break;

        //
        // REINITIALIZE-ALL-BROKERS
        //
        case ConsolePacket.PACKET_TYPE_RELOAD_SETTINGS:
          // Reloads the settings and reinitializes all brokers without sending any reply.
          Settings.reloadSettings();
          brokerManager.reinitializeAllBrokers();
          break;
      }
    }
  }
  
  /**
   * Receives disconnect-messages from the ConsoleConnection.
   */
  public void disconnected() {
    // When the watcher reports a timeout, the log entry is an ERROR; any other close, including
    // the delayed disconnect after a failed login, logs a plain MESSAGE.
    if (socketTimeoutWatcher != null && socketTimeoutWatcher.timeoutDetected())
      logBook.message("Connect-Timeout detected. Console closed. (" + socket + ")", LogBook.ERROR);
    else
      logBook.message("Client disconnected. Console closed. (" + socket + ")", LogBook.MESSAGE);
  }

}
