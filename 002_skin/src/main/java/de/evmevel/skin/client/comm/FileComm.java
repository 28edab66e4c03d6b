/*
 * Replays commands from a text file: writes are ignored, startRead loads the rest of the file into
 * memory, and readChar returns it one char at a time.
 */
package de.evmevel.skin.client.comm;

import de.evmevel.skin.client.comm.exceptions.CommunicationException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileComm implements ICommunicationHandle
{
    private BufferedReader reader;
    private StringBuffer bf;
    private int index = 0;
    
    
    
    public FileComm(String name) throws IOException {
        reader = new BufferedReader(new FileReader(name));
    }
    
    
    
    public void startComm(String encoding, long timoutMillis) {
        // nothing to do
    }
    
    public void continueComm() {
        // nothing to do
    }
    
    public void startWrite(long timeoutMillis) {
        // nothing to do
    }
    
    public void writeString(String str) {
        // nothing to do
    }
    
    public void endWrite() {
        // nothing to do
    }
    
    
    
    public void startRead() throws CommunicationException
    {
        try {
            String str;
            // Lines are trimmed, empty ones dropped and no separator is kept between lines; the
            // reader is not reset, so a later call hits end of file and leaves an empty buffer.
            bf = new StringBuffer(100000);
            index = 0;
            while ((str = reader.readLine()) != null) {
                str = str.trim();
                if (str.length() > 0) {
                    bf.append(str);
                }
            }
        }
        catch (IOException e) {
            throw new CommunicationException(null, e.getMessage());
        }
    }
    
    
    
    public char readChar() {
        // Past the end, charAt throws StringIndexOutOfBoundsException, an
        // IndexOutOfBoundsException, which CommunicatorThread takes as end of input.
        return bf.charAt(index++);
    }
    
    
    
    public void endRead() {
        // nothing to do
    }
    
    
    
    public void endComm() {
        try {
            reader.close();
        }
        catch (IOException e) {
            // no message
        }
    }
    
    
    
    public String getConnectionString() {
        return null;
    }
}
