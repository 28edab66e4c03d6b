/*
 * TCP transport: startComm connects to a fixed port or to a port obtained from a broker,
 * writeString sends text in the chosen encoding, and readChar hands out received chars one at a
 * time from chunks of up to 1024. The timeout passed to startWrite becomes the socket read timeout
 * in startRead and is removed in endRead, so only the read phase can time out. endComm sends the
 * quit command before closing the streams and socket.
 */
package de.evmevel.skin.client.comm;

import de.evmevel.skin.client.comm.exceptions.ClientTimeoutException;
import de.evmevel.skin.client.comm.exceptions.CommunicationException;
import de.evmevel.skin.client.comm.exceptions.ConnectException;
import de.evmevel.skin.client.comm.exceptions.ServerTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LanComm implements ICommunicationHandle, ICommCharacters
{
    private static Logger logger = Logger.getLogger(LanComm.class.getName());
    
    private static final int BUF_SIZE = 1024;
    private final char[] charBuf = new char[BUF_SIZE];
    
    private String host;
    private int port;
    private boolean requestBroker;
    private int appPort;
    
    private String encoding;
    private Socket socket;
    private OutputStream os;
    private InputStream is;
    private InputStreamReader reader;
    
    private long timeoutMillis;
    
    /**
     * messageIndex is the next char to return from charBuf; messageLength is the size of the
     * current chunk, 0 when a new read is needed.
     */
    private int messageIndex;
    private int messageLength;
    
    
    /**
     * Quit, terminator and ready marker, so the quit command forms a complete turn.
     */
    private static final String QUIT_COMMAND = String.valueOf(
        new char[] { CMD_QUIT, COM_TERM, COM_READY });



	public LanComm(String host, int port, boolean requestBroker)
	{
	    this.host = host;
	    this.port = port;
        this.requestBroker = requestBroker;
	}



    public void startComm(String encoding, long timoutMillis)
        throws CommunicationException, InterruptedException
	{
		try {
			this.encoding = encoding;
            
            if (!requestBroker) {
                appPort = port;
                // Retries once a second; a failed attempt made after more than timoutMillis
                // throws, so the total wait can exceed the timeout by one sleep plus one attempt.
                // Example: timeout 3000 tries near 0, 1, 2 and 3 s, and the attempt failing after
                // 3000 ms throws.
                long t = System.currentTimeMillis();
                for (;;) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.info("Try to connect... " + host + ":" + appPort);
                    }
                    try {
                        socket = new Socket(host, appPort);
                    }
                    catch (IOException e) {
                        if (System.currentTimeMillis() - t > timoutMillis) {
                            throw new ConnectException();
                        }
                        Thread.sleep(1000);
                        continue;
                    }
                    if (logger.isLoggable(Level.INFO)) {
                        logger.info("Connected to " + host + ":" + appPort);
                    }
                    break;
                }
            }
            else {
                // Broker mode makes one attempt with timoutMillis as connect timeout; a port
                // string that is not a number throws NumberFormatException, which the IOException
                // handler does not catch.
                String portStr = BrokerConnector.requestPort(host, port);
                appPort = Integer.parseInt(portStr);
                
                InetSocketAddress endpoint = new InetSocketAddress(host, appPort);
                socket = new Socket();
                socket.connect(endpoint, (int)timoutMillis);
            }
            os = socket.getOutputStream();
			is = socket.getInputStream();
			reader = new InputStreamReader(is, encoding);
		}
		catch (IOException e) {
			throw new ConnectException();
        }
	}
	
	
	
	
	public void startWrite(long timeoutMillis) {
	    this.timeoutMillis = timeoutMillis;
	}
	
	
	
	
	public void writeString(String str) throws CommunicationException {
		try {
			os.write(str.getBytes(encoding));
		}
		catch (IOException e) {
		    throw new CommunicationException(null, e.getMessage());
		}
	}
	
	
	
	
	public void endWrite() {
	    // nothing to do
	}
	
	
	
	public void startRead()
	    throws CommunicationException
	{
		try {
			// The long timeout is narrowed to int, so it must fit int range; 0 means no timeout.
			socket.setSoTimeout((int)timeoutMillis);
		}
		catch (SocketException e) {
			throw new CommunicationException(e);
		}
	}



    public char readChar() throws CommunicationException, InterruptedException
	{
		if (messageLength == 0) {
			
			int length = 0;
			try {
				length = reader.read(charBuf);
			}
			catch (InterruptedIOException e) {
				// A socket read timeout arrives as InterruptedIOException and is reported as a
				// client timeout, while end of stream below counts as a server timeout.
				throw new ClientTimeoutException();
			}
			catch (IOException e) {
				throw new CommunicationException(e);
			}
			
			if (length <= 0) {
				throw new ServerTimeoutException();
			}
			messageLength = length;
		}
		
		char ch = charBuf[messageIndex];
		
		messageIndex++;
		// Example: a read of 3 chars serves indexes 0, 1 and 2; after the third, both counters
		// reset and the next call reads again.
		if (messageIndex == messageLength) {
			messageLength = 0;
			messageIndex = 0;
		}
		
		return ch;
	}
	
	
	
	
	public void endRead() throws CommunicationException {
		try {
			// Restores blocking without timeout outside the read phase.
			socket.setSoTimeout(0);
		}
		catch (SocketException e) {
			throw new CommunicationException(e);
		}
	}



    public void endComm() throws CommunicationException {
        
        // Null when startComm never connected or never opened the streams; then nothing is sent or closed.
        if (socket != null && os != null) {
            
            logger.info("OUTPUT: ~");
        
            try {
                os.write(QUIT_COMMAND.getBytes(encoding));
                os.close();
                is.close();
                reader.close();
                socket.close();
            }
            catch (IOException e) {
                throw new CommunicationException(e);
            }
        }
    }
    
    
    
    
    public String getConnectionString() {
        // appPort is 0 until startComm has set it; in broker mode it is the port the broker
        // returned.
        return host + ":" + appPort;
    }
}
