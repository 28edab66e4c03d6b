/*
 * Wire message for the broker console: an int type code from the constants below plus one optional
 * Serializable payload, sent whole through ConsoleConnection. The payload's shape depends on type
 * and direction: INIT carries a user and password array from the client, and a rejection message
 * on the way back.
 */
package de.evmevel.skin.broker.console;

import java.io.Serializable;

public class ConsolePacket implements Serializable{
  //#########################################################Konstanten
  //-----------------------------------------------------------------
  public static final int PACKET_TYPE_INIT                  =1;
  public static final int PACKET_TYPE_STATS                 =2;
  public static final int PACKET_TYPE_START                 =3;
  public static final int PACKET_TYPE_STOP                  =4;
  public static final int PACKET_TYPE_START_AGENTS          =5;
  public static final int PACKET_TYPE_GET_SETTINGS          =6;
  public static final int PACKET_TYPE_SET_SETTINGS          =7;
  public static final int PACKET_TYPE_STOP_FREE_AGENTS      =8;
  public static final int PACKET_TYPE_SHUTDOWN              =9;
  public static final int PACKET_TYPE_RELOAD_SETTINGS       =10;

  //#########################################################Variablen
  //-----------------------------------------------------------------
  private static final long serialVersionUID = -16011981001l;
  
  private int packetType;
  /**
   * May be null, as with the one-argument constructor; readers cast it according to packetType.
   */
  private Serializable packetData;
  
  //#########################################################Methoden
  //-----------------------------------------------------------------
  public ConsolePacket(int type){
    this(type, null);
  }//ConsolePacket
  
  //-----------------------------------------------------------------
  public ConsolePacket(int type, Serializable data){
    this.packetType=type;
    this.packetData=data;
  }//ConsolePacket
  
  //-----------------------------------------------------------------
  public Serializable getData(){
    return(this.packetData);
  }//getData
  
  //-----------------------------------------------------------------
  public void setData(Serializable data){
    this.packetData=data;
  }//setData
  
  //-----------------------------------------------------------------
  public int getType(){
    return(this.packetType);
  }//getType

}//class ConsolePacket
