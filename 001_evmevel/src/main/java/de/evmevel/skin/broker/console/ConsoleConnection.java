/*
 * Carries ConsolePacket objects both ways over one socket using Java serialization, on a thread of
 * its own that starts in the constructor. The constructor opens the output stream; run then opens
 * the input stream and hands each packet it reads to the receiver. sendPacket writes from the
 * caller's thread. A read or write failure, or a disconnect call closing the socket, leads to
 * disconnected, which closes the streams and socket and notifies the receiver.
 */
package de.evmevel.skin.broker.console;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class ConsoleConnection extends Thread{
  //#########################################################Variablen
  //-----------------------------------------------------------------
  private Socket socket;
  private ObjectInputStream ins;
  private ObjectOutputStream outs;
  private ConsolePacketReceiver receiver;
  private boolean connected;
  private boolean shouldDisconnect;
  
  //#########################################################Methoden
  //-----------------------------------------------------------------
  public ConsoleConnection(Socket socket){
    this(socket, null);
  }//ConsoleConnection
  
  //-----------------------------------------------------------------
  public ConsoleConnection(Socket socket, ConsolePacketReceiver receiver){
    super("ConsoleConnection "+socket);
    this.receiver=receiver;
    this.socket=socket;
    try{
      //Sende-stream öffnen...
      this.connected=true;
      this.shouldDisconnect=false;
      // The output stream, and with it the serialization header, is created before the thread
      // starts, while the input stream is opened only in run; an ObjectInputStream constructor
      // blocks until the peer's header arrives, so this order keeps the two ends from waiting on
      // each other.
      this.outs=new ObjectOutputStream(this.socket.getOutputStream());
    }catch(Exception e){
      e.printStackTrace();
    }//try-catch
    // From here on packets can arrive; with the one-argument constructor they are dropped until
    // setPacketReceiver is called.
    this.start();
  }//ConsoleConnection
  
  //-----------------------------------------------------------------
  public void setPacketReceiver(ConsolePacketReceiver receiver){
    this.receiver=receiver;
  }//setPacketReceiver
  
  //-----------------------------------------------------------------
  public void disconnect(){
    try{
      //Socket schließen...
      shouldDisconnect=true;
      // Closing the socket makes the blocked readObject in run throw, which ends the loop through
      // disconnected.
      socket.close();
    }catch(Exception e){}
  }//disconnect
  
  //-----------------------------------------------------------------
  private void disconnected(){
    // The connected flag turns later calls into no-ops, and clearing it also ends the read loop in
    // run.
    if(connected){
      connected=false;
      try{
        ins.close();
      }catch(Exception e){}
      try{
        outs.close();
      }catch(Exception e){}
      try{
        socket.close();
      }catch(Exception e){}
      if(receiver!=null){
        receiver.disconnected();
      }//if
    }//if
  }//disconnected
  
  //-----------------------------------------------------------------
  public void sendPacket(ConsolePacket packet){
    try{
      if(connected){
        outs.writeObject(packet);
        // reset clears the stream's record of objects already written, so sending the same object
        // again transmits its current state instead of a back-reference.
        outs.reset();
      }//if
    }catch(Exception e){
      e.printStackTrace();
      disconnected();
    }//try-catch
  }//sendPacket

  //-----------------------------------------------------------------
  public void run(){
    try{
      //Eingabe-stream öffnen...
      ins=new ObjectInputStream(this.socket.getInputStream()){
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
          // Only classes accepted by isPacketClass are resolved; any other class makes readObject
          // throw, which ends the connection.
          if(!isPacketClass(desc.getName())){
            throw new InvalidClassException(desc.getName(), "Unexpected class in console stream");
          }//if
          return(super.resolveClass(desc));
        }//resolveClass
      };
      
      ConsolePacket packet;
      while(connected){
        try{
          //Versuche Daten einzulesen...
          //Warten auf Daten ist aber nicht abbrechbar :(
          packet=(ConsolePacket)ins.readObject();
          if(receiver!=null){
            try{
              // A receiver exception is only printed, so a failing handler does not drop the link.
              receiver.consolePacketReceived(packet);
            }catch(Exception e){
              e.printStackTrace();
            }//try-catch
          }//if
        }catch(Exception e){
          disconnected();
        }//try-catch
      }//while
    }catch(Exception e){
      e.printStackTrace();
      disconnected();
    }//try-catch
  }//run
  
  //-----------------------------------------------------------------
  private static boolean isPacketClass(String name){
    // Array names lose their '[' prefixes: "[I" leaves "I", one character for a primitive
    // component, and passes; "[Ljava.io.Serializable;" becomes "java.io.Serializable", the array
    // type sent with INIT packets; plain names go straight to the prefix check.
    boolean isArray=name.startsWith("[");
    while(name.startsWith("[")){
      name=name.substring(1);
    }//while
    if(isArray){
      if(name.length()==1){
        return(true);
      }//if
      if(name.startsWith("L")&&name.endsWith(";")){
        name=name.substring(1, name.length()-1);
      }//if
    }//if
    return(name.startsWith("java.lang.")||name.startsWith("java.util.")
        ||name.startsWith("de.evmevel.")||name.equals("java.io.Serializable"));
  }//isPacketClass
  
}//class ConsoleConnection
