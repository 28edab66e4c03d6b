/*
 * Swing editor for one named section of the shared Settings store, with one form field per
 * configuration key. The constructor binds every field to its key in a two-way map, and the focus
 * listener, the loader showSettings and the writer settingsChanged all use that map to go between
 * component and key. showSettings must run first: it fills the fields, takes a snapshot of the
 * section for later restore, and picks the keys that count as broker-affecting from the section's
 * TYPE. OK and Cancel first write every edited field back into Settings, then either return
 * control to the AdminPanel or restore the snapshot; Reset reloads the fields from Settings.
 */
package de.evmevel.skin.broker.gui;

import de.evmevel.skin.broker.settings.Settings;
import de.evmevel.util.TwoWayHashMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.SoftBevelBorder;

/**
 * Panel to show the settings for an broker/environment configuration.
 */
public class BrokerSettingsPanel extends JPanel {

	/**
	 * Binds each editable field to its settings key. It is read forward (component to key) when
	 * saving and on focus, and backward (key to component) when loading. Labels, buttons and
	 * panels are not in it, so parent walks that reach them keep climbing.
	 */
	private TwoWayHashMap<Component, String> namesMap = new TwoWayHashMap<Component, String>();

	/**
	 * Upper-case keys whose change ranks as BROKER_SETTINGS_CHANGED rather than
	 * ANY_SETTINGS_CHANGED. The constructor fills it with the non-simple set, and showSettings
	 * rebuilds it from the section's TYPE. Lookups upper-case the key before contains, so entries
	 * must stay upper-case.
	 */
	private Vector<String> brokerAffectKeys = new Vector<String>();

	/**
	 * Receives returnedFromSettings when OK or Cancel finishes.
	 */
	private AdminPanel adminPanel;

	/**
	 * Section shown by the last showSettings call. Every Settings read and write in this panel
	 * uses it, and settingsChanged and resetSettings only guard against it being null.
	 */
	private String currentBrokerName = "";

	/**
	 * Result codes of settingsChanged, ranked so that a broker-affecting change outranks any other
	 * change.
	 */
	public static final int NO_SETTINGS_CHANGED = 1;

	public static final int BROKER_SETTINGS_CHANGED = 2;
	
	public static final int ANY_SETTINGS_CHANGED = 3;

	/**
	 * Copy of the section's map, taken by showSettings before any edits; resetSettings writes it
	 * back. It stays null when the shown section does not exist, and reset then does nothing.
	 */
	private HashMap<String, String> savedSettings = null;

	/**
	 * Builds the widgets, maps each field to its key, seeds the broker-affecting keys and wires
	 * focus handling. showSettings must still be called before the fields hold data.
	 */
	public BrokerSettingsPanel(AdminPanel adminPanel) {
		super();
		this.adminPanel = adminPanel;
		// Must run before the namesMap puts, because the field references are null until
		// initComponents creates them.
		initComponents();

		namesMap.put(brokerLogFile, "BROKER_LOG_FILE");
		namesMap.put(brokerLogLevel, "BROKER_LOG_LEVEL");
		namesMap.put(brokerPort, "BROKER_PORT");
		namesMap.put(timeout, "CONNECT_TIMEOUT");
		namesMap.put(heartBeatInterval, "HEART_BEAT_INTERVAL");
		namesMap.put(heartBeatTimeout, "HEART_BEAT_TIMEOUT");
		namesMap.put(workingDir, "WORKING_DIR");
		namesMap.put(agentProBin, "AGENT_RUNTIME_BIN");
		namesMap.put(startupFile, "STARTUP_FILE");
		namesMap.put(additionalIcfParameters, "ADDITIONAL_ICF_PARAMS");
		namesMap.put(additionalParameters, "ADDITIONAL_PARAMS");
		namesMap.put(agentLogFile, "AGENT_LOG_FILE");
		namesMap.put(agentLogLevel, "AGENT_LOG_LEVEL");
		namesMap.put(agentPortsStart, "AGENT_PORTS_START");
		namesMap.put(agentPortsEnd, "AGENT_PORTS_END");
		namesMap.put(initialAgents, "INITIAL_AGENTS");
		namesMap.put(minFreeAgents, "MIN_FREE_AGENTS");
		namesMap.put(maxAgents, "MAX_AGENTS");
		namesMap.put(agentStartupTimeout, "AGENT_STARTUP_TIMEOUT");
		namesMap.put(agentShutdownTimeout, "AGENT_SHUTDOWN_TIMEOUT");
		namesMap.put(cmd, "CMD");
		namesMap.put(args, "ARGS");

		// Default broker-affecting set for a non-simple section; showSettings replaces it whenever
		// the shown section exists.
		brokerAffectKeys.add("BROKER_LOG_FILE".toUpperCase());
		brokerAffectKeys.add("BROKER_LOG_LEVEL".toUpperCase());
		brokerAffectKeys.add("BROKER_PORT".toUpperCase());
		brokerAffectKeys.add("CONNECT_TIMEOUT".toUpperCase());
		brokerAffectKeys.add("WORKING_DIR".toUpperCase());

		// Snapshot of all mapped fields, so the loop below sizes and listens on exactly the fields
		// that also take part in saving.
		Vector<Component> comps = namesMap.getKeys();
		// Every mapped field gets this fixed 50 by 20 hint as its minimum, maximum and preferred
		// size alike.
		Dimension dim = new Dimension(50, 20);

		// One listener shared by all fields. Gaining focus shows the key's help text, and losing
		// focus recolours the field to show whether its value differs from the stored one.
		FocusListener focusListener = new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				Component c = e.getComponent();
				String keyName = null;
				// Focus arrives at a spinner's inner editor text field, which is not in namesMap,
				// so the loop climbs parents until it reaches a mapped component such as the
				// spinner itself. For a plain text field or combo box, the first iteration already
				// matches.
				while (c != null && keyName == null) {
					keyName = namesMap.getValue(c);
					if (keyName == null) {
						c = c.getParent();
					}
				}

				// Help arrives as a list of fragments joined without separators. The markers
				// <[$sp$]> and <[$br$]> inside them become a space and a line break, so line
				// layout comes from the markers and not from the fragment boundaries.
				Vector<String> help = Settings.getHelpForKey(keyName);
				String helpText = "";
				for (int j = 0; j < help.size(); j++) {
					helpText = helpText + help.elementAt(j);
				}
				helpText = helpText.replaceAll("\\<\\[\\$sp\\$\\]\\>", " ").replaceAll("\\<\\[\\$br\\$\\]\\>", "\n");
				helpArea.setText(helpText);
			}

			@Override
			public void focusLost(FocusEvent e) {
				Component c = e.getComponent();
				String keyName = null;

				// Same climb as in focusGained, so c ends at the mapped field (the spinner, not
				// its editor), which is what checkForDefaultValue looks up in namesMap.
				while (c != null && keyName == null) {
					keyName = namesMap.getValue(c);
					if (keyName == null) {
						c = c.getParent();
					}
				}

				// Recolours the field as soon as focus leaves it; the stored settings are not
				// written here, and the boolean result is ignored.
				checkForDefaultValue(c);
			}
		};

		for (int i = 0; i < comps.size(); i++) {
			Component component = comps.elementAt(i);

			component.setMinimumSize(dim);
			component.setMaximumSize(dim);
			component.setPreferredSize(dim);

			// Spinners get the text field's font, a floor of 0 and a plain number editor. The
			// focus listener is attached after setEditor, because the new editor's text field is
			// the part that takes keyboard focus; a listener added earlier would sit on the
			// replaced editor.
			if (component instanceof JSpinner) {
				JSpinner spinner = (JSpinner) component;
				component.setFont(brokerLogFile.getFont());
				SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();

				// Only a lower bound is set, so negative numbers are refused by the model; no
				// maximum is set here.
				model.setMinimum(new Integer(0));

				// Nine # digits format the number without grouping separators, so 8080 shows as
				// 8080 rather than 8,080.
				spinner.setEditor(new JSpinner.NumberEditor(spinner, "#########"));
				((JSpinner.DefaultEditor) ((JSpinner) component).getEditor()).getTextField().addFocusListener(focusListener);
			} else {
				component.addFocusListener(focusListener);
			}
		}
	}

	/**
	 * Compares one field's current value with the stored value for its key and colours the field.
	 * Light grey means unchanged and equal to the key's default, black means unchanged but
	 * non-default, and blue means edited. Returns true only for an edited field.
	 */
	private boolean checkForDefaultValue(Component keyComp) {
		String keyName = namesMap.getValue(keyComp);
		String value = null;
		if (keyComp instanceof JTextField) {
			value = ((JTextField) keyComp).getText();
		} else if (keyComp instanceof JComboBox) {
			// Concatenating with "" turns a null selection into the text null rather than a null
			// reference.
			value = ((JComboBox) keyComp).getSelectedItem() + "";
		} else if (keyComp instanceof JSpinner) {
			// The spinner value is read before keyComp is swapped for the editor text field. The
			// value comes from the spinner model, while the colour must go on the text field where
			// the number is drawn.
			value = ((JSpinner) keyComp).getValue() + "";
			keyComp = ((JSpinner.DefaultEditor) ((JSpinner) keyComp).getEditor()).getTextField();
		}

		boolean defaultValue = Settings.isDefaultValue(keyName, value);
		// equals is called on the stored value, so a key with no stored value for this section
		// throws NullPointerException here; the field value may be anything.
		if (Settings.getValue(currentBrokerName, keyName).equals(value)) {
			if (defaultValue) {
				keyComp.setForeground(Color.LIGHT_GRAY);
			} else {
				keyComp.setForeground(Color.BLACK);
			}
			return false;
		} else {
			keyComp.setForeground(Color.BLUE);
			return true;
		}
	}

	/**
	 * Besides reporting, this saves: every field whose value differs from the stored one is
	 * written into Settings under the current section, and the highest-ranking change kind seen is
	 * returned. Example: edits to AGENT_LOG_LEVEL then BROKER_PORT move the result from NO to ANY
	 * to BROKER. In the opposite order BROKER is reached first, and the else-if stops ANY from
	 * overwriting it. Callers undo these writes with resetSettings.
	 */
	private int settingsChanged() {
		if (currentBrokerName == null) {
			return NO_SETTINGS_CHANGED;
		}

		Vector<Component> components = namesMap.getKeys();

		// Starts at the lowest code and only ever rises.
		int changeState = NO_SETTINGS_CHANGED;

		for (int i = 0; i < components.size(); i++) {
			Component keyComp = components.elementAt(i);
			String keyName = namesMap.getValue(keyComp);
			String value = null;
			if (keyComp instanceof JTextField) {
				value = ((JTextField) keyComp).getText();
			} else if (keyComp instanceof JComboBox) {
				value = ((JComboBox) keyComp).getSelectedItem() + "";
			} else if (keyComp instanceof JSpinner) {
				value = ((JSpinner) keyComp).getValue() + "";
				keyComp = ((JSpinner.DefaultEditor) ((JSpinner) keyComp).getEditor()).getTextField();
			}

			// Same precondition as in checkForDefaultValue: the stored value for each key is the
			// receiver of equals.
			if (!Settings.getValue(currentBrokerName, keyName).equals(value)) {
				Settings.setValue(currentBrokerName, keyName, value);
				// Membership depends on the list built by the last showSettings, so the same edit
				// can rank differently. For example, CMD counts as broker-affecting only for a
				// simple service.
				if (brokerAffectKeys.contains(keyName.toUpperCase())) {
					changeState = BROKER_SETTINGS_CHANGED;
				} else if (changeState != BROKER_SETTINGS_CHANGED) {
					changeState = ANY_SETTINGS_CHANGED;
				}
			}
		}
		return changeState;
	}

	/**
	 * Loads a section into the form. If the section exists, it clears and retakes the snapshot and
	 * rebuilds the broker-affecting keys and field visibility from TYPE. It then fills and colours
	 * every mapped field from Settings. For a missing section, the previous key list and
	 * visibility stay as they were and savedSettings stays null.
	 */
	public void showSettings(String brokerName) {
		currentBrokerName = brokerName;
		savedSettings = null;

		headerLabel.setText(brokerName + " (Configuration)");

		Vector<String> keyNames = namesMap.getValues();

		String value = null;
		if (Settings.containsSection(brokerName)) {			
			// HashMap.clone gives a separate map, so later setValue calls on the live section
			// leave this copy as it was; that lets resetSettings restore the state from before the
			// edits.
			savedSettings = (HashMap<String, String>) Settings.getSectionMap(brokerName).clone();

			String type = Settings.getValue(brokerName, "TYPE");
			// A TYPE of SIMPLE-SERVICE (compared ignoring case) shows only the log, working
			// directory, CMD and ARGS fields. Any other or absent TYPE shows the full broker and
			// agent field set.
			boolean simple = type != null && type.equalsIgnoreCase("SIMPLE-SERVICE");

			// Rebuilt for each section, because the simple variant counts CMD and ARGS as
			// broker-affecting in place of BROKER_PORT and CONNECT_TIMEOUT.
			brokerAffectKeys.clear();

			if (simple) {
				brokerAffectKeys.add("BROKER_LOG_FILE".toUpperCase());
				brokerAffectKeys.add("BROKER_LOG_LEVEL".toUpperCase());
				brokerAffectKeys.add("CMD".toUpperCase());
				brokerAffectKeys.add("ARGS".toUpperCase());
				brokerAffectKeys.add("WORKING_DIR".toUpperCase());
			} else {
				brokerAffectKeys.add("BROKER_LOG_FILE".toUpperCase());
				brokerAffectKeys.add("BROKER_LOG_LEVEL".toUpperCase());
				brokerAffectKeys.add("BROKER_PORT".toUpperCase());
				brokerAffectKeys.add("CONNECT_TIMEOUT".toUpperCase());
				brokerAffectKeys.add("WORKING_DIR".toUpperCase());
			}

			brokerLogFile.setVisible(true);
			brokerLogFileLabel.setVisible(true);
			brokerLogLevel.setVisible(true);
			brokerLogLevelLabel.setVisible(true);
			workingDir.setVisible(true);
			workingDirLabel.setVisible(true);

			// Hidden fields stay in namesMap, so they are still filled below and still compared
			// and written by settingsChanged.
			brokerPort.setVisible(!simple);
			brokerPortLabel.setVisible(!simple);
			timeout.setVisible(!simple);
			timeoutLabel.setVisible(!simple);
			heartBeatInterval.setVisible(!simple);
			heartBeatIntervalLabel.setVisible(!simple);
			heartBeatTimeout.setVisible(!simple);
			heartBeatTimeoutLabel.setVisible(!simple);
			agentProBin.setVisible(!simple);
			agentProBinLabel.setVisible(!simple);
			startupFile.setVisible(!simple);
			startupFileLabel.setVisible(!simple);
			additionalIcfParameters.setVisible(!simple);
			additionalIcfParametersLabel.setVisible(!simple);
			additionalParameters.setVisible(!simple);
			additionalParametersLabel.setVisible(!simple);
			agentLogFile.setVisible(!simple);
			agentLogFileLabel.setVisible(!simple);
			agentLogLevel.setVisible(!simple);
			agentLogLevelLabel.setVisible(!simple);
			agentPortsStart.setVisible(!simple);
			agentPortsStartLabel.setVisible(!simple);
			agentPortsEnd.setVisible(!simple);
			agentPortsEndLabel.setVisible(!simple);
			initialAgents.setVisible(!simple);
			initialAgentsLabel.setVisible(!simple);
			minFreeAgents.setVisible(!simple);
			minFreeAgentsLabel.setVisible(!simple);
			maxAgents.setVisible(!simple);
			maxAgentsLabel.setVisible(!simple);
			agentStartupTimeout.setVisible(!simple);
			agentStartupTimeoutLabel.setVisible(!simple);
			agentShutdownTimeout.setVisible(!simple);
			agentShutdownTimeoutLabel.setVisible(!simple);			
			// CMD and ARGS are the inverse of the agent fields: they are shown only for a simple
			// service.
			cmd.setVisible(simple);
			cmdLabel.setVisible(simple);
			args.setVisible(simple);
			argsLabel.setVisible(simple);
		}
		// Runs for every mapped key, whether or not the section exists.
		for (int i = 0; i < keyNames.size(); i++) {
			String keyName = keyNames.elementAt(i);

			Component keyComp = namesMap.getKey(keyName);
			// Keys are upper-cased before lookup. Every key put into namesMap is already
			// upper-case, so this only matters for a mixed-case key.
			keyName = keyName.toUpperCase();

			value = Settings.getValue(brokerName, keyName);
			boolean defaultValue = Settings.isDefaultValue(keyName, value);

			// Same colour rule that checkForDefaultValue uses for an unchanged field: grey for the
			// key's default, black otherwise. Freshly loaded fields are never blue.
			if (defaultValue) {
				keyComp.setForeground(Color.LIGHT_GRAY);
			} else {
				keyComp.setForeground(Color.BLACK);
			}

			// A text field takes the value as is. A non-editable combo box keeps its previous
			// selection if the value is not one of its items.
			if (keyComp instanceof JTextField) {
				((JTextField) keyComp).setText(value);
			} else if (keyComp instanceof JComboBox) {
				((JComboBox) keyComp).setSelectedItem(value);
			} else if (keyComp instanceof JSpinner) {
				// A missing value shows as 0. A present value is parsed as an int, and
				// Integer.parseInt throws NumberFormatException for text that is not a whole
				// number.
				if (value != null) {
					((JSpinner) keyComp).setValue(new Integer(Integer.parseInt(value)));
				} else {
					((JSpinner) keyComp).setValue(0);
				}
				// The spinner's own foreground, set above, does not colour the number text, so the
				// editor's text field is coloured as well.
				if (defaultValue) {
					((JSpinner.DefaultEditor) ((JSpinner) keyComp).getEditor()).getTextField().setForeground(Color.LIGHT_GRAY);
				} else {
					((JSpinner.DefaultEditor) ((JSpinner) keyComp).getEditor()).getTextField().setForeground(Color.BLACK);
				}
			}
		}
		// When focus is granted, focusGained fires for BROKER_LOG_FILE and fills the help area
		// with its text.
		brokerLogFile.requestFocus();
	}

	/**
	 * Restores the section to the snapshot taken by showSettings, undoing every write made by
	 * settingsChanged since then. Fields keep their on-screen values; only the stored section
	 * changes.
	 */
	private void resetSettings() {
		if (currentBrokerName == null) {
			return;
		}

		if (savedSettings != null) {
			Settings.setSectionMap(currentBrokerName, savedSettings);
		}
	}

	/**
	 * Creates every widget and lays them out: a header at the top, a scrolling form in the centre,
	 * and the OK, Reset and Cancel buttons at the bottom. In the form, labels sit in column 0 and
	 * fields in column 1, one key per row from 0 to 21, with CMD and ARGS in the last two rows and
	 * the help panel spanning all of them.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		jPanel2 = new JPanel();
		okButton = new JButton();
		resetButton = new JButton();
		cancelButton = new JButton();
		jPanel4 = new JPanel();
		scroller = new JScrollPane();
		jPanel1 = new JPanel();
		brokerLogFileLabel = new JLabel();
		brokerLogLevelLabel = new JLabel();
		brokerPortLabel = new JLabel();
		timeoutLabel = new JLabel();
		heartBeatIntervalLabel = new JLabel();
		heartBeatTimeoutLabel = new JLabel();
		workingDirLabel = new JLabel();
		agentProBinLabel = new JLabel();
		startupFileLabel = new JLabel();
		additionalIcfParametersLabel = new JLabel();
		additionalParametersLabel = new JLabel();
		agentLogFileLabel = new JLabel();
		agentLogLevelLabel = new JLabel();
		agentPortsStartLabel = new JLabel();
		agentPortsEndLabel = new JLabel();
		initialAgentsLabel = new JLabel();
		minFreeAgentsLabel = new JLabel();
		maxAgentsLabel = new JLabel();
		agentStartupTimeoutLabel = new JLabel();
		agentShutdownTimeoutLabel = new JLabel();
		brokerLogFile = new JTextField();
		brokerLogLevel = new JComboBox();
		brokerPort = new JSpinner();
		timeout = new JSpinner();
		heartBeatInterval = new JSpinner();
		heartBeatTimeout = new JSpinner();
		workingDir = new JTextField();
		agentProBin = new JTextField();
		startupFile = new JTextField();
		additionalIcfParameters = new JTextField();
		additionalParameters = new JTextField();
		agentLogFile = new JTextField();
		agentLogLevel = new JComboBox();
		agentPortsStart = new JSpinner();
		agentPortsEnd = new JSpinner();
		initialAgents = new JSpinner();
		minFreeAgents = new JSpinner();
		maxAgents = new JSpinner();
		agentStartupTimeout = new JSpinner();
		agentShutdownTimeout = new JSpinner();
		jPanel3 = new JPanel();
		jScrollPane1 = new JScrollPane();
		helpArea = new JTextArea();
		cmdLabel = new JLabel();
		argsLabel = new JLabel();
		cmd = new JTextField();
		args = new JTextField();
		headerLabel = new JLabel();

		setLayout(new BorderLayout());

		jPanel2.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		jPanel2.setLayout(new GridBagLayout());

		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		// Only OK has weightx 1.0 and an east anchor, so it takes all the spare width and pushes
		// the three buttons to the right edge.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 5);
		jPanel2.add(okButton, gridBagConstraints1);

		resetButton.setText("Reset");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resetButtonActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.insets = new Insets(5, 0, 5, 5);
		jPanel2.add(resetButton, gridBagConstraints1);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.insets = new Insets(5, 0, 5, 5);
		jPanel2.add(cancelButton, gridBagConstraints1);

		add(jPanel2, BorderLayout.SOUTH);

		jPanel4.setLayout(new BorderLayout());

		jPanel1.setLayout(new GridBagLayout());

		brokerLogFileLabel.setText("BROKER_LOG_FILE:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(5, 15, 0, 5);
		jPanel1.add(brokerLogFileLabel, gridBagConstraints1);

		brokerLogLevelLabel.setText("BROKER_LOG_LEVEL:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(brokerLogLevelLabel, gridBagConstraints1);

		brokerPortLabel.setText("BROKER_PORT:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(brokerPortLabel, gridBagConstraints1);

		timeoutLabel.setText("CONNECT_TIMEOUT:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(timeoutLabel, gridBagConstraints1);

		heartBeatIntervalLabel.setText("HEART_BEAT_INTERVAL:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(heartBeatIntervalLabel, gridBagConstraints1);

		heartBeatTimeoutLabel.setText("HEART_BEAT_TIMEOUT:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(heartBeatTimeoutLabel, gridBagConstraints1);

		workingDirLabel.setText("WORKING_DIR:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(workingDirLabel, gridBagConstraints1);

		agentProBinLabel.setText("AGENT_RUNTIME_BIN:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(agentProBinLabel, gridBagConstraints1);

		startupFileLabel.setText("STARTUP_FILE:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 8;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(startupFileLabel, gridBagConstraints1);

		additionalIcfParametersLabel.setText("ADDITIONAL_ICF_PARAMS:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 9;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(additionalIcfParametersLabel, gridBagConstraints1);

		additionalParametersLabel.setText("ADDITIONAL_PARAMS:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 10;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(additionalParametersLabel, gridBagConstraints1);

		agentLogFileLabel.setText("AGENT_LOG_FILE:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 11;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(agentLogFileLabel, gridBagConstraints1);

		agentLogLevelLabel.setText("AGENT_LOG_LEVEL:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 12;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(agentLogLevelLabel, gridBagConstraints1);

		agentPortsStartLabel.setText("AGENT_PORTS_START:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 13;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(agentPortsStartLabel, gridBagConstraints1);

		agentPortsEndLabel.setText("AGENT_PORTS_END:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 14;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(agentPortsEndLabel, gridBagConstraints1);

		initialAgentsLabel.setText("INITIAL_AGENTS:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 15;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(initialAgentsLabel, gridBagConstraints1);

		minFreeAgentsLabel.setText("MIN_FREE_AGENTS:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 16;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(minFreeAgentsLabel, gridBagConstraints1);

		maxAgentsLabel.setText("MAX_AGENTS:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 17;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(maxAgentsLabel, gridBagConstraints1);

		agentStartupTimeoutLabel.setText("AGENT_STARTUP_TIMEOUT:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 18;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(agentStartupTimeoutLabel, gridBagConstraints1);

		agentShutdownTimeoutLabel.setText("AGENT_SHUTDOWN_TIMEOUT:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 19;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 5, 5);
		jPanel1.add(agentShutdownTimeoutLabel, gridBagConstraints1);

		// Cleared here, but the constructor later sets a fixed minimum on every mapped field, this
		// one included.
		brokerLogFile.setMinimumSize(null);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		// weightx 1.0 on the first field gives column 1 the form's spare width.
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(6, 0, 1, 0);
		jPanel1.add(brokerLogFile, gridBagConstraints1);

		// Fixed choices; a stored BROKER_LOG_LEVEL outside this list cannot be selected by
		// showSettings.
		brokerLogLevel.setModel(new DefaultComboBoxModel(new String[]{"ERROR", "MESSAGE", "DEBUG", "ULTRA-DEBUG"}));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(brokerLogLevel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(brokerPort, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(timeout, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(heartBeatInterval, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(heartBeatTimeout, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(workingDir, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(agentProBin, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 8;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(startupFile, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 9;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(additionalIcfParameters, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 10;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(additionalParameters, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 11;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(agentLogFile, gridBagConstraints1);

		// Fixed choices for AGENT_LOG_LEVEL, with the same limit on stored values as the broker
		// level.
		agentLogLevel.setModel(new DefaultComboBoxModel(new String[]{"SYSINFO", "ERROR", "WARNING", "INFO", "DEBUG"}));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 12;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(agentLogLevel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 13;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(agentPortsStart, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 14;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(agentPortsEnd, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 15;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(initialAgents, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 16;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(minFreeAgents, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 17;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(maxAgents, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 18;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(agentStartupTimeout, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 19;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 6, 0);
		jPanel1.add(agentShutdownTimeout, gridBagConstraints1);

		// The help panel keeps a 180 pixel wide size hint, so the help column does not collapse.
		jPanel3.setMinimumSize(new Dimension(180, 439));
		jPanel3.setPreferredSize(new Dimension(180, 439));
		jPanel3.setLayout(new BorderLayout());

		// Read-only, word-wrapped text area in the panel background colour; focusGained writes
		// each key's help here.
		helpArea.setBackground(UIManager.getDefaults().getColor("Panel.background"));
		helpArea.setColumns(20);
		helpArea.setEditable(false);
		helpArea.setFont(new Font("Arial", 0, 11));
		helpArea.setLineWrap(true);
		helpArea.setRows(5);
		helpArea.setWrapStyleWord(true);
		helpArea.setMaximumSize(null);
		helpArea.setPreferredSize(null);
		jScrollPane1.setViewportView(helpArea);

		jPanel3.add(jScrollPane1, BorderLayout.CENTER);

		gridBagConstraints1 = new GridBagConstraints();
		// Spans 22 rows, covering the label and field grid from row 0 to 21, and fills both ways
		// so the help stretches alongside every row.
		gridBagConstraints1.gridheight = 22;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(6, 10, 6, 15);
		jPanel1.add(jPanel3, gridBagConstraints1);

		cmdLabel.setText("CMD:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 20;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 5);
		jPanel1.add(cmdLabel, gridBagConstraints1);

		argsLabel.setText("ARGS:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 21;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints1.insets = new Insets(4, 15, 9, 5);
		jPanel1.add(argsLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 20;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(1, 0, 1, 0);
		jPanel1.add(cmd, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 21;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints1.insets = new Insets(1, 0, 6, 0);
		jPanel1.add(args, gridBagConstraints1);

		scroller.setViewportView(jPanel1);

		jPanel4.add(scroller, BorderLayout.CENTER);

		add(jPanel4, BorderLayout.CENTER);

		// Placeholder header text; showSettings replaces it with the section name.
		headerLabel.setFont(new Font("Tahoma", 1, 11));
		headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headerLabel.setText("Broker-Settings");
		headerLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		add(headerLabel, BorderLayout.NORTH);

	}//GEN-END:initComponents

	/**
	 * settingsChanged writes the edits into Settings before the question is asked, and
	 * resetSettings restores the snapshot on both branches, so Settings ends unchanged whatever
	 * the answer. Only a confirmed or edit-free cancel returns to the AdminPanel. Answering no
	 * leaves the panel open with the edited fields still shown.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed

		boolean goon = true;

		int changeState = settingsChanged();

		// The confirmation only appears when settingsChanged found at least one edit.
		if (changeState != NO_SETTINGS_CHANGED) {
			goon = JOptionPane.showConfirmDialog(this, "Really cancel and discard changes?", "Cancel?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
		}

		if (goon) {
			resetSettings();
			adminPanel.returnedFromSettings(false, false);
		} else {
			resetSettings();
		}
	}//GEN-LAST:event_cancelButtonActionPerformed

	/**
	 * Edits are written by settingsChanged first. With no edits, it returns (false, false). With
	 * edits and a yes, a broker-affecting change returns (true, second answer), where a simple
	 * service skips the second question and passes true; any other change returns (true, false). A
	 * no restores the snapshot and stays on the panel.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed

		boolean goon = true;

		int changeState = settingsChanged();

		if (changeState != NO_SETTINGS_CHANGED) {
			goon = JOptionPane.showConfirmDialog(this, "Do you really want to apply the changed settings?", "Settings changed", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;

			if (goon && changeState == BROKER_SETTINGS_CHANGED) {
				String type = Settings.getValue(currentBrokerName, "TYPE");
				if (type != null && type.equalsIgnoreCase("SIMPLE-SERVICE")) {
					goon = true;
				} else {
					goon = JOptionPane.showConfirmDialog(this,
							"The changes you made also affect the broker, not only the agent-manager.\n" + "Do you want to reinitialize the broker?", "Reinitialize broker?",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
				}
				// Reached whether or not the reinitialize question got a yes, so the changed
				// settings are kept in both cases; only the second flag differs.
				adminPanel.returnedFromSettings(true, goon);
			} else if (goon) {
				adminPanel.returnedFromSettings(true, false);
			} else {
				resetSettings();
			}

		} else {
			adminPanel.returnedFromSettings(false, false);
		}
	}//GEN-LAST:event_okButtonActionPerformed

	/**
	 * Discards on-screen edits by reloading the fields from Settings, which field editing alone
	 * never writes to. It also retakes the snapshot and rebuilds the broker-affecting keys.
	 */
	private void resetButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_resetButtonActionPerformed
		showSettings(currentBrokerName);
	}//GEN-LAST:event_resetButtonActionPerformed
	/**
	 * Widget fields created by initComponents; the ones that hold values are the keys of namesMap,
	 * and the labels are toggled alongside them by showSettings.
	 */
	private JTextField additionalIcfParameters;
	private JLabel additionalIcfParametersLabel;
	private JTextField additionalParameters;
	private JLabel additionalParametersLabel;
	private JTextField agentLogFile;
	private JLabel agentLogFileLabel;
	private JComboBox agentLogLevel;
	private JLabel agentLogLevelLabel;
	private JSpinner agentPortsEnd;
	private JLabel agentPortsEndLabel;
	private JSpinner agentPortsStart;
	private JLabel agentPortsStartLabel;
	private JTextField agentProBin;
	private JLabel agentProBinLabel;
	private JSpinner agentShutdownTimeout;
	private JLabel agentShutdownTimeoutLabel;
	private JSpinner agentStartupTimeout;
	private JLabel agentStartupTimeoutLabel;
	private JTextField args;
	private JLabel argsLabel;
	private JTextField brokerLogFile;
	private JLabel brokerLogFileLabel;
	private JComboBox brokerLogLevel;
	private JLabel brokerLogLevelLabel;
	private JSpinner brokerPort;
	private JLabel brokerPortLabel;
	private JButton cancelButton;
	private JTextField cmd;
	private JLabel cmdLabel;
	private JLabel headerLabel;
	private JSpinner heartBeatInterval;
	private JLabel heartBeatIntervalLabel;
	private JSpinner heartBeatTimeout;
	private JLabel heartBeatTimeoutLabel;
	private JTextArea helpArea;
	private JSpinner initialAgents;
	private JLabel initialAgentsLabel;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JScrollPane jScrollPane1;
	private JSpinner maxAgents;
	private JLabel maxAgentsLabel;
	private JSpinner minFreeAgents;
	private JLabel minFreeAgentsLabel;
	private JButton okButton;
	private JButton resetButton;
	private JScrollPane scroller;
	private JTextField startupFile;
	private JLabel startupFileLabel;
	private JSpinner timeout;
	private JLabel timeoutLabel;
	private JTextField workingDir;
	private JLabel workingDirLabel;
	// End of variables declaration//GEN-END:variables

}
