/*
 * A background thread that closes a socket once an absolute deadline passes, unless watching is
 * aborted first, polling every 100 ms and ending early if the socket closes.
 */
package de.evmevel.util;

import java.net.Socket;

public class SocketTimeoutWatcher extends Thread
{
	private Socket socket;
	private long timeout;
	private LogBook logBook;
	private boolean abort, timeoutDetected = false;
	
	public SocketTimeoutWatcher(Socket socket, long timeoutMillis, LogBook logBook)
	{
		super("SocketTimeoutWatcher for " + socket);
		
		this.socket = socket;
		timeout = System.currentTimeMillis()+timeoutMillis;
		this.logBook = logBook;
		abort = false;
		
		start();
	}
	
	public void abortWatching()
	{
		abort = true;
	}
	
	public boolean timeoutDetected()
	{
		return timeoutDetected;
	}
	
	public void run()
	{
		while (!abort && System.currentTimeMillis() < timeout && !socket.isClosed()) {
			Helper.pauseThread(100);
		}
		
		// This is also reached when the socket closed by itself, so timeoutDetected becomes true
		// then too, unless abort was set.
		if (!abort) {
			timeoutDetected = true;
			try {
				logBook.message("Timeout detected watching connection: " + socket, LogBook.MESSAGE);
				socket.close();
			} catch (Exception e) {}
		}
	}
}
