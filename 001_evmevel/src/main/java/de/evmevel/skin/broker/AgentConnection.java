/*
 * A thread that watches one agent over its socket by sending a one-byte heartbeat request after
 * each pause of the configured interval and blocking until a one-byte reply arrives. A reply sets
 * the state to OK. End of stream or any exception sets it to NOK and ends the loop. Other threads
 * read the state through getHeartBeatState, which also enforces the timeout. stopGracefully ends
 * the loop, after which run sends the stop request to the agent.
 */
package de.evmevel.skin.broker;

import de.evmevel.util.Helper;
import de.evmevel.util.LogBook;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Diese Klasse beschreibt eine Verbindung zu einem Agenten.
 */
public class AgentConnection extends Thread
{
	public static final int HEART_BEAT_OK = 1;
	public static final int HEART_BEAT_NOK = 2;
	public static final int HEART_BEAT_UNKNOWN = 3;

	private static final byte[] REQUEST_HEART_BEAT = "B".getBytes();
	private static final byte[] REQUEST_AGENT_STOP = "X".getBytes();
	
	private Socket socket;
	
	private int port;
	
	private String agentID;
	
	private int heartBeatState;
	
	private int heartBeatInterval;
	
	private int heartBeatTimeout;
	
	private long heartbeatUnknownSince;
	
	private AgentManager agentManager;
	
	private LogBook logBook;
	
	private boolean shouldStop;
	
	/**
	 * Held around each request/reply pair, so stopGracefully waits for any probe in progress
	 * before setting the flag.
	 */
	private final Object lock = new Object();

	public AgentConnection( AgentManager agentManager, Socket socket, int port, String agentID)
	{
		super("AgentConnection for "+agentManager.getBrokerPort().getBrokerName()+" "+socket); // creating new Thread
		this.agentManager=agentManager;
		logBook=agentManager.getLogBook();
		this.socket = socket;
		this.port=port;
		this.agentID=agentID;
		heartBeatState=HEART_BEAT_OK;
		heartBeatInterval=agentManager.getHeartBeatInterval();
		heartBeatTimeout=agentManager.getHeartBeatTimeout();
		shouldStop=false;
		
		// The thread starts last, so run sees every field already assigned.
		start();
	}

	public int getPort()
	{
		return port;
	}
	
	public String getAgentID()
	{
		return agentID;
	}

	public int getHeartBeatState()
	{
		// The timeout is only checked when a caller asks: with a timeout of 5000, a probe sent at
		// time t is reported NOK on the first call after t+5000.
		if( heartBeatState == HEART_BEAT_UNKNOWN && (heartbeatUnknownSince+heartBeatTimeout < System.currentTimeMillis()))
		{
			heartBeatState = HEART_BEAT_NOK;
			// Close socket to force heartbeat to raise an exception and end the thread
			try
			{
				// Closing makes the blocked read in run throw, so the thread ends with NOK.
				socket.close();
			}
			catch( Exception e)
			{
			}
		}
		return heartBeatState;
	}
		
	public String toString()
	{
		String s="AgentConnection ["+agentID+"] ";
		switch( heartBeatState)
		{
			case HEART_BEAT_OK:
				s+="(ALIVE)";
				break;
			case HEART_BEAT_NOK:
				s+="(DEAD)";
				break;
			case HEART_BEAT_UNKNOWN:
				s+="(UNKNOWN)";
				break;
		}
		return s;
	}
	
	public void stopGracefully()
	{
		synchronized( lock)
		{
			shouldStop=true;
			interrupt();
		}
	}

	public void run()
	{
		try
		{
			DataInputStream ins = new DataInputStream( socket.getInputStream());
			DataOutputStream outs = new DataOutputStream( socket.getOutputStream());
			
			byte[] dataIn = new byte[1];
			boolean abort = false;
			try
			{
				while( !abort && !shouldStop)
				{
					Helper.pauseThread( heartBeatInterval);
					synchronized( lock)
					{
						if( !shouldStop)
						{
							// send heartbeat request
							heartbeatUnknownSince = System.currentTimeMillis();
							heartBeatState = HEART_BEAT_UNKNOWN;
							outs.write( REQUEST_HEART_BEAT);
							outs.flush();
							// read returns -1 at end of stream, so only a positive count means the
							// agent answered.
							int bytesRead = ins.read( dataIn);
							if( bytesRead > 0)
							{
								// agent answered the heartbeat request
								heartBeatState=HEART_BEAT_OK;
								logBook.message(this+" HEART-BEAT OK", LogBook.ULTRA_DEBUG);
							}
							else
							{
								// agent did not answer -> is dead
								heartBeatState=HEART_BEAT_NOK;
								logBook.message( this+" JUST DIED", LogBook.DEBUG);
								abort = true; // leave the thread, which checks for heartbeats
							}
						}
					}
				}
			}
			catch( Exception e)
			{
				heartBeatState=HEART_BEAT_NOK;
			}
			// A write failing after the socket died throws into the outer catch, which sets NOK.
			if( shouldStop)
			{
				outs.write( REQUEST_AGENT_STOP);
				outs.flush();
			}
		}
		catch( Exception e)
		{
			heartBeatState=HEART_BEAT_NOK;
		}
	}
}
