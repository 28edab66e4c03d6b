package de.evmevel.skin.components.extra.textfield;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages default values and default format strings for PFillIns.
 */
public class FormatDefaults
{
  /**
   * The keys are data type names. Types that are not listed return null for both format and value.
   */
  private static Map<String, String> defaultFormats = new HashMap<String, String>();
  private static Map<String, Object> defaultValues = new HashMap<String, Object>();

  static
  {
    // These maps must be filled before DEFAULT_FORMAT is initialized. That holds because this
    // static block comes before that field in the file.
    defaultFormats.put("character", "X(255)");
    defaultFormats.put("decimal", "->>,>>9.99");
    defaultFormats.put("integer", "->,>>>,>>9");
    defaultFormats.put("date", "99/99/99");
    defaultFormats.put("datetime", "99/99/9999 HH:MM:SS.SSS");
    defaultFormats.put("logical", "yes/no");
    defaultValues.put("character", "");
    defaultValues.put("decimal", new Double(0));
    // Integer defaults are stored as a Double, the same as decimal defaults.
    defaultValues.put("integer", new Double(0));
    // Date types have no default value and map to null explicitly.
    defaultValues.put("date", null);
    defaultValues.put("datetime", null);
    defaultValues.put("logical", Boolean.FALSE);
  }
  
  /** The default data type of the PFillIn, if the data type was not explicitly set */
  public static final String DEFAULT_DATA_TYPE = "character";
  
  /** The default format string of the PFillIn, if the the format string was not explicitly set */
  public static final String DEFAULT_FORMAT = FormatDefaults.getDefaultFormat(FormatDefaults.DEFAULT_DATA_TYPE);
  
  public static String getDefaultFormat(String dataType)
  {
    return defaultFormats.get(dataType);
  }
  
  public static Object getDefaultValue(String dataType)
  {
    return defaultValues.get(dataType);
  }
}
