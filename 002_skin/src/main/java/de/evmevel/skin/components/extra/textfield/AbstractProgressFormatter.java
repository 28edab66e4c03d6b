package de.evmevel.skin.components.extra.textfield;

import de.evmevel.skin.components.fieldlevel.IFormattedWidget;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * AbstractProgressFormatter defines the default implementation of the value<->string
 * conversion for Progress formatted types
 */
public abstract class AbstractProgressFormatter extends DefaultFormatter
{
  public static final char UNKNOWN_VALUE_KEY = '?';
  public static final String UNKNOWN_VALUE_REPRESENTATION = "";

  private IFormattedWidget formattedWidget;
  private String format,text;

  /**
   * For subclasses, store the format string and the widget
   * @param formattedWidget widget of this formatter
   * @param format format string
   */
  public AbstractProgressFormatter(IFormattedWidget formattedWidget, String format)
  {
    this.formattedWidget = formattedWidget;
    this.format = format;
  }

  /**
   * Return the format string
   * @return format string
   */
  public final String getFormat()
  {
    return format;
  }

  /**
   * Convert the given string to an object value (to be overridden by subclasses)
   * @param string string is a valid value according to format string
   * @return object which represents the given string
   * @throws ParseException
   */
  protected abstract Object toObjectValue(String string) throws ParseException;

  /**
   * Convert the given object to a string representation  value (to be overridden by subclasses)
   * @param value value object of subclass
   * @return string representation where symmetric to string may be not be identical.
   */
  protected abstract String toStringValue(Object value);

  /**
   * Implementation of method valueToString: convert the given value to a string
   * @param value value object of subclass
   */
  public final String valueToString(Object value)
  {
    // Clearing the remembered text makes the next changeValueEnd treat any text as changed.
    text = null;
    if (value == null)
    {
      // A null value marks the widget as unknown and shows an empty string.
      formattedWidget.setNull(true);
      return UNKNOWN_VALUE_REPRESENTATION;
    }

    formattedWidget.setNull(false);
    return toStringValue(value);
  }

  /**
   * Implementation of method stringToValue: convert the given string to an object
   * @param string
   * @return object which represents the given string
   * @throws ParseException
   */
  public final Object stringToValue(String string) throws ParseException
  {
    // While the widget is marked unknown, any text parses to null.
    if (formattedWidget.isNull())
      return null;

    return toObjectValue(string);
  }

  /**
   * Remembers the current text of the widget before a value change.
   */
  protected void changeValueStart() 
  {
    text = formattedWidget.getText();
  }
  
  /**
   * Notifies the widget if its text changed since the last remembered text.
   */
  protected void changeValueEnd() 
  {
	String ntext = formattedWidget.getText();
    if (!equal(ntext,text)) {
      // Text has been modified
      text = ntext;   
      // Typing non-empty text clears the unknown state; an empty text keeps it.
      if (formattedWidget.isNull() && (!ntext.equals(""))) 
      { 
        // cancel the null/unknown value.
        formattedWidget.setNull(false);
      }
      formattedWidget.inputValueChanged();
    }
  }
  
  private static boolean equal(Object object1, Object object2) {
    // This check is null-safe: two nulls count as equal, and a null never equals a non-null value.
    return ((object1 == null) && (object2 == null)) || ((object1 != null) && object1.equals(object2));
  }  

}
