/*
 * Keeps a pool of external agent processes for a broker: it launches runtime processes with a
 * command line built from a settings section, then hands registered, free agents out to client
 * sockets. Each launch is tracked in pendingProcessesMap under a generated ID until the agent
 * connects back through registerAgent, which moves it into processes, processesMap, agents and
 * agentsMap and counts it in freeAgents. These collections are shared under lock with a background
 * observer thread, started in the constructor, which drops exited processes, kills agents that
 * start too slowly or lose their heartbeat, and starts new ones to refill the pool. init must run
 * before agents are started, because startAgent reads the values it loads.
 */
package de.evmevel.skin.broker;

import de.evmevel.skin.broker.settings.Settings;
import de.evmevel.util.Helper;
import de.evmevel.util.LogBook;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AgentManager
{
	/** Referenz auf zugordnete BrokerPort-Instanz */
	private BrokerPort broker;

	/** Referenz auf zugeordnete LogBook-Instanz */
	private LogBook logBook;

	/** Anzahl verfügbarer, freier Agenten */
	private int freeAgents=0;

	/** Startdatei (-pf) fuer die Agenten */
	private String startupFile;

	/**
	 * Base name of the agent log; each agent writes to this value plus "_", its ID and ".log".
	 */
	private String logFile;
	
	/** Anfang des Ports-Bereichs, der für die Agenten reserviert ist */
	private int portsStart;

	/** Ende des Ports-Bereichs, der für die Agenten reserviert ist */
	private int portsEnd;
	
	private String logLevel;
	
	/**
	 * Split on single spaces and inserted right after the runtime binary, before "-pf".
	 */
	private String additionalParams;
	
	/**
	 * Appended after a comma inside the quoted -icfparam value.
	 */
	private String additionalIcfParams;

	private String workingDir;
	
	/** Pfad zur runtime exe */
	private String probin;
	
	/**
	 * Number of agents launched by startInitialAgents.
	 */
	private int initialAgents;
	
	/**
	 * The observer launches agents until free plus pending agents reach this count.
	 */
	private int minFreeAgents;
	
	/**
	 * checkForAgentsToStart compares this against all processes, pending ones included, while
	 * getFreeAgent compares it against registered agents only.
	 */
	private int maxAgents;
	
	private int heartBeatInterval;
	
	private int heartBeatTimeout;
	
	/**
	 * Milliseconds that stopAllAgents waits for agents to vanish after asking them to stop, before
	 * it destroys the remaining processes.
	 */
	private int agentShutdownTimeout;
	
	/**
	 * Milliseconds a launched process may stay unregistered before the observer destroys it.
	 */
	private int agentStartupTimeout;
	
	/**
	 * Guards the process and agent collections below; each method that reads or changes them takes
	 * this monitor.
	 */
	private final Object lock = new Object();

	/**
	 * Processes of registered agents only; the observer scans these for exits.
	 */
	private Vector<Process> processes = new Vector<Process>();

	/**
	 * Agent ID to launched process plus launch time; an entry leaves on registration, on early
	 * exit or on startup timeout.
	 */
	private HashMap<String,ProcessEntry> pendingProcessesMap = new HashMap<String,ProcessEntry>();
	
	/**
	 * Agent ID to process for registered agents, used to find the process to destroy when a
	 * heartbeat fails.
	 */
	private HashMap<String,Process> processesMap = new HashMap<String,Process>();
	
	private Vector<Agent> agents = new Vector<Agent>();

	/**
	 * Process to agent, so that a process found dead can be mapped back to its agent.
	 */
	private HashMap<Process,Agent> agentsMap = new HashMap<Process,Agent>();

	private long idCounter = 0;
	
	private AgentsObserver agentsObserver=null;

	/**
	 * Pads IDs to ten digits, e.g. counter 42 becomes "0000000042".
	 */
	private DecimalFormat decFormat = new DecimalFormat("0000000000");

	/**
	 * Konstruktor.
	 *
	 * @param broker Referenz auf die zugeordnete BrokerPort-Instanz
	 */
	public AgentManager( BrokerPort broker)
	{
		this.broker = broker;
		// The observer thread starts at this point, before init has loaded any settings.
		agentsObserver = new AgentsObserver();
	}

	public LogBook getLogBook()
	{
		return logBook;
	}

	public BrokerPort getBrokerPort()
	{
		return broker;
	}

	/**
	 * Loads all agent settings from the given settings section; the integer values come from
	 * Settings.getValueInt.
	 */
	public void init( String section)
	{
		logBook = broker.getLogBook();
		logBook.message( "Initializing agentmanager '"+section+"' ...", LogBook.MESSAGE);
		startupFile = Settings.getValue( section, "STARTUP_FILE");
		logFile = Settings.getValue( section, "AGENT_LOG_FILE");
		logLevel = Settings.getValue( section, "AGENT_LOG_LEVEL");
		additionalParams = Settings.getValue( section, "ADDITIONAL_PARAMS");
		additionalIcfParams = Settings.getValue( section, "ADDITIONAL_ICF_PARAMS");
		workingDir = Settings.getValue( section, "WORKING_DIR");
		probin = Settings.getValue( section, "AGENT_RUNTIME_BIN");
		portsStart = Settings.getValueInt( section, "AGENT_PORTS_START");
		portsEnd = Settings.getValueInt( section, "AGENT_PORTS_END");
		initialAgents = Settings.getValueInt( section, "INITIAL_AGENTS");
		minFreeAgents = Settings.getValueInt( section, "MIN_FREE_AGENTS");
		maxAgents = Settings.getValueInt( section, "MAX_AGENTS");
		heartBeatInterval = Settings.getValueInt( section, "HEART_BEAT_INTERVAL");
		heartBeatTimeout = Settings.getValueInt( section, "HEART_BEAT_TIMEOUT");
		agentStartupTimeout = Settings.getValueInt( section, "AGENT_STARTUP_TIMEOUT");
		agentShutdownTimeout = Settings.getValueInt( section, "AGENT_SHUTDOWN_TIMEOUT");
		
		logBook.message( "Agentmanager initialized.", LogBook.MESSAGE);
	}
	
	public void startInitialAgents()
	{
		logBook.message( "Starting agents (InitialAgents="+initialAgents+") ...", LogBook.MESSAGE);
		for( int i = 0; i < initialAgents; i++)
			startAgent();
		logBook.message( "Agents started.", LogBook.MESSAGE);
	}
	
	/**
	 * IDs start at 1; the third call returns "0000000003".
	 */
	private String generateAgentID()
	{
		idCounter++;
		return decFormat.format(idCounter);
	}

	/**
	 * Returns false if the broker is inactive or the launch throws; true only means the process
	 * was started, not that the agent has registered.
	 */
	public boolean startAgent()
	{
		if( !broker.isActive()) return false;

		// agentID generieren
		String agentID = generateAgentID();
		Vector<String> cmd = new Vector<String>();
		cmd.add( probin);
		if(( additionalParams != null) && (additionalParams.length() > 0))
		{
			// A doubled space yields an empty argument in the middle of the list.
			String[] addParams = additionalParams.split( "\\ "); // this splits with delimiter ' '
			for( int i = 0; i < addParams.length; i++)
				cmd.add( addParams[i]);
		}
		cmd.add("-pf");
		cmd.add( startupFile);
		cmd.add( "-icfparam");

		// For ID 0000000005, ports 5000 to 5100 and broker port 3055 this gives
		// "agentID=0000000005,eport=5100,sport=5000,mode=broker,brokerPort=3055,logfile=<logFile>_0000000005.log,loglevel=<logLevel>",
		// wrapped in double quotes.
		String icfParam = "\"agentID="+agentID+","
			+ "eport="+portsEnd+","
			+ "sport="+portsStart+","
			+ "mode=broker" + ","
			+ "brokerPort="+broker.getPort()+","
			+ "logfile="+logFile+"_"+agentID+".log"+","
			+ "loglevel="+logLevel;
		if(( additionalIcfParams != null) && (additionalIcfParams.length() > 0))
			icfParam += ","+additionalIcfParams;
		icfParam += "\"";
		cmd.add( icfParam);
		ProcessBuilder pb = new ProcessBuilder( cmd);
		pb.directory( new File( workingDir));
		// Merges stderr into stdout, so a single stream carries all agent output.
		pb.redirectErrorStream(true);
		// Agentoutput, die nicht gelesen wird, verwerfen, damit der Agent nicht an der vollen Pipe haengt
		if( logBook.getLogLevel() != LogBook.ULTRA_DEBUG)
			pb.redirectOutput( ProcessBuilder.Redirect.DISCARD);

		// The launch and the pending entry happen under the same lock, so an agent that registers
		// at once blocks in registerAgent until its ID is in the map.
		synchronized( lock)
		{
			try
			{
				logBook.message( "Starting new agent with ID ["+agentID+"]...", LogBook.DEBUG);
				// Space-joined copy of the command, built only for the debug log.
				String cmdDebug = cmd.elementAt(0);
				for( int i = 1; i < cmd.size(); i++)
					cmdDebug+=" "+cmd.elementAt(i);
				logBook.message( "Working directory: "+workingDir+" / Command: "+cmdDebug, LogBook.DEBUG);
				Process p = pb.start();
				pendingProcessesMap.put( agentID, new ProcessEntry(p, System.currentTimeMillis()));

				// Agentoutput nur beim hoechsten Loglevel lesen
				if( logBook.getLogLevel() == LogBook.ULTRA_DEBUG)
					new AgentOutputReader( agentID, p.getInputStream());
				return true;
			}
			catch( Exception e)
			{
				logBook.message( "Unexpected exception while starting new agent with ID ["+agentID+"]: "+e.toString(), LogBook.ERROR);
				return false;
			}
		}
	}

	private void timeToWait()
	{
		Helper.pauseThread( 10);
	}

	/**
	 * Read without the lock, so the value may be stale.
	 */
	public int getFreeAgentsCount()
	{
		return freeAgents;
	}

	public int getTotalAgentsCount()
	{
		synchronized( lock)
		{
			return agents.size();
		}
	}

	public int getMaxAgentsCount()
	{
		return maxAgents;
	}
	
	public int getMinFreeAgentsCount()
	{
		return minFreeAgents;
	}
	
	public int getTotalProcessesCount()
	{
		synchronized( lock)
		{
			// Launched but unregistered processes plus processes of registered agents.
			return pendingProcessesMap.size()+processes.size();
		}
	}
	
	public int getHeartBeatInterval()
	{
		return heartBeatInterval;
	}
	
	public int getHeartBeatTimeout()
	{
		return heartBeatTimeout;
	}

	/**
	 * Blocks until a free agent is found, the socket closes or the broker becomes inactive; the
	 * last two cases return null. While no agent is free it waits if a launch is still pending,
	 * and otherwise starts a new agent if fewer than maxAgents are registered. The agent it finds
	 * is marked ACTIVE, stamped with the client's address and taken off the free count.
	 */
	public Agent getFreeAgent( Socket socket)
	{
		Agent agent = null;
		while( broker.isActive())
		{
			while((freeAgents <= 0) && !socket.isClosed())
			{
				if( pendingProcessesMap.size() > 0) // wait until an pending agent is registered
					timeToWait();
				else if( getTotalAgentsCount() < maxAgents) // start new agent
					startAgent();
			}
			if( socket.isClosed())
				return null;
			
			synchronized( lock)
			{
				for( int i = 0; i < agents.size(); i++)
				{
					agent = agents.elementAt(i);
					if( agent.isFree())
					{
						freeAgents--;
						agent.setStatus(Agent.ACTIVE);
						agent.setRemoteHost(socket.getInetAddress().getHostAddress());
						return agent;
					}
				}
			}
			// Reached when the counter said an agent was free but the scan found none; pause, then
			// retry.
			timeToWait();
		}
		return null;
	}

	/**
	 * Accepts only IDs still in the pending map, so an unknown ID or a second registration with
	 * the same ID is logged as an error. Calls are ignored while the broker is inactive.
	 */
	public void registerAgent( AgentConnection agentConnection)
	{
		if( broker.isActive())
		{
			String id = agentConnection.getAgentID();
			logBook.message( "Registering new agent with ID ["+id+"]...", LogBook.DEBUG);
			synchronized( lock)
			{
				if( pendingProcessesMap.containsKey( id))
				{
					Agent agent = new Agent( agentConnection);
					agents.add( agent);
					ProcessEntry processEntry = pendingProcessesMap.remove( id);
					Process p = processEntry.getProcess(); 
					processesMap.put( id, p);
					processes.add( p);
					agentsMap.put( p, agent);
					freeAgents++;
					logBook.message( "New agent registered: "+agent, LogBook.MESSAGE);
					// For example, a launch stamped at 10000 ms and registered at 11500 ms logs
					// "took 1500 ms".
					logBook.message("Agent startup took "+(System.currentTimeMillis()-processEntry.getTime())+" ms.", LogBook.DEBUG);
				}
				else
				{
					logBook.message( "Unknown agent ID ["+id+"]", LogBook.ERROR);
				}
			}
		}
	}

	/**
	 * Removes the bookkeeping of each registered agent and destroys its process, then destroys
	 * every pending process. Pending entries stay in their map; stopAllAgents clears them
	 * afterwards. Exceptions are swallowed per process, so one failure does not stop the rest.
	 */
	private void killAllAgents()
	{
		boolean killedSome = false;
		synchronized( lock)
		{
			for( int i = 0; i < processes.size(); i++)
			{
				Process process = processes.elementAt( i);
				try
				{
					Agent agent = agentsMap.remove( process);
					agents.remove( agent);
					processesMap.remove( agent.getID());
					process.destroy(); // this will make the process disappear from "processes" vector
					killedSome = true;
					logBook.message( "Agent killed: "+agent, LogBook.DEBUG);
				}
				catch( Exception e){}
			}
			// Copies the values so the loop does not walk the live map.
			Vector<ProcessEntry> pps = new Vector<ProcessEntry>(pendingProcessesMap.values());
			for( int i = 0; i < pps.size(); i++)
			{
				Process process = pps.elementAt(i).getProcess();
				try
				{
					process.destroy();
					killedSome = true;
					logBook.message( "Pending agent process killed.", LogBook.DEBUG);
				}
				catch( Exception e){}
			}
		}
		if( killedSome)
			logBook.message( "All remaining agent processes killed.", LogBook.MESSAGE);
	}

	/**
	 * Asks each agent to stop, polls until the agents vector is empty or the timeout passes, kills
	 * whatever remains, then clears all collections and resets the free count. The vector only
	 * empties through the observer as it sees processes exit.
	 */
	public void stopAllAgents()
	{
		synchronized( lock)
		{
			for( int i = 0; i < agents.size(); i++)
			{
				Agent agent = agents.elementAt( i);
				agent.stopGracefully();
				logBook.message( "Stopping Agent: "+agent, LogBook.DEBUG);
			}
		}
		
		// With a shutdown timeout of 5000 the wait lasts at most about 5000 ms after the stop
		// requests.
		long timeoutTime = System.currentTimeMillis()+agentShutdownTimeout;
		boolean abort = false;
		while( !abort && (timeoutTime > System.currentTimeMillis()))
		{
			Helper.pauseThread(10);
			synchronized( lock)
			{
				if( agents.size() == 0)	abort = true;
			}
		}
		
		if( agents.size() > 0)
			logBook.message( "Gracefully stopping of agents finished, but "+agents.size()+" agents are still alive. Killing processes...", LogBook.MESSAGE);
		else
			logBook.message( "All remaining agents stopped gracefully.", LogBook.MESSAGE);
		
		killAllAgents();

		processes.clear();
		pendingProcessesMap.clear();
		processesMap.clear();
		agents.clear();
		agentsMap.clear();
		freeAgents=0;
	}
	
	/**
	 * Only asks free agents to stop; they leave the collections once the observer sees their
	 * processes exit.
	 */
	public void stopFreeAgents()
	{
		synchronized( lock)
		{
			for( int i = 0; i < agents.size(); i++)
			{
				Agent agent = agents.elementAt( i);
				if( agent.isFree())
				{
					agent.stopGracefully();
					logBook.message( "Stopping Agent: "+agent, LogBook.DEBUG);
				}
			}
		}
	}
	
	/**
	 * Only sets the observer's stop flag; its loop ends after the current pass and pause, and no
	 * agents are stopped here.
	 */
	public void shutdown()
	{
		agentsObserver.stopObserver();
	}

	/**
	 * Starts agents one by one until free plus pending agents reach minFreeAgents, all processes
	 * reach maxAgents, the broker goes inactive or a launch fails. With min 3, free 1, pending 0,
	 * max 10 and 4 processes, two agents start, since each launch adds one pending entry.
	 */
	public void checkForAgentsToStart()
	{
		boolean ok = true;
		while(( freeAgents+pendingProcessesMap.size() < minFreeAgents) && (getTotalProcessesCount() < maxAgents) && broker.isActive() && ok)
			ok = startAgent();
	}

	/**
	 * Each entry reads "[id] " followed by the time since launch, as formatted by
	 * Helper.getDiffTime.
	 */
	public Vector<String> getStartingAgents()
	{
		Vector<String> list = new Vector<String>();
		synchronized( lock)
		{
			Vector<Map.Entry<String,ProcessEntry>> pendingProcessesEntries = new Vector<Map.Entry<String,ProcessEntry>>( pendingProcessesMap.entrySet());
			for( int i = 0; i < pendingProcessesEntries.size(); i++)
			{
				Map.Entry<String,ProcessEntry> pendingEntry = pendingProcessesEntries.elementAt( i);
				long startTime = pendingEntry.getValue().getTime();
				list.add( "["+pendingEntry.getKey()+"] "+Helper.getDiffTime(startTime));
			}
		}
		return list;
	}
	
	public Vector<String> getFreeAgents()
	{
		Vector<String> list = new Vector<String>();
		synchronized( lock)
		{
			for( int i = 0; i < agents.size(); i++)
			{
				Agent agent = agents.elementAt( i);
				if( agent.isFree())
					list.add( "["+agent.getID()+"] "+Helper.getDiffTime(agent.getStartedTime()));
			}
		}
		return list;
	}
	
	/**
	 * Lists agents that are not free, timed from their activation rather than from their start.
	 */
	public Vector<String> getActiveAgents()
	{
		Vector<String> list = new Vector<String>();
		synchronized( lock)
		{
			for( int i = 0; i < agents.size(); i++)
			{
				Agent agent = agents.elementAt( i);
				if( !agent.isFree())
					list.add( "["+agent.getID()+"] "+Helper.getDiffTime(agent.getActivatededTime()));
			}
		}
		return list;
	}
	
	/**
	 * Pairs a launched process with its launch time in milliseconds, so startup duration and
	 * timeout can be computed.
	 */
	private class ProcessEntry
	{
		private Process process;
		
		private Long time;
		
		public ProcessEntry( Process process, Long time)
		{
			this.process = process;
			this.time = time;
		}
		
		public Process getProcess()
		{
			return process;
		}
		
		public Long getTime()
		{
			return time;
		}
	}


	/**
	 * Diese Klasse liest den Output eines Agenten ein.
	 * Diese Klasse wird ben&ouml;tigt, weil der Agent sonst irgendwann h&auml;ngen bleibt (sobald der Stream voll
	 * ist). Derzeit wird der gelesene Output nur in das Ausgabelog geschrieben.
	 */
	private class AgentOutputReader extends Thread
	{
		private String agentID;

		private InputStream agentStream;



		/**
		 * The thread starts in the constructor; startAgent creates one only at ULTRA_DEBUG, when
		 * the output is not discarded.
		 */
		public AgentOutputReader( String agentID, InputStream agentStream)
		{
			this.agentID = agentID;
			this.agentStream = agentStream;
			start();
		}

		public void run()
		{
			boolean abort = false;

			logBook.message( "Starting reading agent output ["+agentID+"]", LogBook.ULTRA_DEBUG);
			try
			{
				BufferedReader br = new BufferedReader( new InputStreamReader( agentStream));
				while( !abort)
				{
					String line = br.readLine();
					// readLine returns null at end of stream, which happens once the process
					// closes its output, and that ends the loop.
					if( line != null)
					{
						logBook.message( "Agent-Output ["+agentID+"]: "+line, LogBook.ULTRA_DEBUG);
					}
					else
						abort = true;
					Helper.pauseThread( 10);
				}
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
			logBook.message( "Finished reading agent output ["+agentID+"]", LogBook.ULTRA_DEBUG);
		}
	}

	private class AgentsObserver extends Thread
	{
		private boolean shouldStop = false;

		public AgentsObserver()
		{
			super("AgentsObserver for "+broker.getBrokerName()); // creating new Thread
			start();
		}

		private void stopObserver()
		{
			logBook.message( "Stopping AgentObserver...", LogBook.DEBUG);
			shouldStop = true;
		}

		/**
		 * Each pass holds the lock while it removes exited agents, drops or kills stalled pending
		 * launches, destroys agents with a failed heartbeat and refills the pool, then pauses
		 * outside the lock.
		 */
		public void run()
		{
			Process process;
			while( !shouldStop)
			{
				synchronized( lock)
				{
					// check agent processes
					for( int i = 0; i < processes.size(); i++)
					{
						process = processes.elementAt( i);
						try
						{
							// exitValue throws IllegalThreadStateException while the process is
							// running, so the next lines run only for an exited process and the
							// empty catch is the still-alive path.
							process.exitValue(); // check value of process exists? --> process sure dead?
							processes.remove( process);
							Agent agent = agentsMap.remove( process);
							processesMap.remove( agent.getID());
							// Only a free agent is counted in freeAgents, so only then is the
							// count lowered.
							if( agent.isFree()) freeAgents--;
							agents.remove( agent);
							logBook.message( "Agent died: "+agent, LogBook.MESSAGE);
						}
						catch( Exception e2)
						{
						}
					}
					// check pending agent processes
					Vector<Map.Entry<String,ProcessEntry>> pendingProcessesEntries = new Vector<Map.Entry<String,ProcessEntry>>( pendingProcessesMap.entrySet());
					for( int i = 0; i < pendingProcessesEntries.size(); i++)
					{
						Map.Entry<String,ProcessEntry> pendingEntry = pendingProcessesEntries.elementAt( i);
						ProcessEntry processEntry = pendingEntry.getValue();
						process = processEntry.getProcess();
						long startTime = processEntry.getTime();
						try
						{
							process.exitValue(); // check value of process exists? --> process sure dead?
							pendingProcessesMap.remove( pendingEntry.getKey());
							logBook.message( "Agent died on startup: Agent ["+pendingEntry.getKey()+"]", LogBook.ERROR);
						}
						catch( Exception e2)
						{
							// check time
							if( startTime+agentStartupTimeout < System.currentTimeMillis())
							{
								try
								{
									logBook.message( "Agent failed to startup within given time. Killing process of agent: Agent ["+pendingEntry.getKey()+"]", LogBook.ERROR);
									pendingProcessesMap.remove( pendingEntry.getKey());
									process.destroy();
								}
								catch( Exception ex)
								{
								}
							}
						}
					}
					// check agent states
					for( int i = 0; i < agents.size(); i++)
					{
						Agent agent = agents.elementAt(i);
						// Only destroys the process; its bookkeeping is removed on a later pass,
						// when exitValue shows it has exited.
						if( agent.getHeartBeatState() == AgentConnection.HEART_BEAT_NOK)
						{
							try
							{
								process = processesMap.get( agent.getID());
								logBook.message( "Agent heartbeat stopped. Killing process of agent: "+agent, LogBook.MESSAGE);
								process.destroy();
							}
							catch( Exception e)
							{
							}
						}
					}

					// Wenn weniger als x freie Agenten da sind, einen oder mehrere starten
					checkForAgentsToStart();
				}
				Helper.pauseThread( 1000);
			}
			logBook.message( "AgentObserver stopped.", LogBook.DEBUG);
		}
	}
}
