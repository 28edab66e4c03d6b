/*
 * Transport contract that CommunicatorThread drives in a fixed order: startComm once, then each
 * round startWrite, writeString calls and endWrite, followed by startRead, readChar calls and
 * endRead; endComm ends the connection.
 */
package de.evmevel.skin.client.comm;

import de.evmevel.skin.client.comm.exceptions.CommunicationException;

public interface ICommunicationHandle
{
    public void startComm(String encoding, long timoutMillis) throws CommunicationException, InterruptedException;
    
    public void startWrite(long timoutMillis);
    
    public void writeString(String str) throws CommunicationException, InterruptedException;
    
    public void endWrite() throws CommunicationException, InterruptedException;

    public void startRead() throws CommunicationException, InterruptedException;
    
    public char readChar() throws CommunicationException, InterruptedException;
    
    public void endRead() throws CommunicationException, InterruptedException;
    
    public void endComm() throws CommunicationException, InterruptedException;
        
    public String getConnectionString();    
}
