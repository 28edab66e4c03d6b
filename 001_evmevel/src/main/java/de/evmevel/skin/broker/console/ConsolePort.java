/*
 * Server side of the broker console: listens on a configured TCP port and hands each accepted
 * socket to a new ServerConsole. init reads the port, timeout and auth file from a settings
 * section, sets up the log and AuthManager, registers a JVM shutdown hook and starts the accept
 * thread. That thread idles until activate opens the server socket. deactivate closes the socket
 * to stop accepting, and shutdown waits for all brokers to stop before deactivating and ending the
 * thread.
 */
package de.evmevel.skin.broker.console;

import de.evmevel.skin.broker.BrokerManager;
import de.evmevel.skin.broker.settings.Settings;
import de.evmevel.util.Helper;
import de.evmevel.util.LogBook;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

public class ConsolePort extends Thread{
  //#########################################################Variablen
  //-----------------------------------------------------------------
  private boolean active=false;
  /**
   * Once true, run leaves its outer loop and the thread ends; nothing resets it.
   */
  private boolean shutdown=false;
  private LogBook logBook;
  private ServerSocket serverSocket;
  private int port;
  private int connectionTimeout;
  private String authFile;
  private AuthManager authManager;
  
  //#########################################################Methoden
  //-----------------------------------------------------------------
  public ConsolePort(){
    super("ConsolePort");
  }//ConsolePort
  
  //-----------------------------------------------------------------
  public void init(String sectionName){
    File logFile=new File(Settings.getValue(sectionName, "CONSOLE_LOG_FILE"));
    logBook=new LogBook("[Console]", 
      logFile, true, "DEBUG", 
      Settings.getValueBoolean("SCBROKER.GENERAL", "CONSOLE_OUTPUT"));
    logBook.message("Initializing console...", LogBook.MESSAGE);
    this.port=Settings.getValueInt(sectionName, "CONSOLE_PORT");
    this.connectionTimeout=Settings.getValueInt(sectionName, "CONNECT_TIMEOUT");
    // An empty AUTH_FILE value passes null to AuthManager, which then accepts every login.
    this.authFile=Settings.getValue(sectionName, "AUTH_FILE").trim();
    authManager=new AuthManager();
    if(authFile.length()>0)
      authManager.init(new File(authFile), logBook);
    else
      authManager.init(null, logBook);
    
    //Handler für das herunterfahren der Broker...
    Runtime.getRuntime().addShutdownHook(new Thread(){
      public void run(){
        ConsolePort.this.shutdown();
        logBook.shutdown();
      }//run
    });
    
    // The thread starts here, but accepting only begins after activate.
    this.start();
    logBook.message("Console initialized.", LogBook.MESSAGE);
  }//init
  
  
  //-----------------------------------------------------------------
  public LogBook getLogBook(){
    return(this.logBook);
  }//getLogBook

  //-----------------------------------------------------------------
  public AuthManager getAuthManager(){
    return(this.authManager);
  }//getAuthManager
  
  
  //-----------------------------------------------------------------
  public int getPort(){
    return(this.port);
  }//getPort

  //-----------------------------------------------------------------
  public int getConnectionTimeout(){
    return(this.connectionTimeout);
  }//getConnectionTimeout

  //-----------------------------------------------------------------
  public boolean activate(){
    // A negative CONSOLE_PORT disables the console; 0 is passed to ServerSocket as is, which binds
    // a free port.
    if(port>=0){
      try{
        this.serverSocket=new ServerSocket(port);
        logBook.message("Console activated and listening on port "+port+".", LogBook.MESSAGE);
        active=true;
        return(true);
      }catch(Exception e){
        e.printStackTrace();
        serverSocket=null;
        active=false;
        logBook.message("Unexpected exception while activating console: "+e.toString(), LogBook.ERROR);
        return(false);
      }//try-catch
    }else{
      logBook.message("Console is disabled in settings.", LogBook.MESSAGE);
      return(false);
    }//if
  }//activate
  
  //-----------------------------------------------------------------
  public boolean deactivate(){
    if(active){
      try{
        // active is cleared before the close, so the exception this causes in the blocked accept
        // is not logged as an error.
        active=false;
        serverSocket.close();
        logBook.message("Console deactivated.", LogBook.MESSAGE);
        return(true);
      }catch(Exception e){
        e.printStackTrace();
        return(false);
      }//try-catch
    }else{
      return(false);
    }//if
  }//deactivate
  
  //-----------------------------------------------------------------
  public void shutdown(){
    //Wartet bis alle Broker gestoppt wurden und beendet dann die Konsole...
    logBook.message("Console shutdown initialized...", LogBook.MESSAGE);
    // Blocks the calling thread, polling every 10 ms, for as long as the broker manager reports
    // active brokers.
    while(BrokerManager.getBrokerManager().isStillActive()){
      Helper.pauseThread(10);
    }//while
    deactivate();
    shutdown=true;
  }//shutdown
  
  //-----------------------------------------------------------------
  public boolean isActive(){
    return(this.active);
  }//isActive

  //-----------------------------------------------------------------
  public void run(){
    Socket socket;
    while(!shutdown){
      // Polls every 10 ms, so after deactivate a later activate resumes accepting on a new server
      // socket.
      while(!active&&!shutdown){
        Helper.pauseThread(10);
      }//while
      while(active){
        try{
          logBook.message("Waiting for new connection...", LogBook.DEBUG);
          socket=serverSocket.accept();
          logBook.message("New connection established: "+socket, LogBook.MESSAGE);
          // Each connection gets this port object, which gives it the log, AuthManager and timeout
          // through the getters.
          new ServerConsole(socket, this);
        }catch(Exception e){
          if(active){
            logBook.message("Unexpected exception while accepting new connections: "+e.toString(), LogBook.ERROR);
            e.printStackTrace();
          }//if
        }//try-catch
      }//while
    }//while
    logBook.message("Console shutdown completed.", LogBook.MESSAGE);
  }//run
  
  //-----------------------------------------------------------------
  public String toString(){
    String s="Console";
    if(isActive()){
      s+=" (STARTED)";
    }else{
      s+=" (STOPPED)";
    }//if
    return(s);
  }//toString

}//class ConsolePort
