/*
 * Rewrites a legacy key=value settings file into the current format. Each line passes through
 * convertOldLine, which drops obsolete keys and renames legacy ones, and the output goes to a
 * ".new" sibling file. That file is then loaded into Settings. It is saved again with
 * saveSettings(null), which targets the most recently loaded file, the ".new" one, so it gets the
 * template layout. Finally the original becomes ".bak" and the ".new" file takes its name.
 */
package de.evmevel.skin.broker.settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Vector;

public class OldSettingsConverter
{
	/**
	 * Keys are lower-cased because convertOldLine lower-cases the key part before looking it up;
	 * values are the new key names.
	 */
	private static HashMap<String,String> keyReplaceMap = new HashMap<String,String>();
	private static Vector<String> keyRemoveList = new Vector<String>();
	
	static
	{
		// Matched against the lower-cased key part, so entries must be lower case.
		keyRemoveList.add("debug");
		keyRemoveList.add("startmode");
		keyRemoveList.add("adminport");
		
		keyReplaceMap.put("brokerLogFile".toLowerCase(), "BROKER_LOG_FILE");
		keyReplaceMap.put("brokerLogLevel".toLowerCase(), "BROKER_LOG_LEVEL");
		keyReplaceMap.put("brokerPort".toLowerCase(), "BROKER_PORT");
		keyReplaceMap.put("startupFile".toLowerCase(), "STARTUP_FILE");
		keyReplaceMap.put("connectionInitializer".toLowerCase(), "CLIENT_INITIALIZER");
		keyReplaceMap.put("agentInitializer".toLowerCase(), "AGENT_INITIALIZER");
		keyReplaceMap.put("timeout".toLowerCase(), "CONNECT_TIMEOUT");
		keyReplaceMap.put("workingDir".toLowerCase(), "WORKING_DIR");
		keyReplaceMap.put("agentProbin".toLowerCase(), "AGENT_RUNTIME_BIN");
		keyReplaceMap.put("initialAgents".toLowerCase(), "INITIAL_AGENTS");
		keyReplaceMap.put("minFreeAgents".toLowerCase(), "MIN_FREE_AGENTS");
		keyReplaceMap.put("maxAgents".toLowerCase(), "MAX_AGENTS");
		keyReplaceMap.put("agentPortsStart".toLowerCase(), "AGENT_PORTS_START");
		keyReplaceMap.put("agentPortsEnd".toLowerCase(), "AGENT_PORTS_END");
		keyReplaceMap.put("agentLogFile".toLowerCase(), "AGENT_LOG_FILE");
		keyReplaceMap.put("agentLogLevel".toLowerCase(), "AGENT_LOG_LEVEL");
		keyReplaceMap.put("additionalParameters".toLowerCase(), "ADDITIONAL_PARAMS");
		keyReplaceMap.put("additionalIcfParameters".toLowerCase(), "ADDITIONAL_ICF_PARAMS");		
	}


	
	public static void convertOldSettings(File oldSettings)
	{
		try
		{			
			File newSettings = new File(oldSettings.getAbsolutePath()+".new");
			BufferedReader br = new BufferedReader(new FileReader(oldSettings));
			BufferedWriter bw = new BufferedWriter(new FileWriter(newSettings));
			String line;
			while(br.ready())
			{
				line = convertOldLine(br.readLine());
				bw.write(line);
				bw.newLine();
			}
			br.close();
			bw.flush();
			bw.close();
			// Loading and saving rebuilds the file from templates, so only keys in the template
			// key order survive, and blanked lines vanish.
			Settings.loadSettings(newSettings);
			Settings.saveSettings(null);
			oldSettings.renameTo(new File(oldSettings.getAbsolutePath()+".bak"));
			newSettings.renameTo(oldSettings);
			System.err.println("Old settings-file converted.");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Unexpected errors converting old settings-file!");
		}
	}
	
	
	
	// Drops obsolete keys and renames old keys; comment lines and unknown keys stay unchanged
	private static String convertOldLine(String line)
	{
		int iSep = line.indexOf("=");
		int iCom = line.indexOf("#");
		// "#brokerPort=1" (comment before "=") and "=1" (empty key) both come back unchanged.
		if(iSep <= 0 || (iCom >= 0 && iCom < iSep)) return line;
		// The key is not trimmed, so "brokerPort =1" yields "brokerport ", matches nothing and
		// stays as written.
		String keyPart = line.substring(0,iSep).toLowerCase();
		String rest = line.substring(iSep+1);
		// An obsolete key becomes an empty line rather than being skipped.
		if(keyRemoveList.contains(keyPart)) return "";
		if(keyReplaceMap.containsKey(keyPart)) return keyReplaceMap.get(keyPart)+"="+rest;
		return line;
	}

}
