/*
 * Builds the main administration window: a CardLayout panel that holds a start card with two large
 * buttons and a console card with the AdminPanel, and the constructor shows the console card
 * immediately. The title is a static prefix plus an optional postfix set through the static
 * methods, which reach the most recently constructed frame through staticInstance.
 */
package de.evmevel.skin.broker.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class BrokerFrame extends JFrame {

  private CardLayout mainLayout;
  private AdminPanel consolePanel;

  /**
   * Set by each constructor call, so setTitlePostfix targets the last frame built and throws
   * NullPointerException if none exists yet.
   */
  private static BrokerFrame staticInstance;
  private static String titlePrefix = "Skin-Client-Broker Administration";

  private JButton brokerButton;
  private JButton configButton;
  private JPanel mainPanel;
  private JPanel startPanel;

  public BrokerFrame() {
    staticInstance = this;

    initComponents();
    setLocationRelativeTo(null);

    // The layout created in initComponents is fetched back so cards can be switched; showing the
    // console card here hides the start card.
    mainLayout = (CardLayout) mainPanel.getLayout();
    consolePanel = new AdminPanel(this);
    mainPanel.add(consolePanel, "console");
    mainLayout.show(mainPanel, "console");
    // The icon is looked up relative to the AdminPanel class, not this one.
    setIconImage(new ImageIcon(AdminPanel.class.getResource("icon.png")).getImage());
    setTitle(titlePrefix);
  }

  /**
   * Forwards the connection details to the AdminPanel; the console card is already the visible
   * one.
   */
  public void showConsolePage(String host, int port, String user, String pass) {
    consolePanel.initPanel(host, port, user, pass);
  }

  /**
   * Only affects titles set afterwards, by a later setTitlePostfix call or a new frame.
   */
  public static void setTitlePrefix(String prefix) {
    titlePrefix = prefix;
  }

  public static void setTitlePostfix(String text) {
    staticInstance.setTitle(titlePrefix + " " + text);
  }

  private void initComponents() {
    mainPanel = new JPanel();
    startPanel = new JPanel();
    brokerButton = new JButton();
    configButton = new JButton();

    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // Replaced by setTitle(titlePrefix) at the end of the constructor.
    setTitle("Skin-Client-Broker Administration");
    setBounds(new Rectangle(0, 0, 800, 600));
    mainPanel.setLayout(new CardLayout());

    startPanel.setLayout(new GridBagLayout());

    brokerButton.setFont(new Font("Arial", 1, 24));
    brokerButton.setText("Connect to broker console");
    brokerButton.setFocusable(false);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(6, 6, 3, 6);
    startPanel.add(brokerButton, gridBagConstraints);

    configButton.setFont(new Font("Arial", 1, 24));
    configButton.setText("Edit broker configuration file");
    configButton.setFocusable(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(3, 6, 6, 6);
    startPanel.add(configButton, gridBagConstraints);

    mainPanel.add(startPanel, "start");

    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  
}
