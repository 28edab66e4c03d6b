package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.extra.textfield.FormatDefaults;
import de.evmevel.skin.components.fieldlevel.DataType;
import de.evmevel.skin.components.fieldlevel.IFormattedWidget;
import de.evmevel.skin.components.helper.Helper;

/** This class provides supporting handling of data formats. */
public class FormatSupport
{
    private IFormattedWidget widget;
    private String format;
    private String dataType;

    /** Create a new format support for given fill in. */
    public FormatSupport(IFormattedWidget fill)
    {this.widget = fill;}

    /** Get current format for this fill-in. */
    public String getFormat()
    {
        // The default format is resolved lazily, and the first read also fills an empty widget
        // value with the data type default.
        if(format==null)
        {
            String dataType = getDataType();
            format = FormatDefaults.getDefaultFormat(dataType);
            if(widget.getValue()==null)
            {widget.setValue(FormatDefaults.getDefaultValue(dataType));}
        }
        return format;
    }

    /** Set a new format for this fill-in. */
    public void setFormat(String format)
    {
        String dataType = getDataType();
	// Character formats use upper-case X; numeric formats map z and Z to '>', so "zz9" becomes
	// ">>9".
	if (dataType.equals("character"))
	{
	    this.format = format.replace('x', 'X');
	}
	else if ((dataType.equals("decimal")) ||
	         (dataType.equals("integer")))
	{
	    this.format = format.replace('z', 'Z').replace('Z', '>');
	}
	else
	{
	    this.format = format;
	}
        Object currentValue = widget.getValue();
        if(currentValue!=null)
        {
            // A value that no longer fits the new format is cleared rather than kept.
            if(Helper.valueToInput(currentValue, getDataType())==null)
            {currentValue=null;}
            widget.setValue(currentValue);
        }
    }

    /** Get current data type for this fill-in. */
    public String getDataType()
    {
        if(dataType==null)
        {dataType = "character";}
        return dataType;
    }

    /** Set a new data type for this fill-in. */
    public void setDataType(String dataType)
    {
        // Unknown data types are ignored and the old type stays.
        if(DataType.isOk(dataType))
        {
            String oldDt = this.dataType;
            this.dataType = dataType;
            // The format and value are reset only on a real type change, so repeating the same
            // type keeps user formats.
            if(!dataType.equals(oldDt))
            {
                setFormat(FormatDefaults.getDefaultFormat(dataType));
                widget.setValue(FormatDefaults.getDefaultValue(dataType));
            }
        }
    }
}
