/*
 * Checks a formatted field by parsing its text with the field's own formatter. On a parse failure,
 * a PFillIn that shows format errors gets an error dialog in its window and keeps the focus.
 * Otherwise the field's input value is set to null and the field passes.
 */
package de.evmevel.skin.components.extra.textfield;

import de.evmevel.skin.components.fieldlevel.PFillIn;
import de.evmevel.skin.utils.SCOptionPane;

import java.awt.Component;
import java.awt.Window;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

/**
 * Custom verifier to handle verification of formatted PFillIns.
 */
public class DateFieldVerifier extends InputVerifier
{
  /**
   * True only while the error dialog is up, so focus checks made during the dialog let focus go
   * and verify fails at once.
   */
  private boolean error = false;

  public boolean verify(JComponent input)
  {
    if (input instanceof JFormattedTextField)
    {
      if (error)
        return false;
      
      JFormattedTextField fillIn = (JFormattedTextField)input;
      JFormattedTextField.AbstractFormatter formatter = fillIn.getFormatter();
      if (formatter != null)
      {
        String text = fillIn.getText();
        try
        {
          formatter.stringToValue(text);
        }
        catch (ParseException pe)
        {
          if (input instanceof PFillIn && ((PFillIn)input).getShowFormatError())
          {
            error = true;
            SCOptionPane.showMessageDialog(getWindow(fillIn),
                                           pe.getMessage(),
                                           "Error",
                                           JOptionPane.ERROR_MESSAGE);
            try
            {            
              // Sends focus back to the field once the dialog closes.
              input.requestFocus();
            }
            catch(IllegalArgumentException iae)
            {/*ignore*/}                
            error = false;
            return false;
          }
          else
           ((PFillIn)input).setInputValue(null);
        }
      }
    }
    return true;
  }

  public boolean shouldYieldFocus(JComponent input)
  {
    if (error)
      return true;
    else
      return verify(input);
  }
  
  /**
   * Walks up the parents to the enclosing window used as dialog owner, or null when there is none.
   */
  private static Window getWindow(Component component)
  {
    while (component != null)
    {
      if (component instanceof Window)
        return (Window)component;
      component = component.getParent();
    }
    return null;
  }
}
