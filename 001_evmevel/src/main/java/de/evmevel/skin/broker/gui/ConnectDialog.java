/*
 * Collects a host, port, user name and password in a modal dialog and returns only after the user
 * closes it. The constructor fills in whichever defaults were given, then blocks in
 * setVisible(true) until OK, Cancel, Enter or Escape hides the dialog, so the caller reads the
 * getters and wasCanceled on the object it gets back. One key handler on every input field,
 * including the spinner's inner text field, maps Enter and Escape to the two buttons. Only the OK
 * path clears canceled; closing the dialog any other way leaves it true.
 */
package de.evmevel.skin.broker.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * A modal dialog asking for host, port, username and password
 * of the console to connect to.
 */
public class ConnectDialog extends JDialog {

  /**
   * Starts true and is cleared only by okButtonActionPerformed, so a dialog dismissed by Cancel,
   * Escape or the window's close box reports canceled.
   */
  private boolean canceled = true;

  private JButton cancelButton;
  private JTextField hostField;
  
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JButton okButton;
  private JPasswordField passField;
  private JSpinner portSpin;
  private JTextField userField;

  public ConnectDialog(Frame parent, final String host, final int port, final String user, final String pass) {
    // Modal, so setVisible(true) at the end of this constructor does not return until the dialog
    // is hidden.
    super(parent, true);
    initComponents();
    // The spinner takes the host field's font so that all four inputs match.
    portSpin.setFont(hostField.getFont());
    SpinnerNumberModel model = (SpinnerNumberModel) portSpin.getModel();
    // Only a lower bound is set; the default model has no maximum, so any non-negative integer is
    // accepted.
    model.setMinimum(0);
    // The digits-only pattern shows a port such as 8080 without a grouping separator.
    portSpin.setEditor(new JSpinner.NumberEditor(portSpin, "#########"));
    ((JSpinner.DefaultEditor) portSpin.getEditor()).getTextField().addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        ConnectDialog.this.keyReleased(evt);
      }
    });
    if (host != null)
      hostField.setText(host);
    // A port of 0 or below leaves the spinner at its initial value of 0.
    if (port > 0)
      portSpin.setValue(port);
    if (user != null)
      userField.setText(user);
    if (pass != null)
      passField.setText(pass);
    setLocationRelativeTo(null);
    // When a port was given, focus goes to the user name field; otherwise it starts on the host
    // field.
    if (port > 0)
      userField.requestFocusInWindow();
    else
      hostField.requestFocusInWindow();
    // Blocks here until the dialog is hidden, so the constructor returns only after the user has
    // finished.
    setVisible(true);
  }

  public String getHost() {
    return hostField.getText();
  }

  public int getPort() {
    try {
      // The model holds Integer values; if the cast fails, -1 is returned instead.
      return (Integer) portSpin.getValue();
    }
    catch (Exception e) {
      return -1;
    }
  }

  public String getUser() {
    return userField.getText();
  }

  public String getPass() {
    return passField.getText();
  }

  public boolean wasCanceled() {
    return canceled;
  }

  private void initComponents() {
    jPanel1 = new JPanel();
    jLabel1 = new JLabel();
    hostField = new JTextField();
    jLabel2 = new JLabel();
    portSpin = new JSpinner();
    jLabel3 = new JLabel();
    userField = new JTextField();
    jLabel4 = new JLabel();
    passField = new JPasswordField();
    jPanel2 = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    setTitle("Connect to Console");
    // Keeps the dialog above other windows while it waits for input.
    setAlwaysOnTop(true);
    jPanel1.setLayout(new GridBagLayout());

    jLabel1.setText("Host:");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(5, 10, 0, 5);
    jPanel1.add(jLabel1, gridBagConstraints);

    // Equal minimum, preferred and maximum sizes pin each input to 150 by 20 in the grid.
    hostField.setMaximumSize(new Dimension(150, 20));
    hostField.setMinimumSize(new Dimension(150, 20));
    hostField.setPreferredSize(new Dimension(150, 20));
    hostField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        ConnectDialog.this.keyReleased(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 0, 5, 10);
    jPanel1.add(hostField, gridBagConstraints);

    jLabel2.setText("Port:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 10, 0, 5);
    jPanel1.add(jLabel2, gridBagConstraints);

    portSpin.setMaximumSize(new Dimension(150, 20));
    portSpin.setMinimumSize(new Dimension(150, 20));
    portSpin.setPreferredSize(new Dimension(150, 20));
    // The spinner itself also gets the handler, in addition to its text field set up in the
    // constructor.
    portSpin.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        ConnectDialog.this.keyReleased(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(5, 0, 5, 10);
    jPanel1.add(portSpin, gridBagConstraints);

    jLabel3.setText("Username:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 10, 0, 5);
    jPanel1.add(jLabel3, gridBagConstraints);

    userField.setMaximumSize(new Dimension(150, 20));
    userField.setMinimumSize(new Dimension(150, 20));
    userField.setPreferredSize(new Dimension(150, 20));
    userField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        ConnectDialog.this.keyReleased(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(5, 0, 5, 10);
    jPanel1.add(userField, gridBagConstraints);

    jLabel4.setText("Password:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 10, 5, 5);
    jPanel1.add(jLabel4, gridBagConstraints);

    passField.setMaximumSize(new Dimension(150, 20));
    passField.setMinimumSize(new Dimension(150, 20));
    passField.setPreferredSize(new Dimension(150, 20));
    passField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        ConnectDialog.this.keyReleased(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(5, 0, 10, 10);
    jPanel1.add(passField, gridBagConstraints);

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });
    jPanel2.add(okButton);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });
    jPanel2.add(cancelButton);

    getContentPane().add(jPanel2, BorderLayout.SOUTH);

    // Sizes the dialog to its components' preferred sizes before the constructor centers it.
    pack();
  }

  /**
   * The only place canceled becomes false; hiding the modal dialog lets the constructor return.
   */
  private void okButtonActionPerformed(ActionEvent evt) {
    canceled = false;
    setVisible(false);
  }

  private void cancelButtonActionPerformed(ActionEvent evt) {
    setVisible(false);
  }

  /**
   * Enter in any field acts as OK and Escape as Cancel, both checked on key release, and other
   * keys are ignored; null is passed as the event because neither handler reads it.
   */
  private void keyReleased(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      okButtonActionPerformed(null);
    else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
      cancelButtonActionPerformed(null);
  }



}
