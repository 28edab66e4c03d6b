/*
 * Checks console logins against a table of user names and password hashes kept in a
 * colon-separated file, and edits that file. init loads the file into authMap once. authUser then
 * hashes each offered password the same way addUserPass does and compares the hex strings. With no
 * file given, every login is accepted. The static setUserPass works on an instance of its own: it
 * reads the file, replaces or adds one entry and rewrites the whole file.
 */
package de.evmevel.skin.broker.console;

import de.evmevel.util.LogBook;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthManager {
  //#########################################################Variablen
  //-----------------------------------------------------------------
  private boolean authAll=false;
  private File authFile;
  /**
   * Maps a user name to a hex hash; when the file repeats a name the first entry read wins, but
   * addUserPass overwrites.
   */
  private HashMap<String, String> authMap;
  
  //#################################################Referenz-Variablen
  //-----------------------------------------------------------------
  private LogBook logBook;
  
  //#########################################################Methoden
  //-----------------------------------------------------------------
  public AuthManager(){
    authMap=new HashMap<String, String>();
  }//AuthManager
  
  //-----------------------------------------------------------------
  public void init(File file, LogBook logBook){
    logBook.message("Initializing authentication manager...", LogBook.MESSAGE);
    
    this.authFile=file;
    this.logBook=logBook;
    
    // A file that is given but missing or unreadable still leaves authAll false, so with an empty
    // map every login fails.
    if(file!=null){
      this.authAll=false;
      logBook.message("Reading auth-file: "+file.getAbsolutePath(), LogBook.MESSAGE);
      try{
        readAuthFile(file);
      }catch(Exception e){
        logBook.message("Unexpected error reading auth-file: "+e.toString(), LogBook.ERROR);
      }//try-catch
      logBook.message(authMap.size()+" authentication-entries read.", LogBook.MESSAGE);
    }else{
      this.authAll=true;
    }//if
    
    logBook.message("Authentication manager initialized.", LogBook.MESSAGE);
  }//init

  //-----------------------------------------------------------------
  private void addUserPass(String user, String password) throws Exception{
    authMap.put(user, getPassHash(password));
  }//addUserPass

  //-----------------------------------------------------------------
  @SuppressWarnings("static-access")
  private static String getPassHash(String password) throws Exception{
    String algorithm="HmacSHA256";
    // The password bytes are the HMAC key and no message is fed before doFinal, so the 32-byte MAC
    // depends on the password alone.
    SecretKeySpec signingKey=new SecretKeySpec(password.getBytes("UTF-8"), algorithm);
    Mac mac=Mac.getInstance(algorithm);
    mac.init(signingKey);
    // new BigInteger reads the MAC as signed two's complement and abs drops the sign; toString(16)
    // prints no leading zeros, so the hex width varies and stored values only match hashes made by
    // this same method.
    BigInteger bi=new BigInteger(mac.doFinal()).abs();
    return(bi.toString(16));
  }//getPassHash

  //-----------------------------------------------------------------
  private void readAuthFile(File file) throws Exception{
    if(file.exists()){
      BufferedReader br=new BufferedReader(new FileReader(file));
      String line;
      String parts[];
      // Reads while ready() reports buffered input; a line counts only as "user:hash" with exactly
      // one colon, and other lines are skipped.
      while(br.ready()){
        line=br.readLine();
        parts=line.split("\\:");
        if(parts.length==2&&!authMap.containsKey(parts[0])){
          authMap.put(parts[0], parts[1]);
        }//if
      }//while
      br.close();
    }//if
  }//readAuthFile

  //-----------------------------------------------------------------
  private void writeAuthFile(File file) throws Exception{
    BufferedWriter bw=new BufferedWriter(new FileWriter(file));
    // Lines are written in HashMap iteration order, so the file order is not kept across rewrites
    // and duplicate names end up as one line.
    Vector<Map.Entry<String, String>> entries=new Vector<Map.Entry<String, String>>(authMap.entrySet());
    Map.Entry<String, String> entry;
    for(int i=0;i<entries.size();i++){
      entry=entries.elementAt(i);
      bw.write(entry.getKey()+":"+entry.getValue());
      bw.newLine();
    }//for
    bw.flush();
    bw.close();
  }//writeAuthFile

  //-----------------------------------------------------------------
  public boolean authUser(String user, String password){
    if(authAll){
      return(true);
    }else{
      String passHash=authMap.get(user);
      if(passHash!=null){
        try{
          // A hashing error counts as a failed login rather than propagating.
          return(passHash.equals(getPassHash(password)));
        }catch(Exception e){
          return(false);
        }//try-catch
      }else{
        return(false);
      }//if
    }//if
  }//authUser
  
  //-----------------------------------------------------------------
  public static boolean setUserPass(File file, String user, String password){
    // Uses a fresh instance, so any instance that has already run init keeps its old map until it
    // reads the file again.
    AuthManager manager=new AuthManager();
    try{
      // A missing file reads as empty, so the first call creates the file with a single entry.
      manager.readAuthFile(file);
    }catch(Exception e){
      System.err.println("Error reading auth-file: "+e.toString());
      return(false);
    }//try-catch
    try{
      manager.addUserPass(user, password);
    }catch(Exception e){
      System.err.println("Unexpected error setting user-auth-data: "+e.toString());
      return(false);
    }//try-catch
    try{
      manager.writeAuthFile(file);
    }catch(Exception e){
      System.err.println("Error writing auth-file: "+e.toString());
      return(false);
    }//try-catch
    return(true);
  }//setUserPass
  
}//class AuthManager
