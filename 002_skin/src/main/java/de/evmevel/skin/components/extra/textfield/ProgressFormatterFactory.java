/*
 * Chooses the formatter for a widget from its data type and format string, reusing the one already
 * stored on the widget while it still fits. The table maps each data type to the formatter class
 * it expects; an integer whose format contains "HH:MM" gets a time formatter instead of a number
 * formatter. A newly built formatter is stored back on the widget so the next call can reuse it.
 */
package de.evmevel.skin.components.extra.textfield;

import de.evmevel.skin.components.fieldlevel.IFormattedWidget;

import javax.swing.JFormattedTextField;

public class ProgressFormatterFactory extends JFormattedTextField.AbstractFormatterFactory
{
    /**
     * Type names are matched exactly, case included; the table is only consulted for the reuse
     * check.
     */
    private static final Object[][] mapping = new Object[][] {
        {"character", ProgressMaskFormatter.class},
        {"date", ProgressDateFormatter.class},
        {"datetime", ProgressDateFormatter.class},
        {"logical", ProgressLogicalFormatter.class},
        {"decimal", ProgressNumberFormatter.class},
        {"integer", ProgressNumberFormatter.class}
    };

    public ProgressFormatterFactory() {
    }

    /**
     * The field must implement IFormattedWidget, otherwise the cast throws ClassCastException.
     */
    public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField field)
    {
        return getFormatter((IFormattedWidget)field);
    }
    
    public static JFormattedTextField.AbstractFormatter getFormatter(IFormattedWidget widget)
    {
        String dataType = widget.getDataType();
        String format = widget.getFormat();
        AbstractProgressFormatter progressFormatter = widget.getProgressFormatter();
        if (progressFormatter!=null)
        {
            // Reuse needs the expected class and an unchanged format; for an integer time format,
            // any class other than the mapped number formatter is reused if the format is
            // unchanged.
            for (int i=0; i<mapping.length; i++) {
                if (((String)mapping[i][0]).equals(dataType)) {
                    if ( ((Class)mapping[i][1]).equals(progressFormatter.getClass()) ) {
                        if (progressFormatter.getFormat().equals(widget.getFormat())) {
                            // Reuse existing formatter, as nothing has changed:
                            return progressFormatter;
                        }
                    }
                    else if ("integer".equals(dataType) && format.toUpperCase().indexOf("HH:MM")>-1) {
                        if (progressFormatter.getFormat().equals(widget.getFormat())) {
                            return progressFormatter;
                        }
                    }
                }
            }
        }

        // For a data type outside these names nothing is built, and the widget's current
        // formatter, possibly null, is stored again and returned.
        if ("character".equals(dataType)) {
            progressFormatter = new ProgressMaskFormatter(widget, format);
        }
        else if ("integer".equals(dataType) && format.toUpperCase().indexOf("HH:MM")>-1) {
            progressFormatter = new ProgressTimeFormatter(widget, format);
        }
        else if ("decimal".equals(dataType) || "integer".equals(dataType)) {
            progressFormatter = new ProgressNumberFormatter(widget, format);
        }
        else if ("date".equals(dataType) || "datetime".equals(dataType)) {
            progressFormatter = new ProgressDateFormatter(widget, format);
        }
        else if ("logical".equals(dataType)) {
            progressFormatter = new ProgressLogicalFormatter(widget, format);
        }
        widget.setProgressFormatter(progressFormatter);
        return progressFormatter;
    }
}
