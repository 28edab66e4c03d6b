/*
 * Handles one accepted broker connection on its own thread: it reads an opening string and decides
 * whether it comes from an agent, a client or a local quit request. Agents send an ID and a port,
 * which are handed to the broker as a new AgentConnection; clients get back the port of the agent
 * from broker.getFreeAgent, followed by ";". A SocketTimeoutWatcher guards the reading phase, and
 * on errors the socket and streams are closed. The constructor starts the thread, so creating the
 * object is enough.
 */
package de.evmevel.skin.broker;

import de.evmevel.util.Helper;
import de.evmevel.util.LogBook;
import de.evmevel.util.SocketTimeoutWatcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class SocketProcessor extends Thread{
  //#########################################################Variablen
  //-----------------------------------------------------------------
  private Socket socket;
  private BrokerPort broker;
  
  //#################################################Referenz-Variablen
  //-----------------------------------------------------------------
  private LogBook logBook;
  
  //#########################################################Methoden
  //-----------------------------------------------------------------
  public SocketProcessor(Socket socket, BrokerPort broker){
    super("SocketProcessor for "+broker.getBrokerName()+" "+socket);
    this.socket=socket;
    this.broker=broker;
    this.logBook=broker.getLogBook();
    
    // The thread is started here, so every field must be set before this call.
    start();
  }//SocketProcessor
  
  //-----------------------------------------------------------------
  public void run(){
    SocketTimeoutWatcher socketTimeoutWatcher=new SocketTimeoutWatcher(this.socket, broker.getConnectionTimeout(), logBook);
    boolean errorOccured=false;
    DataInputStream ins=null;
    DataOutputStream outs=null;
    //----------------------------------------------------
    try{//Daten über Port einlesen...
      logBook.message("Reading request...", LogBook.DEBUG);
      ins=new DataInputStream(this.socket.getInputStream());
      outs=new DataOutputStream(this.socket.getOutputStream());
      
      String clientInitializer=broker.getConnectionInitializer();
      String agentInitializer=broker.getAgentInitializer();
      // Incoming bytes are read in chunks of at most 128 bytes and collected in buf.
      byte data[]=new byte[128];
      int bytesread=0;
      StringBuffer buf=new StringBuffer();
      
      //Warten bis Verbindung Daten liefert...
      while(ins.available()<=0){
        // Polls every 10 ms until the first bytes arrive.
        Helper.pauseThread(10);
      }//while
      
      // Keeps reading while buf is still a prefix of "quit" or of one of the two initializers, but
      // starts with none of them. Example: "qu" continues, "quit" stops, and "xyz" stops at once
      // and is rejected below.
      while(buf.indexOf("quit")!=0&&buf.indexOf(clientInitializer)!=0&&buf.indexOf(agentInitializer)!=0
          &&("quit".startsWith(buf.toString())||clientInitializer.startsWith(buf.toString())
          ||agentInitializer.startsWith(buf.toString()))){

        while(ins.available()>0){
          bytesread=ins.read(data);
          buf.append(new String(data, 0, bytesread));
        }//while
        
        Helper.pauseThread(10);
      }//while
      String request=buf.toString();
      
      //Auswerten, ob es sich um einen Client oder Agent handelt...
      if(request.startsWith(agentInitializer)){
        logBook.message("Agent connection detected.", LogBook.DEBUG);
        
        if(!request.endsWith(";")){
          //Request ist noch nicht vollständig...
          while(buf.indexOf(";")<=0){
            // The agent request ends with ";", so reading blocks until a ";" appears after the
            // first character.
            bytesread=ins.read(data);
            buf.append(new String(data, 0, bytesread));
          }//while
          request=buf.toString();
        }//if nicht komplett
        
        // Strips the initializer, one separator character and the trailing ";". Example:
        // initializer + ":" + "a1@7000;" gives "a1@7000".
        String requestContent=request.substring(agentInitializer.length()+1, request.length()-1);
        logBook.message("Agent-Request: "+request, LogBook.ULTRA_DEBUG);
        
        //Agent einlesen...
        int port=-1;
        String agentID=null;
        try{
          // ID is the text before the first "@" and port the text after it. Without "@",
          // substring(0,-1) throws, so port falls back to -1.
          agentID=requestContent.substring(0, requestContent.indexOf("@"));
          port=Integer.parseInt(requestContent.substring(requestContent.indexOf("@")+1));
        }catch(Exception e){
          port=-1;
          agentID=null;
        }//try-catch
        // Ports of zero or below are rejected as well as unparsable ones.
        if(port>0){
          //Agent zur Liste hinzufügen...
          broker.registerNewAgent(new AgentConnection(broker.getAgentManager(), socket, port, agentID));
        }else{
          logBook.message("Unexpected error reading agent port: '"+requestContent+"'", LogBook.ERROR);
          errorOccured=true;
        }//if
        
      }else if(request.startsWith(clientInitializer)){
        logBook.message("Client connection detected. Getting free agent...", LogBook.DEBUG);
        // From here the client may wait for an agent, so the read timeout no longer applies.
        socketTimeoutWatcher.abortWatching(); //Client wartet auf freien Agent und hat eine eigene Überwachung
        
        // The observer reads from the client socket in the background and closes it when the
        // client hangs up.
        new SocketObserver();
        
        //Freien Agenten holen...
        Agent agent=broker.getFreeAgent(socket);
        
        //Agent-Port ans Client schicken...
        if(agent==null){
          logBook.message("Connection closed by client.", LogBook.MESSAGE);
          errorOccured=true;
        }else{
          logBook.message("Using agent: "+agent, LogBook.MESSAGE);
          // The port is sent as decimal text ending in ";", matching the agent request format.
          outs.writeBytes(agent.getPort()+";");
        }//if
        
      }else if(request.startsWith("quit")&&socket.getInetAddress().isLoopbackAddress()){
        // Quit is only honoured from a loopback address; otherwise the request falls through to
        // rejection.
        logBook.message("Received quit message. Stopping broker...", LogBook.MESSAGE);
        // Ends the whole JVM, not only this broker.
        System.exit(0);
      }else{
        logBook.message("Connection rejected. Received unexpected request: "+request, LogBook.ERROR);
        errorOccured=true;
      }//if
    }catch(Exception e){
      errorOccured=true;
      // Exceptions are logged only when the watcher has not reported a timeout.
      if(!socketTimeoutWatcher.timeoutDetected()){
        logBook.message("Unexpected exception while reading request: "+e.toString(), LogBook.ERROR);
        e.printStackTrace();
      }//if
    }//try-catch
    
    // Without an error the socket stays open, since it now belongs to the agent connection or the
    // waiting client.
    if(errorOccured){
      //Bei Fehlern Verbindung beenden...
      try{
        this.socket.close();
        ins.close();
        outs.close();
      }catch(Exception e){
      }//try-catch
    }//if
    
    // Stops the watcher on every path; for clients it was already stopped above.
    socketTimeoutWatcher.abortWatching();
  }//run
  
  private class SocketObserver extends Thread{
    public SocketObserver(){
      super("SocketObserver for "+broker.getBrokerName()+" "+socket);
      start();
    }//SocketObserver

    /**
     * Reads single bytes forever; after EOF the socket is closed, and the next read throws and
     * ends the thread.
     */
    public void run(){
      try{
        while(true){
          int i=socket.getInputStream().read();
          if(i==-1){
            socket.close();
          }//if
        }//while
      }catch(Exception e){}
    }//run
  }//internal class SocketObserver
  
}//class SocketProcessor
