/*
 * Callbacks a ConsoleConnection invokes from its reader thread.
 */
package de.evmevel.skin.broker.console;

public interface ConsolePacketReceiver{

  public void consolePacketReceived(ConsolePacket portPacket);

  public void disconnected();
  
}//interface ConsolePacketReceiver
