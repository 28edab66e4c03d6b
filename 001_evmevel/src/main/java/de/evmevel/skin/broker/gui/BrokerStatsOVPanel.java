/*
 * Shows one broker's status as a single row: its name, a coloured state badge, and the free,
 * active and total agent counts. setStats copies a BrokerStats snapshot into the labels, deriving
 * the active count from the other two, and can be called again for each new snapshot.
 * initComponents builds the row once, and the cells are laid out left to right in the order they
 * are added.
 */
package de.evmevel.skin.broker.gui;

import de.evmevel.skin.broker.BrokerStats;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BrokerStatsOVPanel extends JPanel {

  private JLabel activeAgents;
  private JLabel brokerName;
  private JLabel brokerState;
  private JLabel fillLabel;
  private JLabel freeAgents;
  private JLabel jLabel3;
  private JLabel jLabel5;
  private JLabel jLabel7;
  private JLabel totalAgents;

  public BrokerStatsOVPanel() {
    initComponents();
  }

  public void setStats(BrokerStats stats) {
    brokerName.setText(stats.name);
    // Simple services get NA in all three counts, while their state is still shown below.
    if (stats.type == BrokerStats.TYPE_SIMPLE_SERVICE) {
      freeAgents.setText("NA");
      activeAgents.setText("NA");
      totalAgents.setText("NA");
    }
    else {
      // A negative total shows zeros in all three counts. Otherwise the active count is derived: a
      // total of 10 with 3 free shows 3 free, 7 active and 10 total.
      if (stats.totalAgents > -1) {
        freeAgents.setText(stats.freeAgents + "");
        activeAgents.setText((stats.totalAgents - stats.freeAgents) + "");
        totalAgents.setText(stats.totalAgents + "");
      }
      else {
        freeAgents.setText("0");
        activeAgents.setText("0");
        totalAgents.setText("0");
      }
    }
    // Starting and Stopping share the busy colour, and any state outside the four known ones shows
    // Unknown; the spaces pad the text inside the badge.
    switch (stats.state) {
      case BrokerStats.STATE_STARTING:
        brokerState.setText(" Starting ");
        brokerState.setBackground(AdminPanel.BUSY_COLOR);
        break;
      case BrokerStats.STATE_RUNNING:
        brokerState.setText(" Running ");
        brokerState.setBackground(AdminPanel.RUNNING_COLOR);
        break;
      case BrokerStats.STATE_STOPPED:
        brokerState.setText(" Stopped ");
        brokerState.setBackground(AdminPanel.STOPPED_COLOR);
        break;
      case BrokerStats.STATE_STOPPING:
        brokerState.setText(" Stopping ");
        brokerState.setBackground(AdminPanel.BUSY_COLOR);
        break;
      default:
        brokerState.setText(" Unknown ");
        brokerState.setBackground(AdminPanel.UNKNOWN_COLOR);
        break;
    }
  }

  private void initComponents() {
    brokerName = new JLabel();
    brokerState = new JLabel();
    jLabel3 = new JLabel();
    freeAgents = new JLabel();
    jLabel5 = new JLabel();
    activeAgents = new JLabel();
    jLabel7 = new JLabel();
    totalAgents = new JLabel();
    fillLabel = new JLabel();

    setBorder(BorderFactory.createEtchedBorder());
    setLayout(new GridBagLayout());

    // The name sits in the first cell, right-aligned, and shares extra width with fillLabel
    // because both have weightx 1.0.
    brokerName.setHorizontalAlignment(SwingConstants.RIGHT);
    brokerName.setText("BROKER");
    brokerName.setHorizontalTextPosition(SwingConstants.LEADING);
    brokerName.setPreferredSize(new Dimension(80, 14));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 10);
    add(brokerName, gridBagConstraints);

    brokerState.setHorizontalAlignment(SwingConstants.CENTER);
    // Placeholder text until the first setStats call.
    brokerState.setText("RUNNING");
    brokerState.setBorder(BorderFactory.createEtchedBorder());
    // A JLabel paints its background only when it is opaque, so without this the colours set in
    // setStats would not show.
    brokerState.setOpaque(true);
    brokerState.setPreferredSize(new Dimension(60, 18));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 0, 5, 10);
    add(brokerState, gridBagConstraints);

    jLabel3.setText("Free Agents:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 0, 5, 5);
    add(jLabel3, gridBagConstraints);

    freeAgents.setHorizontalAlignment(SwingConstants.RIGHT);
    freeAgents.setText("0");
    // The fixed preferred width keeps the width of this count column independent of the value
    // shown; the same applies to the other two counts.
    freeAgents.setPreferredSize(new Dimension(25, 14));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 0, 5, 20);
    add(freeAgents, gridBagConstraints);

    jLabel5.setText("Active Agents:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 0, 5, 5);
    add(jLabel5, gridBagConstraints);

    activeAgents.setHorizontalAlignment(SwingConstants.RIGHT);
    activeAgents.setText("0");
    activeAgents.setPreferredSize(new Dimension(25, 14));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 0, 5, 20);
    add(activeAgents, gridBagConstraints);

    jLabel7.setText("Total Agents:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 0, 5, 5);
    add(jLabel7, gridBagConstraints);

    totalAgents.setHorizontalAlignment(SwingConstants.RIGHT);
    totalAgents.setText("0");
    totalAgents.setPreferredSize(new Dimension(25, 14));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 0, 5, 5);
    add(totalAgents, gridBagConstraints);

    // An empty label with weightx 1.0 and BOTH fill takes up leftover width at the right end of
    // the row.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    add(fillLabel, gridBagConstraints);
  }

  
}
