/*
 * Runs one administrative command against a broker console from command-line arguments, then ends
 * the JVM. processCommand connects through RemoteConsole, which logs in at once, and sends the
 * request that matches the command word. For "query" it blocks until the connection thread calls
 * newStatsReceived or 30 seconds pass. statsReceived and brokerName are the state shared between
 * the waiting main thread and that callback.
 */
package de.evmevel.skin.broker.console;

import de.evmevel.skin.broker.BrokerStats;
import de.evmevel.util.Helper;

import java.net.Socket;
import java.util.Vector;

public class CommandlineAdmin implements RemoteConsoleParent{
  //#########################################################Variablen
  //-----------------------------------------------------------------
  private RemoteConsole console;
  /**
   * Filters query output; null prints every broker, otherwise names match case-insensitively.
   */
  private String brokerName=null;
  private long timeOut;
  private boolean statsReceived=false;
  
  //#########################################################Methoden
  //-----------------------------------------------------------------
  private CommandlineAdmin(String host, int port, String user, String password) throws Exception{
    console=new RemoteConsole(new Socket(host, port), this, user, password);
  }//CommandlineAdmin
  
  //-----------------------------------------------------------------
  public void newStatsReceived(Vector<BrokerStats> statsList){
    BrokerStats brokerStats;
    String line;
    for(int i=0;i<statsList.size();i++){
      brokerStats=statsList.elementAt(i);
      // For example, an entry named "Main" in state RUNNING with 2 free and 3 active agents prints
      // "Main [RUNNING] Free Agents: 2 Active Agents: 3".
      if(brokerName==null||brokerName.equalsIgnoreCase(brokerStats.name)){
        line=brokerStats.name+" [";
        switch(brokerStats.state){
          case BrokerStats.STATE_STARTING:
            line+="STARTING";
            break;
          case BrokerStats.STATE_RUNNING:
            line+="RUNNING";
            break;
          case BrokerStats.STATE_STOPPED:
            line+="STOPPED";
            break;
          case BrokerStats.STATE_STOPPING:
            line+="STOPPING";
            break;
          default:
            line+="UNKNOWN";
            break;
        }//switch
        line+="] Free Agents: "+brokerStats.freeAgentsList.size()
            +" Active Agents: "+brokerStats.activeAgentsList.size();
        System.out.println(line);
      }//if
    }//for
    // Set only after the whole list is printed, which releases the polling loop in processCommand.
    statsReceived=true;
  }//newStatsReceived
  
  //-----------------------------------------------------------------
  public void settingsReceived(String brokerName){
    
  }//settingsReceived

  //-----------------------------------------------------------------
  public void connectionRejected(String reason){
    System.err.println("Connection rejected: "+reason);
  }//connectionRejected
  
  //-----------------------------------------------------------------
  public void disconnected(){
    
  }//disconnected

  //-----------------------------------------------------------------
  public static void processCommand(String args[]){
    try{
      // Index 0 is not read here; indices 1 to 5 are host, port, user, password and command, and
      // anything after them is copied into parameter, so 7 arguments give one parameter, args[6].
      // Fewer than 6 arguments throw and end in the error message below.
      String host=args[1];
      int port=Integer.parseInt(args[2]);
      String user=args[3];
      String password=args[4];
      String command=args[5];
      String parameter[]=new String[args.length-6];
      if(parameter.length>0)
        System.arraycopy(args, 6, parameter, 0, parameter.length);
      
      CommandlineAdmin admin=new CommandlineAdmin(host, port, user, password);
      
      // Command words are compared case-insensitively; a word that matches none of the checks
      // sends nothing.
      if(command.equalsIgnoreCase("start")){
        if(parameter.length>0)
          admin.console.requestBrokerStart(parameter[0]);
        else
          System.err.println("No broker sepecified to start!");
      }//if
      if(command.equalsIgnoreCase("stop")){
        if(parameter.length>0)
          admin.console.requestBrokerStop(parameter[0]);
        else
          System.err.println("No broker sepecified to stop!");
      }//if
      if(command.equalsIgnoreCase("query")){
        if(parameter.length>0)
          admin.brokerName=parameter[0];
        admin.statsReceived=false;
        // The limit is 30000 ms, polled every 10 ms; a rejection or disconnect does not end the
        // wait early, only stats or the limit do.
        admin.timeOut=System.currentTimeMillis()+30000l;
        admin.console.requestNewStats();
        while(!admin.statsReceived&&admin.timeOut>System.currentTimeMillis())
          Helper.pauseThread(10);
      }//if
      if(command.equalsIgnoreCase("reload-settings")){
        admin.console.requestSettingsReload();
      }//if
      if(command.equalsIgnoreCase("shutdown")){
        admin.console.requestShutdown();
      }//if
      
    }catch(Exception e){
      e.printStackTrace();
      System.err.println("");
      System.err.println("Error executing command!!!");
      System.err.println("");
    }//try-catch
    // Reached after success and after error alike, exiting with status 0 and ending the
    // connection's reader thread with the JVM.
    System.exit(0);
  }//processCommand
  
}//class CommandlineAdmin
