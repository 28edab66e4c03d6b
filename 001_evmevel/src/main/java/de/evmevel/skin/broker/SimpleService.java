package de.evmevel.skin.broker;

import de.evmevel.skin.broker.settings.Settings;
import de.evmevel.util.Helper;
import de.evmevel.util.LogBook;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Service which runs a configured external command as a process.
 */
public class SimpleService implements GeneralService
{
	// control-variables
	private boolean active = false;
	private boolean initialized = false;
	
	// broker-basic-variables
	private LogBook logBook;
	private String brokerName;
	private BrokerStats brokerStats;
	private String workingDir;
	private String cmd;
	private String args;
	
	private Process p;
	
	
	//*******************************************************************************
	
	
	/**
	 * Constructor - the service is set up in init().
	 */
	public SimpleService()
	{ /* everything is done in init() */ }
	
	/**
	 * Initializer for the service.
	 * 
	 * This initializer is called on start and when reinitializing the service, 
	 * e.g. after the settings were changed while the instance is running.
	 * 
	 * @param section The Broker's name. 
	 */
	public void init(String section)
	{		
		// re-initialize the current Broker's instance
		boolean wasActive = active;
		
		if (initialized)
		{
			logBook.message("Reinitializing service '" + section + "' ...", LogBook.MESSAGE);
			
			active = false;
			logBook.shutdown();
		}
		
		// initialize the LogBook
		section = section.toUpperCase();
		File logFile = new File(Settings.getValue(section, "BROKER_LOG_FILE"));
		
		if (!logFile.isAbsolute())
			logFile = new File(Settings.getValue(section, "WORKING_DIR"), Settings.getValue(section, "BROKER_LOG_FILE"));
		
		logBook = new LogBook("[" + section + "]", logFile, true, 
			Settings.getValue(section, "BROKER_LOG_LEVEL"), Settings.getValueBoolean("SCBROKER.GENERAL", "CONSOLE_OUTPUT"));
		logBook.message("Initializing service '" + section + "' ...", LogBook.MESSAGE);
		
		// initialize the service's variables
		cmd = Settings.getValue(section, "CMD");
		// ARGS is split on '|' in activate, so single arguments may contain spaces.
		args = Settings.getValue(section, "ARGS");
		workingDir = Settings.getValue(section, "WORKING_DIR");
		
		brokerName = section;
		
		// initialize the Broker's statistics
		brokerStats = new BrokerStats();
		brokerStats.type = BrokerStats.TYPE_SIMPLE_SERVICE;
		brokerStats.name = brokerName;
		
		// re-initialize the already running Broker
		if (initialized && wasActive)
		{
			try
			{
				// nothing special to do - simply signal that the service is active!
				brokerStats.state = BrokerStats.STATE_RUNNING;
				active = true;
			}
			catch (Exception ex)
			{ /* no matter */ }
		}
		
		initialized = true;
		logBook.message("Service initialized.", LogBook.MESSAGE);
	}
	
	public LogBook getLogBook()
	{
		return logBook;
	}
	
	public String getBrokerName()
	{
		return brokerName;
	}
	
	/**
	 * Get the Broker's internal agent-manager.
	 * SimpleServices have no agent-manager!
	 * 
	 * @return Always null.
	 */
	public AgentManager getAgentManager()
	{
		return null;
	}
	
	/**
	 * Activate the service by starting the configured command as a process.
	 */
	public boolean activate()
	{
		if (active)
			return false;
		
		try
		{
			brokerStats.state = BrokerStats.STATE_STARTING;
			
			Vector<String> cmdList = new Vector<String>();
			cmdList.add(cmd);
			
			// arguments are separated by '|'
			String cmdOut = cmd;
			if (args != null && args.length() > 0)
			{
				String[] params = args.split("\\|");
				
				for (int i = 0; i < params.length; i++)
				{
					cmdList.add(params[i]);
					
					cmdOut += " ";
					// Quoting applies only to the logged command line; the process receives each
					// argument unchanged. An argument starting with a space is not quoted because
					// the index is 0.
					if (params[i].indexOf(" ") > 0)
						cmdOut += "\"" + params[i] + "\"";
					else
						cmdOut += params[i];
				}
			}
			
			ProcessBuilder pb = new ProcessBuilder(cmdList);
			pb.directory(new File(workingDir));
			// Merging stderr into stdout lets a single reader drain both; an undrained pipe could
			// block the child process.
			pb.redirectErrorStream(true);
			
			logBook.message("Executing command: " + cmdOut, LogBook.DEBUG);
			logBook.message("Working directory: " + workingDir, LogBook.DEBUG);
			
			p = pb.start();
			
			// create a reader-instance for the service-output
			new SimpleOutputReader(p.getInputStream());
			
			brokerStats.state = BrokerStats.STATE_RUNNING;
			logBook.message("Service activated.", LogBook.MESSAGE);
			active = true;
			
			// create a "monitor-thread" who watches over the started process
			final Process pFinal = p;
			// Polls exitValue every 10 ms because it throws while the process runs; when the
			// process ends, on its own or by destroy, the service is marked stopped unless a
			// newer process has been started meanwhile.
			Thread t = new Thread(new Runnable() { public void run() {
				Process pObserve = pFinal;
				
				while (pObserve != null)
				{
					try { Thread.sleep(10); } catch (Exception ex) {}
					
					try
					{
						pObserve.exitValue();
						pObserve = null;
					}
					catch (Exception ex) {} // process still running ...
				}
				
				if (p == pFinal)
				{
					brokerStats.state = BrokerStats.STATE_STOPPED;
					logBook.message("Service stopped.", LogBook.MESSAGE);
					active = false;
				}
			}});
			t.start();
			
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			active = false;
			
			logBook.message("Unexpected exception while activating service: " + ex.toString(), LogBook.ERROR);
			brokerStats.state = BrokerStats.STATE_STOPPED;
			
			return false;
		}
	}
	
	/**
	 * Deactivate the service by destroying its process.
	 */
	public boolean deactivate()
	{
		if (active)
		{
			try
			{
				brokerStats.state = BrokerStats.STATE_STOPPING;
				
				// The monitor thread will also set the stopped state once it sees the process
				// exit.
				p.destroy(); // destroy/kill the service-process
				active = false;
				
				logBook.message("Service deactivated.", LogBook.MESSAGE);
				brokerStats.state = BrokerStats.STATE_STOPPED;
				
				return true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				logBook.message("Unexpected exception while deactivating service: " + ex.toString(), LogBook.ERROR);
				brokerStats.state = BrokerStats.STATE_RUNNING;
				
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Shutdown the service. Deactivates the service and its process.
	 */
	public void shutdown()
	{
		logBook.message("Service shutdown initialized...", LogBook.MESSAGE);
		
		deactivate();
		
		logBook.shutdown();
		
		// This message is written after the log book has been shut down.
		logBook.message("Service shutdown completed.", LogBook.MESSAGE);
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	/**
	 * Get the active/running status of the service as a human-readable string.
	 * 
	 * @return The service as string in human-readable form.
	 */
	public String toString()
	{
		String s = "Service " + getBrokerName();
		if (isActive())
			s = s + " (STARTED)";
		else
			s = s + " (STOPPED)";
		return s;
	}
	
	public BrokerStats getStats()
	{
		return brokerStats;
	}
	
	
	/**
	 * Output-reader thread for the service's output (STDOUT/STDERR).
	 */
	private class SimpleOutputReader extends Thread
	{
		private InputStream serviceStream;
		
		/**
		 * Generate a new reader.
		 * 
		 * @param serviceStream The opened service's stream.
		 */
		public SimpleOutputReader(InputStream serviceStream)
		{
			this.serviceStream = serviceStream;
			this.start();
		}
		
		public void run()
		{
			boolean abort = false;
			
			logBook.message("Starting reading service output", LogBook.ULTRA_DEBUG);
			
			try
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(serviceStream));
				
				while (!abort)
				{
					// Ends at end of stream, which occurs when the process exits or is destroyed.
					String line = br.readLine();
					
					if (line != null)
						logBook.message("OUTPUT: " + line, LogBook.ULTRA_DEBUG);
					else
						abort = true;
					
					Helper.pauseThread(10);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			logBook.message("Finished reading service output", LogBook.ULTRA_DEBUG);
		}
	}
}
