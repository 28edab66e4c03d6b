package de.evmevel.skin.components.extra.xtable;

import javax.swing.JComponent;

/**
 * Interface for all cell widgets that can be registered for inline edit table cells.
 * 
 */
public interface ITableCellWidget
{
    /**
     * Returns the component that is placed into the table cell for editing.
     */
    public JComponent getJComponent();

    /**
     * The is intended to serialize the representing value of the component.
     * 
     * @return value as string
     */
    public String getInputValue();

    /**
     * The is intended to fill the representing value of the component.
     * 
     * @param string
     *            the value
     */
    public void setInputValue(String string);

    /**
     * Data type and format describe how the string value is to be interpreted; they are stored per
     * widget.
     */
    public String getDataType();

    public void setDataType(String dataType);

    public String getFormat();

    public void setFormat(String format);

}
