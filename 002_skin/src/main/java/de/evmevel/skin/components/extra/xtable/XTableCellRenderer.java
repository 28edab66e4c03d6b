package de.evmevel.skin.components.extra.xtable;

import de.evmevel.skin.components.extra.textfield.FormatDefaults;
import de.evmevel.skin.components.fieldlevel.PBrowse;
import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * This type is used internally to separate the look of a PBrowse column cell
 * from that of the default JTable cell. The paint passes additional style
 * information to components if it finds it in the TableModel. This is because
 * the PBrowse column classes offer some more style settings than the default
 * JTable.
 */
public class XTableCellRenderer implements TableCellRenderer {

    /**
     * Border with the cell insets for cells without focus.
     */
    private Border emptyBorder;

    /**
     * Extra insets to provide additional style information for the focused
     * cell.
     */
    private Border selectionBorder;

    /**
     * These colors are used for selected cells while the PBrowse lacks focus.
     */
    private Color noFocusButSelectedBgColor = UIManager.getColor("Panel.background");

    private Color noFocusButSelectedFgColor = Color.BLACK;

    public XTableCellRenderer(int topInset, int leftInset, int bottomInset, int rightInset) {
        emptyBorder = BorderFactory.createEmptyBorder(topInset, leftInset, bottomInset, rightInset);
        // The look-and-feel focus border wraps the same padding as emptyBorder, so the cell
        // padding is kept while the cell has focus.
        selectionBorder = BorderFactory.createCompoundBorder(UIManager
                .getBorder("Table.focusCellHighlightBorder"), BorderFactory.createEmptyBorder(topInset,
                leftInset, bottomInset, rightInset));
    }
    
    /**
     * Prepares a renderer to be painted into the specified table cell.
     * Uses the renderer of the cell value or, if none, of the column.
     * Colors are taken from the PBrowse cell colors unless the cell is
     * selected and selection highlighting is enabled.
     * @param table The PBrowse to render
     * @param value The cell value  
     * @param isSelected the cell is selected
     * @param hasFocus the cell has the focus
     * @param row the row number at which the cell is in the table. 
     * @param column the column number at which the cell is in the table.
     * @return the 'decorated' renderer corresponding to the table cell
     *  
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        PBrowseColumn col = (PBrowseColumn) ((XTable) table).getColumnModel().getColumn(column);
        Font cellFont = col.getFont();

        PBrowse pb = (PBrowse) table;

        Color col1[] = pb.getCellColors(row, column, value);
        Color fg = col1[0];
        Color bg = col1[1];
        ITableCellWidget ctrl = null;


        // if value == null just render on empty control
        if (value == null) {
        	// The column's shared renderer is used with its data type and format as last set; only
        	// the input is cleared.
        	ctrl = col.getRenderer();
            ctrl.setInputValue(null);
        } else {
            XTableCellValue t = (XTableCellValue) value;
            // The cell's own renderer wins; the column renderer is only a fallback.
            ctrl = t.getRenderer();

            // no renderer available? take column default
            if (ctrl == null) {
                ctrl = col.getRenderer();
            }

            String dataType = t.getDataType();
            // The precedence is the same as in XTableCellEditor: a format is applied only with the
            // cell's data type, otherwise the column's type and format are used.
            if (dataType != null) {
                ctrl.setDataType(dataType);
                
            	String format = t.getFormat();
            	if (format == null) {
            		// No cell format: the column's format for the column's type, else the type's default.
            		format = dataType.equals(col.getDataType()) ? col.getFormat()
            				: FormatDefaults.getDefaultFormat(ctrl.getDataType());
            	}
            	ctrl.setFormat(format);
            } else {
                ctrl.setDataType(col.getDataType());
                ctrl.setFormat(col.getFormat());
            }
            
            ctrl.setInputValue(t.getInputValue());
            

            if (t.getFont() != null) {
                cellFont = t.getFont();
            }
        }

        JComponent rc = ctrl.getJComponent();
        // Renderer components are reused across cells, so the flag is reset on every call; only a
        // focused check box gets "true".
        rc.putClientProperty("TB_FOCUS_OVERRIDE", "false");
        if (rc instanceof JCheckBox && hasFocus)
            rc.putClientProperty("TB_FOCUS_OVERRIDE", "true");
        // When selection highlighting is off, selected cells keep the PBrowse cell colors.
        if (isSelected && pb.isSelectionHighlightEnabled()) {
            if (pb.hasFocus()) {
                rc.setBackground(table.getSelectionBackground());
                rc.setForeground(table.getSelectionForeground());
            } else {
                rc.setBackground(noFocusButSelectedBgColor);
                rc.setForeground(noFocusButSelectedFgColor);
            }
        } else {
            rc.setBackground(bg);
            rc.setForeground(fg);
        }
        if (hasFocus && pb.isFocusHighlightEnabled()) {
            rc.setBorder(selectionBorder);
        } else {
            rc.setBorder(emptyBorder);
        }
        // Font precedence is cell value, then column, then table.
        if (cellFont == null) {
            cellFont = table.getFont();
        }

        rc.setFont(cellFont);
        return rc;
    }
}
