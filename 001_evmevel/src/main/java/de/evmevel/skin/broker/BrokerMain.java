package de.evmevel.skin.broker;

import de.evmevel.skin.broker.console.AuthManager;
import de.evmevel.skin.broker.console.CommandlineAdmin;
import de.evmevel.skin.broker.console.ConsolePort;
import de.evmevel.skin.broker.gui.BrokerFrame;
import de.evmevel.skin.broker.gui.ConnectDialog;
import de.evmevel.skin.broker.settings.OldSettingsConverter;
import de.evmevel.skin.broker.settings.Settings;

import java.io.File;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Main startup class.
 */
public class BrokerMain
{
	/**
	 * Fetching the manager here creates the singleton and registers its shutdown hook when this
	 * class loads.
	 */
	private static BrokerManager brokerManager = BrokerManager.getBrokerManager();

	
	/**
	 * Main startup method.
	 * 
	 * @param args
	 *          -gui -offline -console <host> <port> <username> <passwort> <title> (shows the GUI)
	 *          -adduser <username> <password> <authfile> (sets password)
	 *          -convert-old-settings <old_settingsfile> (converts old settings)
	 *          -cmd command param1 param2 ... paramN (remote-controls the BROKER)
	 *          <config_file> <broker_1> <broker_2> ... <broker_N> (starts the BROKER)
	 */
	public static void main(String[] args)
	{
		try
		{
			// Forces English as the default locale for the whole JVM; a failure here is ignored so
			// startup continues with the platform default.
			try { Locale.setDefault(Locale.ENGLISH); } catch (Exception ex) {}
			
			if (args.length >= 1)
			{
				if (args[0].equalsIgnoreCase("-gui"))
				{
					// start in graphical mode (optional: connect to server)
					try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					} catch (Exception ex) {}
					
					BrokerFrame frame = new BrokerFrame();
					
					if (args.length >= 2)
					{
						// connect to server
						if (args[1].equalsIgnoreCase("-offline"))
							{ JOptionPane.showMessageDialog(frame, 
									"Offline-Mode is not supported yet!", "Error", JOptionPane.ERROR_MESSAGE); }
						else if (args[1].equalsIgnoreCase("-console"))
						{
							// Null and -1 are passed to the dialog when not given on the command
							// line, leaving those fields for the user to fill in.
							String host = null;
							int port = -1;
							String user = null;
							String pass = null;	
							
							// Host and port are only taken as a pair; a non-numeric port throws
							// NumberFormatException, which the outer catch reports as a startup
							// exception.
							if (args.length >= 4)
								{ host = args[2]; port = Integer.parseInt(args[3]); }
							
							if (args.length >= 6)
								{ user = args[4]; pass = args[5]; }
							
							if (args.length >= 7)
								{ BrokerFrame.setTitlePrefix(args[6]); }
							
							ConnectDialog connectDialog = new ConnectDialog(frame, host, port, user, pass);
							
							// Values typed in the dialog replace the command-line values;
							// cancelling ends the process.
							if (!connectDialog.wasCanceled())
							{
								host = connectDialog.getHost();
								port = connectDialog.getPort();
								user = connectDialog.getUser();
								pass = connectDialog.getPass();
								
								frame.showConsolePage(host, port, user, pass);
							}
							else
								{ System.exit(0); }
						}
						else
							{ printError(); }
					}
				}
				else if (args[0].equalsIgnoreCase("-adduser") && args.length >= 4)
				{
					// set password in autfile
					AuthManager.setUserPass(new File(args[3]), args[1], args[2]);
				}
				else if (args[0].equalsIgnoreCase("-convert-old-settings") && args.length >= 2)
				{
					// convert old settings
					OldSettingsConverter.convertOldSettings(new File(args[1]));
				}
				else if (args[0].equalsIgnoreCase("-cmd") && args.length >= 6)
				{
					// remote-control broker instance
					CommandlineAdmin.processCommand(args);	
				}
				else if (Settings.loadSettings(new File(args[0]))) 
				{
					// start the BROKER
					ConsolePort consolePort = new ConsolePort();
					consolePort.init("SCBROKER.GENERAL");
					
					// Broker names given after the settings file take precedence, and AUTO_START
					// is not read at all in that case.
					if (args.length > 1) // start the BROKER's given on the commandline
					{
						for (int brokerNum = 1; brokerNum < args.length; brokerNum++)
							{ brokerManager.startBroker(args[brokerNum]); }
					}
					else // start the BROKER's configured in the settings-file
					{
						// AUTO_START is a comma-separated list; empty entries such as those from
						// "A,,B" or a trailing comma are skipped below.
						String[] brokerList = Settings.getValue("SCBROKER.GENERAL", "AUTO_START").split(",");
						
						for (int brokerNum = 0; brokerNum < brokerList.length; brokerNum++)
						{
							if (brokerList[brokerNum].length() > 0)
								{ brokerManager.startBroker(brokerList[brokerNum]); }
						}
					}
					
					// The console port is activated only after all brokers have been started.
					consolePort.activate();
				}
				else
					{ System.err.println("Unable to load settings from file '" + args[0] + "'!"); }
			}
			else
				{ printError(); }
		}
		catch (Exception ex)
		{
			// catch all exceptions during startup
			System.err.println("Unexpected exception on startup: " + ex.toString());
		}
	}
	
	/**
	 * Exits with status 0 even though the parameters were wrong.
	 */
	private static void printError()
	{
		System.err.println("");
		System.err.println("Wrong parameters.");
		System.err.println("Please see readme.txt for help.");
		System.err.println("");
		System.exit(0);
	}
	
	//*******************************************************************************
	
	/**
	 * Service's main entry point to start the service's listener.
	 */
	public static void startService(String[] args)
	{
		// Returns as soon as main returns; broker and listener threads keep the JVM alive
		// afterwards.
		main(args);
	}
	
	/**
	 * Service's stop entry point.
	 */
	public static void stopService(String[] args)
	{
		System.exit(0);
	}
	
	//*******************************************************************************
	
	private static boolean running = false;
	
	/**
	 * Java's main entry point to start the service's listener.
	 */
	public static void startServiceA(String[] args)
	{
		// Set before main runs so that a stop request arriving during startup is not overwritten
		// afterwards.
		running = true;
		
		main(args);
		
		// Polls every 100 ms until stopServiceA clears the flag, then exits the JVM, which runs
		// the BrokerManager shutdown hook.
		while (running)
		{
			try { Thread.sleep(100); } catch (Exception ex) {}
		}
		
		System.exit(0);
	}
	
	/**
	 * Java's stop entry point.
	 */
	public static void stopServiceA(String[] args)
	{
		running = false;
	}
}
