/*
 * Extends a field-level widget with a typed value that is shown through a format string and a data
 * type, a separate null flag and a formatter object that turns values into text.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.extra.textfield.AbstractProgressFormatter;

public interface IFormattedWidget extends IFieldLevelWidget {
    public String getFormat();
    public void setFormat(String format);
    public String getDataType();
    public void setDataType(String dataType);
    public Object getValue();
    public void setValue(Object value);
    public boolean isNull();
    public void setNull(boolean isNull);
    AbstractProgressFormatter getProgressFormatter();
    void setProgressFormatter(AbstractProgressFormatter progressFormatter);
    String getText();
    void inputValueChanged();
}
