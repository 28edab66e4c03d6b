/*
 * Tests the broker settings through their static API: loading a file with sections, comments and
 * mixed-case names, saving back to the same file, the settings panel's help text for each field,
 * and converting old-style settings through the broker's command line. Each test writes its input
 * into a JUnit temporary directory and uses its own section name.
 */
package de.evmevel.skin.broker.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.broker.BrokerMain;
import de.evmevel.skin.broker.gui.BrokerSettingsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest
{
	/**
	 * JUnit creates a fresh directory for each test method and deletes it afterwards, so files
	 * from one test never reach another.
	 */
	@TempDir
	Path dir;

	@Test
	void sectionsKeysCommentsAndDefaultFallback() throws Exception
	{
		Path file = dir.resolve("parse.settings");
		// The input mixes lower case, a leading space, a trailing comment after the value, a blank
		// line and a full-line comment.
		Files.writeString(file, "# comment\n[scbroker.general]\n console_port = 7000   # trailing comment\n\n[ParseTest]\nBROKER_PORT=6000\n");
		assertTrue(Settings.loadSettings(file.toFile()));
		// Section and key names are expected to match regardless of case, and the trailing comment
		// and blanks must be gone so "7000" parses as an integer.
		assertEquals(7000, Settings.getValueInt("SCBROKER.GENERAL", "CONSOLE_PORT"));
		assertEquals("6000", Settings.getValue("parsetest", "broker_port"));
		assertEquals("10", Settings.getValue("PARSETEST", "MAX_AGENTS")); // from Defaults.template
		// A key with no value is expected to give Integer.MIN_VALUE from getValueInt.
		assertEquals(Integer.MIN_VALUE, Settings.getValueInt("PARSETEST", "CMD"));
		// An unknown section gives null even for a key the defaults carry.
		assertNull(Settings.getValue("NO-SUCH-SECTION", "MAX_AGENTS"));
		assertTrue(Settings.getBrokerSections().contains("PARSETEST"));
		// The general section is expected to be left out of the broker sections.
		assertFalse(Settings.getBrokerSections().contains("SCBROKER.GENERAL"));
	}

	@Test
	void saveKeepsEveryKey() throws Exception
	{
		Path file = dir.resolve("save.settings");
		// The ARGS value holds a space and a pipe, which must survive the round trip unchanged.
		Files.writeString(file, "[SAVETEST]\nBROKER_PORT=6001\nARGS=a b|c\n");
		Settings.loadSettings(file.toFile());
		Settings.setValue("SAVETEST", "MAX_AGENTS", "7");
		// A null file is expected to write back to the file loaded last, which is read again
		// below.
		assertTrue(Settings.saveSettings(null));
		String saved = Files.readString(file);
		for (String key : Settings.getSectionMap(Settings.DEFAULT_SECTION).keySet())
			assertTrue(saved.contains("\n" + key + "="), key);
		// Cutting at the section header limits the following checks to the SAVETEST section; each
		// line must also be followed by a newline.
		String section = saved.substring(saved.indexOf("[SAVETEST]"));
		for (String line : new String[] { "BROKER_PORT=6001", "ARGS=a b|c", "MAX_AGENTS=7" })
			assertTrue(section.contains("\n" + line + "\n"), line);
	}

	@Test
	void settingsPageShowsEveryKeyWithItsHelp()
	{
		HashMap<String, String> section = new HashMap<String, String>();
		section.put("BROKER_PORT", "6002");
		Settings.setSectionMap("PAGETEST", section);
		BrokerSettingsPanel panel = new BrokerSettingsPanel(null);
		panel.showSettings("PAGETEST");
		List<Component> all = new ArrayList<Component>();
		collect(panel, all);
		JTextArea help = (JTextArea) all.stream().filter(c -> c instanceof JTextArea).findFirst().get();
		int fields = 0;
		for (Component c : all)
			for (FocusListener listener : c.getFocusListeners())
				if (listener.getClass().getName().startsWith(BrokerSettingsPanel.class.getName()))
				{
					// Clearing first proves that this field's listener wrote the help text.
					help.setText("");
					listener.focusGained(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
					assertFalse(help.getText().isEmpty());
					fields++;
				}
		// Although the section sets only BROKER_PORT, the page is expected to show 22 fields.
		assertEquals(22, fields);
	}

	@Test
	void oldSettingsAreConverted() throws Exception
	{
		Path old = dir.resolve("old.settings");
		String text = "[oldtest]\ndebug=true\nbrokerPort=6100\nagentProbin=/bin/engine\n#timeout=1\n";
		Files.writeString(old, text);
		BrokerMain.main(new String[] { "-convert-old-settings", old.toString() });
		// The backup must hold the original text unchanged.
		assertEquals(text, Files.readString(dir.resolve("old.settings.bak")));
		// The converted section header is expected in upper case.
		String section = Files.readString(old).substring(Files.readString(old).indexOf("[OLDTEST]"));
		assertTrue(section.contains("\nBROKER_PORT=6100\n"));
		assertTrue(section.contains("\nAGENT_RUNTIME_BIN=/bin/engine\n"));
		// debug is dropped, and the commented-out timeout line must not become CONNECT_TIMEOUT.
		assertFalse(section.contains("DEBUG") || section.contains("CONNECT_TIMEOUT"));
	}

	/**
	 * Depth-first, parent before children, so the panel itself is the first entry.
	 */
	private static void collect(Component c, List<Component> all)
	{
		all.add(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, all);
	}
}
