/*
 * Builds a one-column table whose model holds only row IDs, while per-row values, icons and colors
 * live in maps keyed by that ID. When a row is painted, the single renderer panel looks up the ID,
 * pushes each column value into its registered child component through a reflected setter, applies
 * per-column colors, and then stamps the row component. The row component and child mappings
 * should be set before rows are painted. Between startMultiRowAppend and finishMultiRowAppend,
 * model events and repaints are held back and replaced by one data change event at the end.
 */
package de.evmevel.skin.components.extra.xtable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * With this table class you can add a custom row component to a table. The whole row is rendered by that component, whose
 * children are filled with the row data via registered setter methods. The table lives in its own JScrollPane, see
 * getOuterComponent(). There is a public interface giving methods to display icons, foreground and background colors into
 * row cells.
 */
public class XCustomRowTable extends JTable
{

    /**
     * Created in the constructor, so setBackground calls made while the JTable constructor
     * installs look-and-feel defaults run before it exists, which the try in setBackground covers.
     */
    protected JScrollPane scroller;

    private CustomTableModel tableModel;

    private CustomCellRenderer customRenderer;

    /**
     * Row IDs in display order, parallel to rowData; getRowIndex and getRowIDAt search it.
     */
    private Vector<String> rowIDs;

    /**
     * One single-element vector per row holding only the row ID, which the model returns as the
     * cell value.
     */
    private Vector<Vector<String>> rowData;

    /**
     * Column values per row ID; array index i feeds the child registered for column index i.
     * Appending the same ID twice makes both rows show the latest array.
     */
    private HashMap<String, String[]> customRowData;

    private HashMap<String, HashMap<Integer, Icon>> icons;

    private HashMap<String, HashMap<Integer, Color>> fgColors;

    private HashMap<String, HashMap<Integer, Color>> bgColors;

    private TableColumn customColumn;

    /**
     * Maps a column index to its child component and setter; array entries with no mapping are not
     * displayed.
     */
    private HashMap<Integer, ChildConfig> childConfigs = new HashMap<Integer, ChildConfig>();

    /**
     * True from startMultiRowAppend until finishMultiRowAppend; while set, inserts, deletes and
     * per-cell repaints are not signalled.
     */
    private boolean multiRowAppend = false;

    /**
     * Row background when unselected, kept in step with the table background by the setBackground
     * override.
     */
    private Color normalBG;

    private Color selectedBG;

    private class ChildConfig
    {
        private JComponent component;

        private Method setValueMethod;

        private boolean iconConfig;

        /**
         * Enabled state the child had when the table disabled it, restored on re-enable.
         */
        private boolean savedEnabled;

        /**
         * State last applied by the table; repeated calls with the same value do nothing, so
         * disabling twice does not overwrite savedEnabled with false.
         */
        private boolean lastEnabled = true;

        public ChildConfig(JComponent component, String methodName, boolean iconConfig)
        {
            this.component = component;
            this.iconConfig = iconConfig;
            // getMethod finds only public methods, including inherited ones. An icon setter is
            // looked up with an Icon parameter first, then with ImageIcon; if both fail the trace
            // is printed and setValueMethod stays null.
            if (iconConfig)
            {
                try
                {
                    setValueMethod = component.getClass().getMethod(methodName, Icon.class);
                    setValueMethod.setAccessible(true);
                }
                catch (NoSuchMethodException ex)
                {
                    try
                    {
                        setValueMethod = component.getClass().getMethod(methodName, ImageIcon.class);
                        setValueMethod.setAccessible(true);
                    }
                    catch (Exception ex2)
                    {
                        ex2.printStackTrace();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                try
                {
                    setValueMethod = component.getClass().getMethod(methodName, String.class);
                    setValueMethod.setAccessible(true);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        public void setComponentEnabled(boolean enabled)
        {
            if (enabled != lastEnabled)
            {
                if (enabled)
                    component.setEnabled(savedEnabled);
                else
                {
                    savedEnabled = component.isEnabled();
                    component.setEnabled(false);
                }

                lastEnabled = enabled;
            }
        }

        @SuppressWarnings("unused")
        public JComponent getComponent()
        {
            return component;
        }

        @SuppressWarnings("unused")
        public Method getMethod()
        {
            return setValueMethod;
        }

        public boolean isIconConfig()
        {
            return iconConfig;
        }
    }

    public class CustomTableModel extends AbstractTableModel
    {

        public int getRowCount()
        {
            // Row count comes straight from rowData, so the table learns of appended or cleared
            // rows only through the fired model events.
            return rowData.size();
        }

        public int getColumnCount()
        {
            return 1;
        }

        public Object getValueAt(int row, int col)
        {
            // The cell value is the row ID, which the renderer uses as the key into the per-row
            // maps.
            return rowData.elementAt(row).firstElement();
        }

    } // CustomTableModel

    /**
     * One panel is shared by all rows and refilled on each call, so its children show only the row
     * currently being painted.
     */
    public class CustomCellRenderer implements TableCellRenderer
    {

        private SpecialRenderComponent specialComp;

        public CustomCellRenderer()
        {
            specialComp = new SpecialRenderComponent();
        }

        public void setCustomRowComponent(JComponent comp)
        {
            // Placed in the center so the row component fills the whole cell, which spans the
            // single column.
            specialComp.add(comp, BorderLayout.CENTER);
            specialComp.validate();
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            specialComp.setData(String.valueOf(value), isSelected, hasFocus,
                    row, column);
            return specialComp;
        }

    } // CustomCellRenderer

    private class SpecialRenderComponent extends JPanel
    {
        private FocusRectangleBorder focusBorder = new FocusRectangleBorder(
                Color.BLACK, 1);

        public SpecialRenderComponent()
        {
            super(new BorderLayout());
            setOpaque(true);
        }

        public void setData(String rowID, boolean isSelected, boolean hasFocus,
                int row, int col)
        {
            try
            {
                Color fgColor, bgColor;
                Icon icon;

                // When no array is stored for the ID, the children are left as set by the
                // previously painted row.
                String[] contentCol = customRowData.get(rowID);
                if (contentCol != null)
                {
                    // Iterates over the array length, so mappings with an index at or beyond it
                    // are not filled for this row.
                    for (int i = 0; i < contentCol.length; i++)
                    {
                        ChildConfig config = childConfigs.get(new Integer(i));
                        if (config != null)
                        {
                            if (config.isIconConfig())
                            {
                                try
                                {

                                    // A row without an icon map throws and a missing column gives
                                    // null; either way the child is set to a null icon, so an icon
                                    // from an earlier row does not remain.
                                    icon = (Icon) (((HashMap<?, ?>) icons
                                            .get(rowID)).get(i));
                                    config.setValueMethod
                                            .invoke(config.component, icon);
                                }
                                catch (Exception ex)
                                {
                                    config.setValueMethod.invoke(
                                            config.component, (Icon) null);
                                }
                            }
                            else
                            {
                                config.setValueMethod.invoke(config.component,
                                        contentCol[i]);
                            }
                            try
                            {
                                // Missing maps or entries give null, which in Swing makes the
                                // child use its parent's color.
                                fgColor = fgColors.get(rowID).get(i);
                            }
                            catch (Exception ex)
                            {
                                fgColor = null;
                            }
                            config.component.setForeground(fgColor);

                            try
                            {
                                bgColor = bgColors.get(rowID).get(i);
                            }
                            catch (Exception evx)
                            {
                                bgColor = null;
                            }
                            config.component.setBackground(bgColor);

                            // Children are opaque only with their own background; otherwise the
                            // panel's selected or normal background shows through.
                            if (bgColor == null)
                                config.component.setOpaque(false);
                            else
                                config.component.setOpaque(true);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (isSelected)
                setBackground(selectedBG);
            else
                setBackground(normalBG);

            if (hasFocus)
                super.setBorder(focusBorder);
            else
                super.setBorder(null);
        }
    }

    private class FocusRectangleBorder extends LineBorder
    {
        private Paint dottedPaint;

        private BasicStroke stroke;

        public FocusRectangleBorder(Color color, int thickness)
        {
            super(color, thickness);
            stroke = new BasicStroke(thickness);
            // A 2x2 texture with the pixels at (0,0) and (1,1) in the border color and the others
            // transparent tiles into a checkerboard, so lines drawn with it look dotted.
            BufferedImage bimg = new BufferedImage(2, 2,
                    BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2d = bimg.createGraphics();
            g2d.setPaint(color);
            g2d.drawLine(0, 0, 0, 0);
            g2d.drawLine(1, 1, 1, 1);
            dottedPaint = new TexturePaint(bimg,
                    new Rectangle(0, 0, 2, 2));
        }

        public void paintBorder(Component c, Graphics g, int x, int y,
                int width, int height)
        {
            // Draws on a copy of the Graphics so the stroke and paint do not leak into later
            // painting; the copy is disposed afterwards.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setStroke(stroke);
            g2d.setPaint(dottedPaint);
            // Inset by half the thickness so the centered stroke stays inside the bounds. Example:
            // thickness 1 gives an offset of 0 and a rectangle of width-1 by height-1, whose right
            // edge lands on the last pixel column.
            g2d.drawRect(x + thickness / 2, y + thickness / 2, width
                    - thickness, height - thickness);

            g2d.dispose();
        }
    } // FocusRectangleBorder

    public XCustomRowTable()
    {
        super();

        rowIDs = new Vector<String>();
        rowData = new Vector<Vector<String>>();

        tableModel = new CustomTableModel();
        // The model must be set before column 0 is fetched, since the column model is created from
        // the model's single column.
        setModel(tableModel);

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        customRowData = new HashMap<String, String[]>();
        icons = new HashMap<String, HashMap<Integer, Icon>>();
        fgColors = new HashMap<String, HashMap<Integer, Color>>();
        bgColors = new HashMap<String, HashMap<Integer, Color>>();

        customColumn = getColumnModel().getColumn(0);

        customRenderer = new CustomCellRenderer();
        customColumn.setCellRenderer(customRenderer);

        scroller = new JScrollPane(this);

        // hide the table header
        getTableHeader().setPreferredSize(new Dimension(-1, 0));

        // init selected and normal background colors...
        try
        {
            normalBG = UIManager.getColor("Table.background");
            selectedBG = UIManager.getColor("Table.selectionBackground");
        }
        catch (Exception ex)
        {
        }

        // Fallbacks when the look and feel defines no table colors.
        if (selectedBG == null)
            selectedBG = Color.GRAY;

        if (normalBG == null)
            normalBG = Color.WHITE;

        // Goes through the override, which also colors the viewport below the last row.
        setBackground(normalBG);

    }

    /**
     * Also stores normalBG, so the unselected row color follows the table background, and colors
     * the viewport so the area below the last row matches.
     */
    public void setBackground(Color bg)
    {
        normalBG = bg;
        super.setBackground(bg);
        try
        {
            scroller.getViewport().setBackground(bg);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Used from the next paint on; no repaint is triggered here.
     */
    public void setSelectedBackground(Color sbg)
    {
        selectedBG = sbg;
    }

    public Color getSelectedBackground()
    {
        return selectedBG;
    }

    public JComponent getOuterComponent()
    {
        return scroller;
    }

    public void setRowComponent(JComponent rowComp)
    {
        customRenderer.setCustomRowComponent(rowComp);
    }

    /**
     * columnIndex is the index into the array given to appendRow, and the named method must be
     * public and take one String. Registering an index again replaces the earlier mapping.
     */
    public void registerDataChildMapping(int columnIndex, JComponent compRef,
            String setValueMethod)
    {
        childConfigs.put(new Integer(columnIndex), new ChildConfig(compRef,
                setValueMethod, false));
    }

    /**
     * Icons for this column come from setIconAt, not from the row's array, though that array must
     * still be long enough to reach the index.
     */
    public void registerDataChildMappingIcon(int columnIndex,
            JComponent compRef, String setIconMethod)
    {
        childConfigs.put(new Integer(columnIndex), new ChildConfig(compRef,
                setIconMethod, true));
    }

    /**
     * The per-row map is created on demand, so styling can be set for an ID before its row is
     * appended; emptyTable discards it.
     */
    public void setIconAt(String rowID, int columnIndex, Icon icon)
    {
        HashMap<Integer, Icon> colIcons = icons.get(rowID);
        if (colIcons == null)
        {
            colIcons = new HashMap<Integer, Icon>();
            icons.put(rowID, colIcons);
        }
        colIcons.put(new Integer(columnIndex), icon);
        if (!multiRowAppend)
            repaint();
    }

    public void setForegroundAt(String rowID, int columnIndex, Color color)
    {
        HashMap<Integer, Color> colColors = fgColors.get(rowID);
        if (colColors == null)
        {
            colColors = new HashMap<Integer, Color>();
            fgColors.put(rowID, colColors);
        }
        colColors.put(new Integer(columnIndex), color);
        if (!multiRowAppend)
            repaint();
    }

    public void setBackgroundAt(String rowID, int columnIndex, Color color)
    {
        HashMap<Integer, Color> colColors = bgColors.get(rowID);
        if (colColors == null)
        {
            colColors = new HashMap<Integer, Color>();
            bgColors.put(rowID, colColors);
        }
        colColors.put(new Integer(columnIndex), color);
        if (!multiRowAppend)
            repaint();
    }

    /**
     * Sets the flag before emptying, so the delete event is skipped and the single event from
     * finishMultiRowAppend covers it.
     */
    public void startMultiRowAppend(boolean preserveRows)
    {
        multiRowAppend = true;
        if (!preserveRows)
            emptyTable();
    }

    public void emptyTable()
    {
        // Size is read before clearing, for the range of the delete event.
        int rows = rowData.size();

        rowIDs.clear();
        rowData.clear();
        // Icons and colors are cleared as well, so they must be set again after rows are
        // re-appended.
        customRowData.clear();
        fgColors.clear();
        bgColors.clear();
        icons.clear();

        if (!multiRowAppend)
            tableModel.fireTableRowsDeleted(0, rows - 1);
    }

    public void appendRow(String rowID, String[] rowData_)
    {
        // The model row stores only the ID; the values go to customRowData.
        Vector<String> newRow = new Vector<String>();
        newRow.add(rowID);
        rowData.add(newRow);
        customRowData.put(rowID, rowData_);
        rowIDs.add(rowID);
        // Fires an insert for the new row only.
        if (!multiRowAppend)
            tableModel.fireTableRowsInserted(rowData.size() - 1, rowData.size() - 1);
    }

    /**
     * Ends the batch with one data changed event covering all rows, then selects the given row if it
     * exists.
     */
    public void finishMultiRowAppend(String selectedRowID)
    {
        tableModel.fireTableDataChanged();
        if (selectedRowID != null)
        {
            int index = getRowIndex(selectedRowID);
            // With an ID that is not present the selection is cleared and nothing is selected; a
            // null ID skips this step.
            getSelectionModel().clearSelection();
            if (index >= 0)
                getSelectionModel().addSelectionInterval(index, index);
        }
        scroller.repaint();
        // Cleared last, so later setIconAt or appendRow calls signal and repaint immediately
        // again.
        multiRowAppend = false;
    }

    public int getRowIndex(String rowID)
    {
        // Returns the first matching index, or -1 when the ID is absent.
        return rowIDs.indexOf(rowID);
    }

    public String getRowIDAt(int index)
    {
        // An index out of range returns an empty string instead of throwing; for example
        // getRowIDAt(-1) gives "".
        try
        {
            return rowIDs.elementAt(index);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public void setEnabled(boolean enabled)
    {
        // Each child is told before the table itself, and keeps its own enabled state aside so it
        // gets it back on re-enable.
        Vector<?> vHelperConfigs = new Vector<Object>(childConfigs.values());
        for (int i = 0; i < vHelperConfigs.size(); i++)
            ((ChildConfig) vHelperConfigs.elementAt(i))
                    .setComponentEnabled(enabled);

        super.setEnabled(enabled);
    }

} // XCustomRowTable
