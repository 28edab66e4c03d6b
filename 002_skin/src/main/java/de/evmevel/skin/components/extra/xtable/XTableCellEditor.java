package de.evmevel.skin.components.extra.xtable;

import de.evmevel.skin.components.extra.textfield.FormatDefaults;
import de.evmevel.skin.components.fieldlevel.PBrowse;
import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for xtables
 */
public class XTableCellEditor extends DefaultCellEditor implements TableCellEditor {
    XTableCellValue cellValue;
    ITableCellWidget cellEditor;

    /**
     * Constructor with text field as the editor component.
     */
    public XTableCellEditor(JTextField textField) {
        super(textField);
        // The editor widget must implement ITableCellWidget, otherwise the cast throws
        // ClassCastException.
        cellEditor = (ITableCellWidget) textField;
        // Text fields start editing on a double click. Combo and check boxes use 0, which
        // DefaultCellEditor satisfies on any click.
        this.setClickCountToStart(2);
        
        // remove the Format Delegate key listener.
        KeyListener keyListeners[] = textField.getKeyListeners();
        for (int i = 0; i < keyListeners.length; i++) {
        	KeyListener l = keyListeners[i];
        	// Matching a substring of the class name also removes inner classes of
        	// AbstractDelegate, whose names extend it.
        	if (l.getClass().getName().indexOf(
        			"de.evmevel.skin.components.delegate.AbstractDelegate") > -1) {
        		textField.removeKeyListener(l);
        	}
        }

    }

    /**
     * Constructor with combo box as the editor component.
     */
    public XTableCellEditor(JComboBox comboBox) {
        super(comboBox);
        cellEditor = (ITableCellWidget) comboBox;
        this.setClickCountToStart(0);

    }

    /**
     * Constructor with check box as the editor component.
     */
    public XTableCellEditor(JCheckBox checkBox) {
        super(checkBox);
        cellEditor = (ITableCellWidget) checkBox;
        this.setClickCountToStart(0);
    }

    /**
     * Prepares the editor for editing the table cell value.
     * 
     * @param table the PBrowse the cell editor is going to edit.
     * @param value the cell value.
     * @param row the row number at which the cell is in the table. 
     * @param column the column number at which the cell is in the table.
     * @return the component to use as the cell editor.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Object v = null;
        JComponent comp;

        try {
            comp = (JComponent) super
                    .getTableCellEditorComponent(table, value, isSelected, row, column);

        } catch (NullPointerException ex) {
            // A NullPointerException in the base editor yields no editor component.
            return null;
        }

        cellValue = (XTableCellValue) value;

        // The table must be a PBrowse with PBrowseColumn columns, otherwise the casts throw.
        PBrowse pb = (PBrowse) table;
        Color col[] = pb.getCellColors(row, column, value);
        Color fg = col[0];
        Color bg = col[1];

        PBrowseColumn col1 = (PBrowseColumn) pb.getColumnModel().getColumn(column);

        // The cell's data type overrides the column's, and its format is applied only together
        // with it. With no cell data type, the column's type and format are both used.
        String dataType = cellValue.getDataType();
        if (dataType != null) {
        	cellEditor.setDataType(dataType);
        	
        	String format = cellValue.getFormat();
        	if (format == null) {
        		// No cell format: the column's format for the column's type, else the type's default.
        		format = dataType.equals(col1.getDataType()) ? col1.getFormat()
        				: FormatDefaults.getDefaultFormat(cellEditor.getDataType());
        	}
        	cellEditor.setFormat(format);
        } else {
        	cellEditor.setDataType(col1.getDataType());
        	cellEditor.setFormat(col1.getFormat());
        }
        try {
        	cellEditor.setInputValue(cellValue.getInputValue());
        } catch (Exception e) {
        	// If the input value is rejected, the error is ignored and the editor keeps its
        	// previous content.
        	;
        }

        // row ID for the client property
        String rowID = pb.getRowIDAt(row);
        if (comp instanceof JComboBox) {
            JComboBox cb = (JComboBox) comp;
            // The item whose string equals the value's string is selected. With no match, the
            // previous selection stays.
            String v1 = value.toString(); // combobox-value
            int cc = cb.getItemCount();
            for (int i = 0; i < cc; i++) {
                String v2 = cb.getItemAt(i).toString(); // allowed value
                if (v2.equals(v1)) {
                    cb.setName(null);
                    cb.setSelectedIndex(i);
                    break;
                }
            }
        } else if (comp instanceof JTextField) {
            JTextField ce = (JTextField) comp;
            // Selecting all text makes typing replace the value.
            ce.selectAll();
        }

        // Font precedence is cell value, then column, then table.
        Font cellFont = col1.getFont();
        if (cellFont == null) {
            cellFont = pb.getFont();
        }
        if (cellValue != null && cellValue.getFont() != null) {
            cellFont = cellValue.getFont();
        }
        comp.setFont(cellFont);
        comp.setForeground(fg);
        comp.setBackground(bg);
        comp.setOpaque(true);
        // The row ID comes from the model's row order, so it stays correct while the table is
        // sorted.
        comp.putClientProperty("xtable.row", rowID);

        return comp;
    }

    /**
     * Returns the value contained in the editor.
     * @return (new) value to be put in the cell 
     */
    public Object getCellEditorValue() {
        Object newObj = null;
        // The editor's input is written into the cell's existing value object, which is then
        // returned changed in place.
        cellValue.setInputValue(cellEditor.getInputValue());
        newObj = cellValue;         

        return newObj;
    }
}
