/*
 * Swing panel that connects to a broker console over a socket and lets the user watch and control
 * brokers. initPanel opens a RemoteConsole and starts StatsRefresher, which keeps asking for stats
 * while the connected flag is set. The console answers through the RemoteConsoleParent callbacks,
 * which move onto the Swing event thread with invokeLater and update the shared currentStats, the
 * broker list and the overview rows. The selection in the broker list picks one of three cards on
 * the right: the overview, the selected broker's details, or the settings editor, and the list is
 * disabled while the editor is open. Buttons on the details card send start, stop and agent
 * requests for the selected broker's name.
 */
package de.evmevel.skin.broker.gui;

import de.evmevel.skin.broker.BrokerStats;
import de.evmevel.skin.broker.console.RemoteConsole;
import de.evmevel.skin.broker.console.RemoteConsoleParent;
import de.evmevel.skin.broker.settings.Settings;
import de.evmevel.util.Helper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.Socket;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * to manage the SCBrokers<br>
 *
 */
public class AdminPanel extends JPanel implements RemoteConsoleParent
{
	/**
	 * Set only while the connection-rejected dialog is open, so that disconnected waits for the
	 * user to close it before showing its own exit dialog.
	 */
	private boolean rejected = false;
	
	/**
	 * Created once by initPanel; every button handler and StatsRefresher send their requests
	 * through it, so none of them may run before initPanel succeeds.
	 */
	private RemoteConsole console;
	/**
	 * Read by StatsRefresher on each pass; clearing it in disconnected ends the polling loop.
	 */
	private boolean connected = false;
	/**
	 * Guards initPanel so the socket and the refresher thread are created at most once.
	 */
	private boolean initialized = false;
	
	/**
	 * Holds the OVERVIEW entry plus one name per broker; newStatsReceived adds names that appear
	 * in a batch and removes names that no longer have stats.
	 */
	private DefaultListModel brokerListModel = new DefaultListModel();
	/**
	 * Latest stats batch, replaced as a whole on each update. It is null until the first batch,
	 * and newStatsReceived uses that null to reset the list model once.
	 */
	private Vector<BrokerStats> currentStats = null;
	
	/**
	 * One overview row per broker name, created the first time a name appears in refreshOverview.
	 * The map's size also gives addOVPanel the grid row for a new panel.
	 */
	private HashMap<String,BrokerStatsOVPanel> ovPanels = new HashMap<String,BrokerStatsOVPanel>();
	
	/**
	 * The three agent list models are filled by setListData from the selected broker's stats and
	 * cleared whenever the selection changes.
	 */
	private DefaultListModel startingListModel = new DefaultListModel();
	private DefaultListModel freeListModel = new DefaultListModel();
	private DefaultListModel activeListModel = new DefaultListModel();
	
	//################## Colors ##################
	public static final Color STOPPED_COLOR = new Color(255, 0, 0);
	/**
	 * The colors are used as the background of stateLabel in setState.
	 */
	public static final Color RUNNING_COLOR = new Color(0, 255, 0);
	public static final Color UNKNOWN_COLOR = Color.LIGHT_GRAY;
	public static final Color BUSY_COLOR = new Color(255, 255, 0);
	/**
	 * The renderer uses these foregrounds so the whole broker list looks gray while it is disabled
	 * during settings editing.
	 */
	private Color listEnabledColor = Color.BLACK;
	private Color listDisabledColor = Color.GRAY;
	//############################################	
	
	//################## Fonts ###################
	private Font selectedFont = new Font("Arial", Font.BOLD, 12);
	private Font deselectedFont = new Font("Arial", Font.PLAIN, 12);
	//############################################
	
	private Border brokerListLabelBorder = BorderFactory.createEmptyBorder(1,0,1,1);
	
	/**
	 * The traffic-light icons are chosen by the renderer from a broker's state; overviewIcon marks
	 * the OVERVIEW entry.
	 */
	private ImageIcon redIcon;
	private ImageIcon yellowIcon;
	private ImageIcon greenIcon;
	private ImageIcon unknownIcon;
	private ImageIcon overviewIcon;
	
	/**
	 * Editor shown on the "config" card. It is built with this panel so it can call
	 * returnedFromSettings when the user leaves it.
	 */
	private BrokerSettingsPanel settingsPanel;
	/**
	 * Taken from rightPanel after initComponents; switches between the "overview", "details" and
	 * "config" cards.
	 */
	private CardLayout cardLayout;
	
	/**
	 * Choices offered by the start-agents dialog; the dialog returns one of these Integer objects,
	 * or null on cancel.
	 */
	private static final Integer[] numbers = new Integer[]
	{
		1,2,3,4,5,6,7,8,9,10
	};
	
	/**
	 * List entry and card key for the overview. getBrokerStatForName treats it as a broker that
	 * always exists, so it is never pruned from the list.
	 */
	private static final String OVERVIEW = "OVERVIEW";
	/**
	 * Synthetic state given only to the OVERVIEW entry's stats, so the renderer's switch picks
	 * overviewIcon; it only has to differ from the real broker states.
	 */
	private static final int OVERVIEW_STATE = 123456789;
	
	/**
	 * Target of setVisible once the first settings reply arrives in settingsReceived.
	 */
	private BrokerFrame brokerFrame;
	
	/** 
	 * creates new AdminPanel<br>
	 * @param brokerFrame parent frame
	 */
	public AdminPanel(BrokerFrame brokerFrame)
	{
		// The images are loaded relative to this class's package, so they must sit beside
		// AdminPanel on the class path.
		this.brokerFrame = brokerFrame;
		
		//get needed image resources
		redIcon = new ImageIcon(AdminPanel.class.getResource("trafficlamp_red.png"));					
		yellowIcon = new ImageIcon(AdminPanel.class.getResource("trafficlamp_yellow.png"));					
		greenIcon = new ImageIcon(AdminPanel.class.getResource("trafficlamp_green.png"));		 
		unknownIcon = new ImageIcon(AdminPanel.class.getResource("trafficlamp.png"));
		overviewIcon = new ImageIcon(AdminPanel.class.getResource("overview.png"));
		
		// initComponents creates rightPanel with its CardLayout, so the cast below and the
		// settings panel setup must come after it.
		initComponents();

		cardLayout = (CardLayout)rightPanel.getLayout();
		
		settingsPanel = new BrokerSettingsPanel(this);
		configPanel.add(settingsPanel,BorderLayout.CENTER);
		
		// Before any stats arrive the list holds only OVERVIEW. The renderer can resolve that
		// entry without currentStats, which is still null at this point.
		brokerList.setModel(brokerListModel);
		brokerListModel.insertElementAt(OVERVIEW,0);
		
		// A new label is built for every cell. The state icon comes from the broker's stats looked
		// up by the cell text, so a name with no stats is drawn as plain text without icon or
		// border.
		brokerList.setCellRenderer(new ListCellRenderer()
		{
			/** get the list render component
			 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
			 */
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
			{
				// Returning null here is a choice of this renderer; JList does not pass null
				// values for the entries this panel stores.
				if(value == null)
				{
					return null;
				}
				JLabel label = new JLabel();
				label.setText(value.toString());
				// For OVERVIEW this yields a synthetic stats object with OVERVIEW_STATE. Any other
				// name needs currentStats to be set, which holds once a stats batch has replaced
				// the initial list.
				BrokerStats stats = getBrokerStatForName(value.toString());
				if(stats == null)
				{
					return label;
				}
				label.setHorizontalTextPosition(SwingConstants.RIGHT);				
				label.setBorder(brokerListLabelBorder);
				
				// 0 = starting, 1 = running, 2 = stopped, 3 = stopping
				switch(stats.state)
				{
				case BrokerStats.STATE_RUNNING : label.setIcon(greenIcon); break;
				case BrokerStats.STATE_STOPPED : label.setIcon(redIcon); break;
				case BrokerStats.STATE_STARTING : label.setIcon(yellowIcon); break;
				case BrokerStats.STATE_STOPPING : label.setIcon(yellowIcon); break;
				// Starting and stopping share the yellow icon; any state not listed, including the
				// case where the broker console sends an unexpected value, falls back to
				// unknownIcon.
				case OVERVIEW_STATE: label.setIcon(overviewIcon); break;
				default: label.setIcon(unknownIcon);
				}

				if(isSelected)
				{
					label.setFont(selectedFont);
					// Opaque only when selected, so the label paints its background just for the
					// selected row.
					label.setOpaque(true);					
				}
				else
				{
					label.setFont(deselectedFont);					
					label.setOpaque(false);
				}				
				// The list is disabled only while the settings card is shown, see showSettings and
				// returnedFromSettings.
				if(list.isEnabled())
				{
					label.setForeground(listEnabledColor);
				}
				else
				{
					label.setForeground(listDisabledColor);
				}
				return label;
			}
		});

		// The agent lists share their models with brokerListValueChanged and setListData, which
		// refill them in place.
		startingListModel.clear();
		startingList.setModel(startingListModel);
		
		freeListModel.clear();
		freeList.setModel(freeListModel);
		
		activeListModel.clear();
		activeList.setModel(activeListModel);		
	}
	
	/** 
	 * get BrokerStats for name<br>
	 * @param name name of the broker
	 * @return broker if found, else <code>null</code>
	 */
	public BrokerStats getBrokerStatForName(String name)
	{
		boolean found = false;
		BrokerStats stats = null;
		
		if(name.equals(OVERVIEW) == false)
		{
			for(int j=0;j<currentStats.size();j++)
			{
				stats = currentStats.elementAt(j);
				if(stats.name.equalsIgnoreCase(name))
				{
					found = true;
					break;
				}				
			}
		}
		else //overview panel
		{
			stats = new BrokerStats();
			stats.name = OVERVIEW;
			stats.state = OVERVIEW_STATE;
			found = true;
		}
		if(found)
		{
			return stats;
		}		
		else
		{
			return null;
		}
	}

	/** 
	 * init the panel<br>
	 * @param host broker-console-host to connect to
	 * @param port broker-console-port to connect to
	 * @param user user name
	 * @param pass password
	 */
	public void initPanel(String host,int port,String user,String pass)
	{
		if(initialized == false)
		{
			try
			{
				Socket s = new Socket(host,port);
				console = new RemoteConsole(s,this,user,pass);
				console.requestBrokerSettings("SCBROKER.DEFAULT");
				
				initialized = true;
				// connected must be true before StatsRefresher starts, or its loop would exit at
				// once.
				connected = true;
				new StatsRefresher(); 							
				BrokerFrame.setTitlePostfix("(connected to "+host+":"+port+")");				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(this,"Unable to connect to Broker-Console at "+host+":"+port+"\nExiting...","Error",JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
	}

	/** 
	 * get the current broker name<br>
	 * @return name
	 */
	private String getCurrentBrokerName()
	{
		return brokerList.getSelectedValue().toString();
	}
	
	/** 
	 * init the GUI-objects<br>
	 */
	private void initComponents() 
	{
		jSplitPane1 = new JSplitPane();
		leftPanel = new JPanel();
		jLabel1 = new JLabel();
		jScrollPane1 = new JScrollPane();
		brokerList = new JList();
		rightPanel = new JPanel();
		overviewPanel = new JPanel();
		headerLabel1 = new JLabel();
		jPanel10 = new JPanel();
		overviewScroller = new JScrollPane();
		ovList = new JPanel();
		ovFillPanel = new JPanel();
		jPanel11 = new JPanel();
		jLabel6 = new JLabel();
		ovRunningBrokers = new JLabel();
		jLabel10 = new JLabel();
		ovActiveAgents = new JLabel();
		jLabel8 = new JLabel();
		ovRunningAgents = new JLabel();
		detailsPanel = new JPanel();
		headerLabel = new JLabel();
		jPanel2 = new JPanel();
		jPanel4 = new JPanel();
		brokerStateLabel = new JLabel();
		stateLabel = new JLabel();
		startButton = new JButton();
		stopButton = new JButton();
		editButton = new JButton();
		jPanel5 = new JPanel();
		aaTextLabel = new JLabel();
		usedAgentsLabel = new JLabel();
		faTextLabel = new JLabel();
		freeAgentsLabel = new JLabel();
		taTextLabel = new JLabel();
		totalAgentsLabel = new JLabel();
		jPanel6 = new JPanel();
		startingListPanel = new JPanel();
		startingAgentsListLabel = new JLabel();
		jScrollPane2 = new JScrollPane();
		startingList = new JList();
		freeListPanel = new JPanel();
		freeAgentsListLabel = new JLabel();
		jScrollPane3 = new JScrollPane();
		freeList = new JList();
		activeListPanel = new JPanel();
		activeAgentsListLabel = new JLabel();
		jScrollPane4 = new JScrollPane();
		activeList = new JList();
		jPanel1 = new JPanel();
		startAgentsButton = new JButton();
		stopAgentsButton = new JButton();
		configPanel = new JPanel();

		setLayout(new BorderLayout());
		
		jSplitPane1.setDividerLocation(150);
		leftPanel.setLayout(new BorderLayout());
		
		jLabel1.setFont(new Font("Tahoma", 1, 11));
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText("Brokers");
		
		jLabel1.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
		jLabel1.setMaximumSize(new Dimension(36, 20));
		jLabel1.setMinimumSize(new Dimension(36, 20));
		jLabel1.setPreferredSize(new Dimension(36, 20));
		leftPanel.add(jLabel1, BorderLayout.PAGE_START);
		
		brokerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		brokerList.addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent evt) 
			{
				brokerListValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(brokerList);
		leftPanel.add(jScrollPane1, BorderLayout.CENTER);
		jSplitPane1.setLeftComponent(leftPanel);
		rightPanel.setLayout(new CardLayout());
		
		overviewPanel.setLayout(new BorderLayout());
		
		headerLabel1.setFont(new Font("Tahoma", 1, 11));
		headerLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		headerLabel1.setText("OVERVIEW");
				
		headerLabel1.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
		headerLabel1.setMaximumSize(new Dimension(36, 20));
		headerLabel1.setMinimumSize(new Dimension(36, 20));
		headerLabel1.setPreferredSize(new Dimension(36, 20));
		overviewPanel.add(headerLabel1, BorderLayout.NORTH);
		
		jPanel10.setLayout(new BorderLayout());
		
		ovList.setLayout(new GridBagLayout());
		
		// The filler takes grid row 1 with all the spare weight, so overview rows stack at the
		// top. addOVPanel moves it below each new row.
		ovFillPanel.setPreferredSize(new Dimension(1,1));
		GridBagConstraints g1 = new GridBagConstraints();
		g1.gridx = 0;
		g1.gridy = 1;
		g1.fill = GridBagConstraints.BOTH;
		g1.weightx = 1d;
		g1.weighty = 1d;
		ovList.add(ovFillPanel,g1);
		
		overviewScroller.setViewportView(ovList);
		jPanel10.add(overviewScroller, BorderLayout.CENTER);
		
		jLabel6.setFont(new Font("Tahoma", 1, 11));
		jLabel6.setText("Running Brokers:");
		jPanel11.add(jLabel6);
		
		ovRunningBrokers.setFont(new Font("Tahoma", 1, 11));
		// The counters are padded with spaces, as refreshOverview does too, so the labels keep
		// some width when the number grows.
		ovRunningBrokers.setText("0     ");
		jPanel11.add(ovRunningBrokers);
		
		jLabel10.setFont(new Font("Tahoma", 1, 11));
		jLabel10.setText("Active Agents:");
		jPanel11.add(jLabel10);
		
		ovActiveAgents.setFont(new Font("Tahoma", 1, 11));
		ovActiveAgents.setText("0     ");
		jPanel11.add(ovActiveAgents);
		
		jLabel8.setFont(new Font("Tahoma", 1, 11));
		jLabel8.setText("Total Agents:");
		jPanel11.add(jLabel8);
		
		ovRunningAgents.setFont(new Font("Tahoma", 1, 11));
		ovRunningAgents.setText("0     ");
		jPanel11.add(ovRunningAgents);
		
		jPanel10.add(jPanel11, BorderLayout.PAGE_START);
		
		overviewPanel.add(jPanel10, BorderLayout.CENTER);
		
		rightPanel.add(overviewPanel, "overview");
		
		detailsPanel.setLayout(new BorderLayout());
		
		headerLabel.setFont(new Font("Tahoma", 1, 11));
		headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headerLabel.setText("Broker-Details");
				
		headerLabel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
		headerLabel.setMaximumSize(new Dimension(36, 20));
		headerLabel.setMinimumSize(new Dimension(36, 20));
		headerLabel.setPreferredSize(new Dimension(36, 20));
		detailsPanel.add(headerLabel, BorderLayout.NORTH);
		
		jPanel2.setLayout(new BorderLayout());
		
		brokerStateLabel.setText("Broker-State:");
		jPanel4.add(brokerStateLabel);
		
		stateLabel.setBackground(Color.lightGray);
		stateLabel.setText(" Unknown ");
		stateLabel.setBorder(BorderFactory.createEtchedBorder());
		stateLabel.setOpaque(true);
		jPanel4.add(stateLabel);
		
		startButton.setText("Start");
		// The start, stop and agent buttons start out disabled; setState enables them from the
		// selected broker's state.
		startButton.setEnabled(false);
		startButton.setFocusPainted(false);
		startButton.setFocusable(false);
		// The actions run on mouse release through a MouseListener, not an ActionListener, so they
		// fire for mouse clicks only.
		startButton.addMouseListener(new MouseAdapter() 
		{
			public void mouseReleased(MouseEvent evt) 
			{
				startButtonMouseReleased(evt);
			}
		});
		jPanel4.add(startButton);
		
		stopButton.setText("Stop");
		stopButton.setEnabled(false);
		stopButton.setFocusPainted(false);
		stopButton.setFocusable(false);
		stopButton.addMouseListener(new MouseAdapter() 
		{
			public void mouseReleased(MouseEvent evt) 
			{
				stopButtonMouseReleased(evt);
			}
		});
		jPanel4.add(stopButton);
		
		editButton.setText("Edit configuration");
		editButton.setFocusPainted(false);
		editButton.addMouseListener(new MouseAdapter() 
		{
			public void mouseReleased(MouseEvent evt) 
			{
				editButtonMouseReleased(evt);
			}
		});
		jPanel4.add(editButton);
		
		jPanel2.add(jPanel4, BorderLayout.PAGE_START);
		// Detail grid: free agents in row 0, active in row 1, total in row 2, and the three agent
		// lists in row 3 across three columns.
		jPanel5.setLayout(new GridBagLayout());
		
		aaTextLabel.setText("Active Agents:");
		
		GridBagConstraints g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 1;
		g3.anchor = GridBagConstraints.EAST;
		g3.weightx = 1.0;
		g3.insets = new Insets(10, 0, 0, 10);
		jPanel5.add(aaTextLabel, g3);
		
		usedAgentsLabel.setText("0");
		g3 = new GridBagConstraints();
		g3.gridx = 1;
		g3.gridy = 1;
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.insets = new Insets(10, 0, 0, 5);
		jPanel5.add(usedAgentsLabel, g3);
		
		faTextLabel.setText("Free Agents:");
		g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 0;
		g3.anchor = GridBagConstraints.EAST;
		g3.weightx = 1.0;
		g3.insets = new Insets(10, 0, 0, 10);
		jPanel5.add(faTextLabel, g3);
		
		freeAgentsLabel.setText("0");
		g3 = new GridBagConstraints();
		g3.gridx = 1;
		g3.gridy = 0;
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.insets = new Insets(10, 0, 0, 5);
		jPanel5.add(freeAgentsLabel, g3);
		
		taTextLabel.setText("Total Agents:");
		g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 2;
		g3.anchor = GridBagConstraints.EAST;
		g3.weightx = 1.0;
		g3.insets = new Insets(10, 0, 10, 10);
		jPanel5.add(taTextLabel, g3);
		
		totalAgentsLabel.setText("0");
		g3 = new GridBagConstraints();
		g3.gridx = 1;
		g3.gridy = 2;
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.insets = new Insets(10, 0, 10, 5);
		jPanel5.add(totalAgentsLabel, g3);
		
		// GridLayout with one row and zero columns spreads the starting, free and active list
		// panels side by side in equal widths.
		jPanel6.setLayout(new GridLayout(1, 0));
		
		startingListPanel.setLayout(new GridBagLayout());
		
		startingAgentsListLabel.setText("Starting Agents:");
		g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 0;
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.insets = new Insets(5, 5, 5, 0);
		startingListPanel.add(startingAgentsListLabel, g3);
		
		startingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jScrollPane2.setViewportView(startingList);
		g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 1;
		g3.fill = GridBagConstraints.BOTH;
		g3.weightx = 1.0;
		g3.weighty = 1.0;
		g3.insets = new Insets(0, 5, 5, 0);
		startingListPanel.add(jScrollPane2, g3);
		
		jPanel6.add(startingListPanel);
		
		freeListPanel.setLayout(new GridBagLayout());
		
		freeAgentsListLabel.setText("Free Agents:");
		g3 = new GridBagConstraints();
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.insets = new Insets(5, 5, 0, 5);
		freeListPanel.add(freeAgentsListLabel, g3);
		
		freeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jScrollPane3.setViewportView(freeList);
		g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 1;
		g3.fill = GridBagConstraints.BOTH;
		g3.weightx = 1.0;
		g3.weighty = 1.0;
		g3.insets = new Insets(5, 5, 5, 5);
		freeListPanel.add(jScrollPane3, g3);
		
		jPanel6.add(freeListPanel);
		
		activeListPanel.setLayout(new GridBagLayout());
		
		activeAgentsListLabel.setText("Active Agents:");
		g3 = new GridBagConstraints();
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.insets = new Insets(5, 0, 0, 5);
		activeListPanel.add(activeAgentsListLabel, g3);
		
		activeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jScrollPane4.setViewportView(activeList);
		g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 1;
		g3.fill = GridBagConstraints.BOTH;
		g3.weightx = 1.0;
		g3.weighty = 1.0;
		g3.insets = new Insets(5, 0, 5, 5);
		activeListPanel.add(jScrollPane4, g3);
		
		jPanel6.add(activeListPanel);
		
		g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 3;
		g3.gridwidth = 3;
		g3.fill = GridBagConstraints.BOTH;
		g3.weightx = 1.0;
		g3.weighty = 1.0;
		jPanel5.add(jPanel6, g3);
		
		jPanel1.setLayout(new GridBagLayout());
		
		startAgentsButton.setText("Start additional Agents");
		startAgentsButton.setEnabled(false);
		startAgentsButton.setFocusPainted(false);		
		startAgentsButton.setFocusable(false);
		startAgentsButton.addMouseListener(new MouseAdapter() 
		{
			public void mouseReleased(MouseEvent evt) 
			{
				startAgentsButtonMouseReleased(evt);
			}
		});
		g3 = new GridBagConstraints();
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.anchor = GridBagConstraints.WEST;
		g3.weightx = 1.0;
		g3.insets = new Insets(0, 0, 1, 0);
		jPanel1.add(startAgentsButton, g3);
		
		stopAgentsButton.setText("Stop free Agents");
		stopAgentsButton.setEnabled(false);
		stopAgentsButton.setFocusPainted(false);		
		stopAgentsButton.addMouseListener(new MouseAdapter() 
		{
			public void mouseReleased(MouseEvent evt) 
			{
				stopAgentsButtonMouseReleased(evt);
			}
		});
		g3 = new GridBagConstraints();
		g3.gridx = 0;
		g3.gridy = 1;
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.insets = new Insets(1, 0, 0, 0);
		jPanel1.add(stopAgentsButton, g3);
		
		g3 = new GridBagConstraints();
		// gridheight 3 lets the agent buttons span the three counter rows.
		g3.gridheight = 3;
		g3.anchor = GridBagConstraints.WEST;
		g3.weightx = 1.0;
		g3.insets = new Insets(0, 5, 0, 0);
		jPanel5.add(jPanel1, g3);

		jPanel2.add(jPanel5, BorderLayout.CENTER);
		
		detailsPanel.add(jPanel2, BorderLayout.CENTER);
		
		rightPanel.add(detailsPanel, "details");
		configPanel.setLayout(new BorderLayout());
		
		rightPanel.add(configPanel, "config");		
		
		jSplitPane1.setRightComponent(rightPanel);
		
		add(jSplitPane1, BorderLayout.CENTER);
	}

	/** 
	 * selection has changed<br>
	 * @param evt event
	 */
	private void brokerListValueChanged(ListSelectionEvent evt) 
	{
		startingListModel.clear();
		freeListModel.clear();
		activeListModel.clear();
		
		if(brokerList.getSelectedValue() == null)
		{
			return;
		}
		if(getCurrentBrokerName().equals(OVERVIEW))
		{
			cardLayout.show(rightPanel,"overview");
		}
		else
		{
			cardLayout.show(rightPanel,"details");		
			refreshDetails();
		}
	}

	/** 
	 * [mouse-event]: start-button<br>
	 * @param evt event
	 */
	private void startButtonMouseReleased(MouseEvent evt) 
	{
		// Shows "Starting" and disables the buttons at once. The next stats batch replaces this
		// with the broker's reported state through refreshDetails.
		setState(BrokerStats.STATE_STARTING);
		console.requestBrokerStart(getCurrentBrokerName());		
	}

	/** 
	 * [mouse-event]: stop-button<br>
	 * @param evt event
	 */
	private void stopButtonMouseReleased(MouseEvent evt) 
	{
		// Counts the active agents from the latest stats for the selected name, so the warning
		// reflects the last poll, not the moment of the click.
		int activeAgents = getBrokerStatForName(getCurrentBrokerName()).activeAgentsList.size(); 
		if(activeAgents > 0)
		{
			boolean ok = JOptionPane.showConfirmDialog(this,
				activeAgents+" active agents running!\n"+"Do you really want to stop the broker?",
				"Warning",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) == 0;
			
			if(ok == false)
			{
				return;
			}
		}

		setState(BrokerStats.STATE_STOPPING);
		console.requestBrokerStop(getCurrentBrokerName());
	}

	/** 
	 * [mouse-event]: start-agents-button<br>
	 * @param evt event
	 */
	private void startAgentsButtonMouseReleased(MouseEvent evt) 
	{
		// Offers the values 1 to 10 with 1 preselected. The result is null when the user cancels,
		// so only a chosen Integer sends a request.
		Object o = JOptionPane.showInputDialog(
		this,
		"How many agents should be started?",
		"Start additional agents",
		JOptionPane.QUESTION_MESSAGE,
		null,
		numbers,
		1);

		if((o != null)&&(o instanceof Integer))
		{
			console.startAgents(getCurrentBrokerName(),((Integer)o).intValue());
		}
	}

	/** 
	 * [mouse-event]: stop-agents-button<br>
	 * @param evt event
	 */
	private void stopAgentsButtonMouseReleased(MouseEvent evt) 
	{
		console.stopFreeAgents(getCurrentBrokerName());
	}

	/** 
	 * [mouse-event]: edit-button<br>
	 * @param evt event
	 */
	private void editButtonMouseReleased(MouseEvent evt) 
	{
		// The request is sent before the editor is shown. The editor first opens with null and is
		// filled when settingsReceived delivers this broker's section.
		console.requestBrokerSettings(getCurrentBrokerName());
		showSettings();
	}

	/** 
	 * show the settings-panel<br>
	 */
	public void showSettings()
	{
		settingsPanel.showSettings(null);
		cardLayout.show(rightPanel, "config");		
		brokerList.setEnabled(false);
	}
	
	/** 
	 * returning from config panel<br>
	 * @param applySettings apply changes?
	 * @param reinitBroker reinit broker?
	 */
	public void returnedFromSettings(boolean applySettings, boolean reinitBroker)
	{
		cardLayout.show(rightPanel, "details");		
		brokerList.setEnabled(true);
		
		if(applySettings)
		{
			console.sendBrokerSettings(getCurrentBrokerName(), Settings.getSectionMap(getCurrentBrokerName()), reinitBroker);
		}
	}

	/** 
	 * new stats received<br>
	 * @see de.evmevel.skin.broker.console.RemoteConsoleParent#newStatsReceived(java.util.Vector)
	 */
	public void newStatsReceived(final Vector<BrokerStats> stats)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// On the first batch the model is cleared and OVERVIEW is added again. This clears
				// the selection and fires brokerListValueChanged with no selected value.
				if(currentStats == null)
				{
					brokerListModel.clear();
					brokerListModel.addElement(OVERVIEW);					
				}
				currentStats = stats;

				int selected = brokerList.getSelectedIndex(); 
				for(int i=0;i<stats.size();i++)
				{
					BrokerStats bs = stats.elementAt(i);
					// contains compares with equals, so a name is added only once, however many
					// batches repeat it.
					if(brokerListModel.contains(bs.name) == false)
					{
						brokerListModel.addElement(bs.name);				
					}
				}
				
				for(int i=0;i<brokerListModel.getSize();i++)
				{
					// Keeps only names that resolve against the new batch; OVERVIEW always
					// resolves. Decrementing i after a removal re-checks the index the next entry
					// moved into. Example: model [OVERVIEW, A, B] with a batch holding only A
					// removes B and leaves size 2.
					BrokerStats bs = getBrokerStatForName(brokerListModel.elementAt(i).toString());
					if(bs == null)
					{
						brokerListModel.remove(i);
						i--;
					}
				}

				// With nothing selected, or the selected last entry pruned, index 0 (the OVERVIEW
				// entry) is selected. This setSelectedIndex fires brokerListValueChanged, which picks
				// the card to show.
				if(selected < 0 || selected >= brokerListModel.getSize())
				{
					selected = 0;
				}
				
				brokerList.ensureIndexIsVisible(selected);
				brokerList.setSelectedIndex(selected);
				brokerList.repaint();
				// The overview rows are refreshed on every batch, whichever card is showing;
				// refreshDetails returns early when OVERVIEW is selected.
				refreshOverview();
				refreshDetails();
			}
		});		
	}
	
	/** 
	 * refresh overview<br>
	 */
	private void refreshOverview()
	{
		int runningBrokers = 0;
		int runningAgents = 0;
		int activeAgents = 0;
		
		for(int i=0;i<currentStats.size();i++)
		{
			BrokerStats stats = currentStats.elementAt(i);
			
			// running brokers also count their agents (fall-through), stopping ones only their agents
			switch(stats.state)
			{
				case BrokerStats.STATE_RUNNING:
				{
					runningBrokers++;
				}
				case BrokerStats.STATE_STOPPING:
				{
					// This break leaves the switch. A running broker with a negative count is
					// still counted as running but adds no agents.
					if(stats.totalAgents < 0) break; // unknown count (-1), e.g. a SIMPLE-SERVICE
					runningAgents += stats.totalAgents;
					activeAgents += (stats.totalAgents-stats.freeAgents);
				}
				break;
			}

			BrokerStatsOVPanel ovPanel;
			if(ovPanels.containsKey(stats.name))
			{
				ovPanel = ovPanels.get(stats.name);				
			}
			else
			{
				// A row is created only for a name not seen before. Rows are never removed here,
				// so a broker that leaves the batch keeps its last row.
				ovPanel = new BrokerStatsOVPanel();
				ovPanels.put(stats.name,ovPanel);
				addOVPanel(ovPanel);
			}
			ovPanel.setStats(stats);
		}
		ovRunningBrokers.setText(runningBrokers+"     ");
		ovRunningAgents.setText(runningAgents+"     ");
		ovActiveAgents.setText(activeAgents+"     ");
	}

	/** 
	 * add ov-panel to list<br>
	 * @param ovPanel panel to add
	 */
	private void addOVPanel(BrokerStatsOVPanel ovPanel)
	{
		ovList.remove(ovFillPanel);
		
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = ovPanels.size() - 1;
		g.fill = GridBagConstraints.BOTH;
		
		ovList.add(ovPanel,g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = ovPanels.size();
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1d;
		g.weighty = 1d;
		
		ovList.add(ovFillPanel,g);
	}
	
	/** 
	 * setting received<br>
	 * @see de.evmevel.skin.broker.console.RemoteConsoleParent#settingsReceived(java.lang.String)
	 */
	public void settingsReceived(final String brokerName)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if(Settings.isBrokerSection(brokerName)) 
				{
					settingsPanel.showSettings(brokerName);
				}
				if(brokerFrame.isVisible() == false)
				{
					brokerFrame.setVisible(true);
				}
			}
		});		
	}

	/** 
	 * refresh details<br>
	 */
	private void refreshDetails()
	{
		if((brokerList.getSelectedIndex() > -1)&&(currentStats != null))
		{		
			String brokerName = getCurrentBrokerName();
			if(brokerName.equals(OVERVIEW))
			{
				return;
			}
			
			BrokerStats stats = null;
			for(int i=0;i<currentStats.size();i++)
			{
				stats = currentStats.elementAt(i);
				if(stats.name.equalsIgnoreCase(brokerName))
				{
					break;
				}
			}
			
			if(stats != null)
			{
				// setState runs first because its default branch blanks the counter labels, and
				// the branches below then overwrite them.
				setState(stats.state);
				
				// A simple service has no agents, so the agent buttons and lists are hidden and
				// the counters show "NA".
				if(stats.type == BrokerStats.TYPE_SIMPLE_SERVICE)
				{
					brokerStateLabel.setText("Service-Name:");
					startAgentsButton.setVisible(false);
					stopAgentsButton.setVisible(false);
					startingListPanel.setVisible(false);
					freeListPanel.setVisible(false);
					activeListPanel.setVisible(false);
	
					usedAgentsLabel.setText("NA");
					freeAgentsLabel.setText("NA");
					totalAgentsLabel.setText("NA");
				}
				else
				{
					brokerStateLabel.setText("Broker-Name:");
					
					startAgentsButton.setVisible(true);
					stopAgentsButton.setVisible(true);
					startingListPanel.setVisible(true);
					freeListPanel.setVisible(true);
					activeListPanel.setVisible(true);

					// A negative maxAgents means the counts are unknown; the labels then show
					// zeros and "0 / ?" and the lists stay empty. Example: totalAgents 8,
					// freeAgents 3, maxAgents 10 give used "5", free "3" and total "8 / 10".
					if(stats.maxAgents > -1)
					{
						usedAgentsLabel.setText(""+(stats.totalAgents - stats.freeAgents));
						freeAgentsLabel.setText(""+stats.freeAgents);
						totalAgentsLabel.setText(""+stats.totalAgents+" / "+stats.maxAgents);
						
						setListData(startingListModel,stats.startingAgentsList);
						setListData(freeListModel,stats.freeAgentsList);
						setListData(activeListModel,stats.activeAgentsList);
					}
					else
					{
						usedAgentsLabel.setText("0");
						freeAgentsLabel.setText("0");
						totalAgentsLabel.setText("0 / ?");
					}
				}
			}
			headerLabel.setText(brokerName+" (Details)");
		}
	}

	/** 
	 * set the list-data<br>
	 * @param model model to set
	 * @param newData data to use
	 */
	private void setListData(DefaultListModel model,Vector<String> newData)
	{
		model.clear();
		for(int i=0;i<newData.size();i++)
		{
			model.addElement(newData.elementAt(i));
		}
	}
	
	/** 
	 * set the current view-state<br>
	 * @param state state 
	 */
	private void setState(int state)
	{
		startButton.setEnabled(false);
		stopButton.setEnabled(false);
		startAgentsButton.setEnabled(false);
		stopAgentsButton.setEnabled(false);

		switch(state)
		{
			case BrokerStats.STATE_RUNNING: 
			{
				stateLabel.setText(" Running ");
				stateLabel.setBackground(RUNNING_COLOR);
				stopButton.setEnabled(true);
				startAgentsButton.setEnabled(true);
				stopAgentsButton.setEnabled(true);
			}
			break;
			case BrokerStats.STATE_STOPPED: 
			{
				stateLabel.setText(" Stopped ");
				stateLabel.setBackground(STOPPED_COLOR);
				startButton.setEnabled(true);
			}
			break;
			case BrokerStats.STATE_STARTING: 
			{
				stateLabel.setText(" Starting ");
				stateLabel.setBackground(BUSY_COLOR);
			}	
			break;
			case BrokerStats.STATE_STOPPING: 
			{
				stateLabel.setText(" Stopping ");
				stateLabel.setBackground(BUSY_COLOR);
			}	
			break;
			default: 
			{
				stateLabel.setText(" Unknown ");
				stateLabel.setBackground(UNKNOWN_COLOR);	
				usedAgentsLabel.setText("");
				freeAgentsLabel.setText("");
				totalAgentsLabel.setText("");
			}
			break;
		}
	}

	/** 
	 * disconnected from host (-> exit)<br>
	 * @see de.evmevel.skin.broker.console.RemoteConsoleParent#disconnected()
	 */
	public void disconnected()
	{
		connected = false;
		
		BrokerFrame.setTitlePostfix("(disconnected)");
		while(rejected)
		{
			Helper.pauseThread(10);
		}
		JOptionPane.showMessageDialog(this,"Disconnected from Broker-Console!\nExiting...","Error",JOptionPane.ERROR_MESSAGE);
		
		System.exit(0);
	}
	
	/** 
	 * connection rejected (-> show message)<br>
	 * @see de.evmevel.skin.broker.console.RemoteConsoleParent#connectionRejected(java.lang.String)
	 */
	public void connectionRejected(String message)
	{
		rejected = true;
		JOptionPane.showMessageDialog(this,"Connection rejected!\n"+message,"Error",JOptionPane.ERROR_MESSAGE);
		rejected = false;
	}
	
	/**
	 * StatsRefresher<br> 
	 *
	 */
	private class StatsRefresher extends Thread
	{
		/** 
		 * create new StatsRefresher<br>
		 */
		public StatsRefresher()
		{
			super("StatsRefresher");
			start();
		}

		/** 
		 * run (-> refresh stats until disconnected)<br>
		 */
		public void run()
		{
			// connected is checked before each request, so at most one more request is sent after
			// disconnected clears it.
			while(connected)
			{
				console.requestNewStats();
				Helper.pauseThread(1000);
			}
		}		
	}

	/**
	 * Components created in initComponents; the panels and labels below are reached again by
	 * refreshDetails, refreshOverview, setState and the card switching.
	 */
	private JLabel aaTextLabel;
	private JLabel activeAgentsListLabel;
	private JList activeList;
	private JPanel activeListPanel;
	private JList brokerList;
	private JLabel brokerStateLabel;	
	private JPanel configPanel;
	private JPanel detailsPanel;
	private JButton editButton;
	private JLabel faTextLabel;
	private JLabel freeAgentsLabel;
	private JLabel freeAgentsListLabel;
	private JList freeList;
	private JPanel freeListPanel;
	private JLabel headerLabel;
	private JLabel headerLabel1;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel6;
	private JLabel jLabel8;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel2;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JScrollPane jScrollPane4;
	private JSplitPane jSplitPane1;
	private JPanel leftPanel;
	private JLabel ovActiveAgents;
	private JPanel ovFillPanel;
	private JPanel ovList;
	private JLabel ovRunningAgents;
	private JLabel ovRunningBrokers;
	private JPanel overviewPanel;
	private JScrollPane overviewScroller;
	private JPanel rightPanel;
	private JButton startAgentsButton;
	private JButton startButton;
	private JLabel startingAgentsListLabel;
	private JList startingList;
	private JPanel startingListPanel;
	private JLabel stateLabel;
	private JButton stopAgentsButton;
	private JButton stopButton;
	private JLabel taTextLabel;
	private JLabel totalAgentsLabel;
	private JLabel usedAgentsLabel;
}
