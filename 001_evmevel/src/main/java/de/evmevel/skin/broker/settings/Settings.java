/*
 * Holds broker settings as static maps from upper-cased section name to upper-cased key to value,
 * shared by all callers. Class initialization reads the Comments.template resource (help texts and
 * key order), then Defaults.template, into these maps. Later loadSettings calls merge a file's
 * values over what is already there instead of replacing it. Lookups fall back from a section to
 * the default section. saveSettings writes the general, default and broker sections with keys in
 * template order and help text aligned as trailing comments.
 */
package de.evmevel.skin.broker.settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

public class Settings
{
	public static final String DEFAULT_SECTION = "SCBROKER.DEFAULT";
	public static final String GENERAL_SECTION = "SCBROKER.GENERAL";
	
	private static HashMap<String, HashMap<String, String>> settings = new HashMap<String, HashMap<String, String>>();
	/**
	 * Every section other than general and default, in first-seen order; saveSettings writes them
	 * in this order.
	 */
	private static Vector<String> brokerSections = new Vector<String>();
	private static File currentSettings;
	/**
	 * Filled from KEY-HELP tags; saveSettings writes only keys listed here, and the order is
	 * shared by all sections.
	 */
	private static Vector<String> keysOrder = new Vector<String>();
	/**
	 * Maps each trimmed, upper-cased tag line to the text lines that follow it up to the next tag.
	 */
	private static HashMap<String, Vector<String>> commentsMap = new HashMap<String, Vector<String>>();
	
	private static boolean loaded;
	
	static
	{
		loaded = false;
		loadCommentsTemplate();
		loadDefaultsTemplate();
	}
	
	
	public static boolean isBrokerSection(String name)
	{
		return !name.equalsIgnoreCase(DEFAULT_SECTION) 
			&& !name.equalsIgnoreCase(GENERAL_SECTION);
	}
	
	
	private static boolean loadDefaultsTemplate()
	{
		try
		{
			loadSettingsFromStream(Settings.class.getResourceAsStream("Defaults.template"));
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Error loading Defaults.template");
			return false;
		}
	}
	

	
	
	private static boolean loadCommentsTemplate()
	{
		try
		{
			String line;
			String currentCommentTag = "";
			BufferedReader br = new BufferedReader(new InputStreamReader(Settings.class.getResourceAsStream("Comments.template")));
			Vector<String> comments = new Vector<String>();
			while (br.ready())
			{
				line = br.readLine();
				if (line.startsWith("<"))
				{
					// Text before the first tag is dropped, because nothing is stored while the
					// tag is still empty.
					if (currentCommentTag.length() > 0) commentsMap.put(currentCommentTag,comments);
					comments = new Vector<String>();
					currentCommentTag = line.trim().toUpperCase();
					if(currentCommentTag.startsWith("<KEY-HELP:"))
					{
						// "<KEY-HELP:SCBROKER.DEFAULT:BROKER_PORT>" gives "BROKER_PORT>" after the
						// last colon, then "BROKER_PORT" once the closing bracket is cut.
						String key = currentCommentTag.substring(currentCommentTag.lastIndexOf(":")+1);
						key = key.substring(0,key.length()-1);
						if(!keysOrder.contains(key)) keysOrder.add(key);
					}
					continue;
				}
				comments.add(line);
			}
			// Stores the last tag's lines, which no following tag flushes.
			commentsMap.put(currentCommentTag,comments);
			br.close();
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Error loading Comments.template");
			return false;
		}
	}
	
	
	
	private static void loadSettingsFromStream(InputStream ins) throws Exception
	{
		String currentSection = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(ins));
		String line, key, value;
		int i;
		while (br.ready())
		{
			line = br.readLine().trim();
			if (line.length() > 0 && !line.startsWith("#"))
			{
				if (line.startsWith("["))
				{
					// "[scBroker.general]" becomes "SCBROKER.GENERAL"; an existing section is
					// reused, so later input merges into it.
					currentSection = line.substring(1,line.length()-1).toUpperCase();
					if(!settings.containsKey(currentSection)) settings.put(currentSection, new HashMap<String, String>());
					if(isBrokerSection(currentSection))
					{
						if(!brokerSections.contains(currentSection)) brokerSections.add(currentSection);
					}
				} 
				else if ((i = line.indexOf("=")) > 0)
				{
					key = line.substring(0, i).trim().toUpperCase();
					value = line.substring(i + 1).trim();
					// Everything from the first "#" on is cut, so a value cannot contain "#".
					if((i = value.indexOf("#")) >= 0) value = value.substring(0,i).trim();
					// A key line before any section header finds no map and throws, which aborts
					// the load.
					settings.get(currentSection).put(key, value);
				}
			}
		}
		br.close();
	}
	
	
	
	
	
	public static boolean loadSettings(File file)
	{
		System.err.println("Loading settings from file: " + file.getAbsolutePath());
		// Set even if loading fails, so reloadSettings and saveSettings(null) still use this file.
		currentSettings = file;
		try
		{
			loadSettingsFromStream(new FileInputStream(file));
			// Set only on success; values read before a failure stay in memory.
			loaded = true;
			System.err.println("Settings loaded.");
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println("Error loading settings.");
			return false;
		}
	}
	
	
	public static boolean settingsLoaded()
	{
		return loaded;
	}
	
	
	/**
	 * Reloading merges over the current maps, so keys deleted from the file keep their old values.
	 */
	public static void reloadSettings()
	{
		if(loaded)
		{
			loadSettings(currentSettings);
		}
	}

	

	
	public static Vector<String> getBrokerSections()
	{
		// Returns the live vector that loading and saving use.
		return brokerSections;
	}
	
	
	public static boolean containsSection(String section)
	{
		if (section == null) return false;
		return settings.containsKey(section.toUpperCase());
	}
	
	
	public static String getValue(String section, String key)
	{
		String value = null;
		try
		{
			section = section.toUpperCase();
			key = key.toUpperCase();
			// An unknown section makes this throw; the catch returns null without consulting the
			// default section.
			value = settings.get(section).get(key);
			if(value == null)
			{
			    value = settings.get(DEFAULT_SECTION).get(key);
			}
			return value;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	
	public static int getValueInt(String section, String key)
	{
		String value = getValue(section,key);
		try
		{
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			// Integer.MIN_VALUE marks a missing or non-numeric value.
			return Integer.MIN_VALUE;
		}
	}
	
	
	public static boolean getValueBoolean(String section, String key)
	{
		String value = getValue(section,key);
		try
		{
			// "true", "yes" and "y" count as true in any case; a missing value throws here and
			// yields false.
			return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y");
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	
	public static boolean containsExplicitValue(String section, String key)
	{
		// Ignores the default section; an unknown section throws.
		return settings.get(section.toUpperCase()).containsKey(key.toUpperCase());
	}
	
	
	public static boolean isDefaultValue(String key, String value)
	{
		// A key with no default gives null, and the equals call then throws.
		return settings.get(DEFAULT_SECTION).get(key.toUpperCase()).equals(value);
	}
	
	
	private static HashMap<String, String> getSection(String section)
	{
		// Creates the section on demand but does not add it to brokerSections, so saveSettings
		// skips it.
		section = section.toUpperCase();
		HashMap<String, String> sectionMap = settings.get(section);
		if(sectionMap == null)
		{
			sectionMap = new HashMap<String, String>();
			settings.put(section, sectionMap);
		}
		return sectionMap;
	}
	
	
	public static HashMap<String, String> getSectionMap(String section)
	{
		return settings.get(section.toUpperCase());
	}
	
	
	/**
	 * Replaces the whole section; lookups upper-case keys, so the map's keys must be upper case.
	 */
	public static void setSectionMap(String section, HashMap<String, String> map)
	{
		settings.put(section.toUpperCase(), map);
	}
	
	

	
	public static void setValue(String section, String key, String value)
	{
		try
		{
			HashMap<String, String> sectionMap = getSection(section);
			key = key.toUpperCase();
			// Removing the key makes getValue fall back to the default section.
			if(value == null) sectionMap.remove(key);
			else sectionMap.put(key, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public static void setValueInt(String section, String key, int value)
	{
		setValue(section,key,Integer.toString(value));
	}
	
	
	public static void setValueBoolean(String section, String key, boolean value)
	{
		setValue(section,key,value ? "true" : "false");
	}
	
	
	public static boolean saveSettings(File targetFile)
	{
		try
		{
			if(targetFile == null)
			{
				targetFile = currentSettings;
				if(targetFile == null) 
				{
					// Relative name, resolved against the process's working directory.
					targetFile = new File("scBroker.properties");
				}
			}
			System.err.println("Saving settings to file: "+targetFile);
			BufferedWriter bw = new BufferedWriter(new FileWriter(targetFile));
			Vector<String> sections = new Vector<String>();
			sections.add(GENERAL_SECTION);
			sections.add(DEFAULT_SECTION);
			sections.addAll(brokerSections);
			String section, key, value, line;
			HashMap<String, String> sectionMap;
			Vector<String> comments = commentsMap.get("<FILE-HEADER>");
			int c;
			if(comments != null)
			{
				for(c = 0; c < comments.size(); c++)
				{
					bw.write(comments.elementAt(c));
					bw.newLine();
				}
				bw.newLine();
			}
			for(int i = 0; i < sections.size(); i++)
			{
				section = sections.elementAt(i);
				comments = commentsMap.get("<SECTION-HEADER:"+section.toUpperCase()+">");
				if(comments != null)
				{
					for(c = 0; c < comments.size(); c++)
					{
						bw.write(comments.elementAt(c));
						bw.newLine();
					}
				}
				bw.write("["+section+"]");
				bw.newLine();
				bw.newLine();
				// A section missing from the maps gives null here, and the write fails partway
				// after the file was opened.
				sectionMap = settings.get(section);
				for(int j = 0; j < keysOrder.size(); j++)
				{
					key = keysOrder.elementAt(j);
					value = sectionMap.get(key);
					if(value != null)
					{
						line = key+"="+value;
						comments = commentsMap.get("<KEY-HELP:"+section.toUpperCase()+":"+key.toUpperCase()+">");
						if(comments != null && comments.size() > 0)
						{
							// The first help line is appended to the key line; later lines go
							// below it at the same column, with the sp and br markers removed.
							line = fillLineBeforeComment(line)
							+ "# "
							+ comments.elementAt(0).replaceAll("\\<\\[\\$sp\\$\\]\\>","").replaceAll("\\<\\[\\$br\\$\\]\\>","");
						}
						bw.write(line);
						bw.newLine();
						if(comments != null && comments.size() > 1)
						{
							for(c = 1; c < comments.size(); c++)
							{
								line = fillLineBeforeComment("") 
								+ "# " 
								+ comments.elementAt(c).replaceAll("\\<\\[\\$sp\\$\\]\\>","").replaceAll("\\<\\[\\$br\\$\\]\\>","");
								bw.write(line);
								bw.newLine();
							}
						}
					}
				}
				bw.newLine();
			}
			bw.flush();
			bw.close();
			System.err.println("Settings saved.");
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Error saving settings.");
			return false;
		}
	}
	
	
	// Pads the line with spaces so that the following comment starts at a fixed column
	private static String fillLineBeforeComment(String line)
	{
		int i;
		if(line.length() >= 65) line += " ";
		// "A=1" (3 chars) gains 63 spaces to reach 66, so "#" lands at index 66; a 70-char line
		// gets one space.
		for(i = line.length(); i <= 65; i ++) line += " ";
		return line;
	}
	
	
	public static Vector<String> getHelpForKey(String key)
	{
		// Help always comes from the default section's tag; returns null if none exists.
		return commentsMap.get("<KEY-HELP:"+DEFAULT_SECTION+":"+key.toUpperCase()+">");
	}

}
