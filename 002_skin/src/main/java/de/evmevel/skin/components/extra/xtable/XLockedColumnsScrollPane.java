/*
 * Shows a JTable in a scroll pane whose first numLockedColCount columns stay fixed while the rest
 * scroll horizontally. RowHeader paints those columns' cells in the row header and hosts their
 * cell editor, and RowHeaderTitle paints their header cells in the upper-left corner.
 * EventDispatcher forwards mouse input on both to the real table or its header, with whose
 * coordinates they line up. TableViewport hides the locked columns in the main view by shifting
 * its reported position by fixedWidth. calculateSizes has to run before revalidateComponents, and
 * TableEventHandler repeats that pair when the table's model or columns change.
 */
package de.evmevel.skin.components.extra.xtable;

import de.evmevel.skin.components.fieldlevel.PBrowse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class XLockedColumnsScrollPane extends XTableScrollPane
{

    /**
     * Table whose leading columns are locked; set by resetTable and read by every inner class.
     */
    private JTable table;
    /**
     * Number of leading columns drawn in the row header instead of scrolling; with 0, RowHeader
     * paints nothing and fixedWidth stays 0.
     */
    private int numLockedColCount = 0;

    private RowHeader rowHeaderComponent;
    private RowHeaderTitle rowHeaderTitleComponent;
    private TableEventHandler handler;

    /**
     * Kept so resetTable can unregister the listeners aimed at a previous table before adding ones
     * for the new table.
     */
    private EventDispatcher tableDispatcher;
    private EventDispatcher headerDispatcher;

    /**
     * These sizes are reset and refilled in place by calculateSizes, and the getters hand out
     * these same objects, so callers see later updates.
     */
    private Dimension tableSize;
    private Dimension fixedSize;
    private Dimension unfixedSize;
    /**
     * Sum of the locked columns' preferred widths, the amount TableViewport shifts the view by.
     */
    private int fixedWidth;
    /**
     * Count of leading columns whose running preferred width stays under this pane's width; with a
     * pane 250 wide and widths 80, 60, 120 the running sums are 80, 140, 260, giving 2.
     */
    private int maxLockedColCount;

    /**
     * The browse component becomes the viewport view, so it has to be a JTable; the row header and
     * corner are installed first because setViewportView immediately calls resetTable, which
     * attaches dispatchers to them.
     */
    public XLockedColumnsScrollPane(PBrowse b)
    {

        setBrowse(b);
        handler = new TableEventHandler();
        rowHeaderComponent = new RowHeader();
        rowHeaderTitleComponent = new RowHeaderTitle();
        setRowHeaderView(rowHeaderComponent);
        setCorner(UPPER_LEFT_CORNER, rowHeaderTitleComponent);
        setViewportView(b);
        setBackground(b.getBackground());

    }

    /**
     * Also colours the viewport and row header; exceptions, such as from a null row header before
     * setRowHeaderView has run, are swallowed so the call never fails.
     */
    public void setBackground(Color c)
    {

        super.setBackground(c);
        try
        {
            this.getViewport().setBackground(c);
        }
        catch (Exception e)
        {
        }
        try
        {
            this.getRowHeader().setBackground(c);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Creates the row header viewport through the superclass's factory, bypassing this class's
     * TableViewport, so the row header is not shifted by fixedWidth.
     */
    public void setRowHeaderView(Component view)
    {

        if (getRowHeader() == null)
            setRowHeader(super.createViewport());
        getRowHeader().setView(view);
    }

    /**
     * Factory JScrollPane uses for its main viewport, so the main view reports positions and size
     * relative to the unlocked columns.
     */
    protected JViewport createViewport()
    {
        return new TableViewport();
    }

    /**
     * A view that is not a JTable fails the cast; null clears the table and skips all setup.
     */
    @Override
    public void setViewportView(Component view)
    {
        super.setViewportView(view);
        resetTable((JTable) view);
    }

    /**
     * Rewires everything for the given table: dropping the previous dispatchers before creating
     * new ones keeps the row header and corner from forwarding to two targets, and removing the
     * handler before adding it keeps a repeated call on the same models from registering it twice.
     */
    private void resetTable(JTable oldTable)
    {

        table = oldTable;

        if (table == null)
            return;

        rowHeaderComponent.setBackground(table.getBackground());
        rowHeaderComponent.setForeground(table.getForeground());

        removeEventDispatcher(rowHeaderComponent, tableDispatcher);
        removeEventDispatcher(rowHeaderTitleComponent, headerDispatcher);

        tableDispatcher = new EventDispatcher(table);
        headerDispatcher = new EventDispatcher(table.getTableHeader());

        addEventDispatcher(rowHeaderComponent, tableDispatcher);
        addEventDispatcher(rowHeaderTitleComponent, headerDispatcher);

        // With locked columns, auto-resize is turned off so the table keeps the preferred widths
        // that calculateSizes adds up, rather than fitting all columns into the viewport width.
        if (numLockedColCount > 0)
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        calculateSizes();

        table.getModel().removeTableModelListener(handler);
        table.getModel().addTableModelListener(handler);
        table.getSelectionModel().removeListSelectionListener(handler);
        table.getSelectionModel().addListSelectionListener(handler);
        table.getColumnModel().removeColumnModelListener(handler);
        table.getColumnModel().addColumnModelListener(handler);
        table.addPropertyChangeListener(handler);
    }

    /**
     * Widths come from preferred column widths and height from the per-row heights. Example: three
     * columns of 80, 60 and 120 with two locked give fixedWidth 140, tableSize width 260 and
     * unfixedSize width 120.
     */
    private void calculateSizes()
    {

        if (table == null)
            return;

        // This pane's width is used only for counting maxLockedColCount.
        Dimension visibleSize = this.getSize();
        // Saved so the scroll position can be moved by the change in fixedWidth at the end.
        int oldFixedWidth = fixedWidth;
        TableColumnModel columnModel = table.getColumnModel();

        if (tableSize == null)
            tableSize = new Dimension();
        else
        {
            tableSize.width = 0;
            tableSize.height = 0;
        }

        fixedWidth = 0;
        maxLockedColCount = 0;

        // fixedWidth muss korrekt gesetzt werden, da es in
        // TableViewport.getViewPosition() verwendet wird
        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {

            int w = columnModel.getColumn(i).getPreferredWidth();
            if (i < numLockedColCount)
                fixedWidth += w;
            tableSize.width += w;
            if (tableSize.width < visibleSize.width)
                maxLockedColCount++;
        }

        // Summing row by row follows tables whose rows differ in height; an empty table gives
        // height 0.
        for (int i = 0; i < table.getRowCount(); i++)
        {
            tableSize.height += table.getRowHeight(i);
        }

        if (fixedSize == null)
            fixedSize = new Dimension();
        else
        {
            fixedSize.width = 0;
            fixedSize.height = 0;
        }

        fixedSize.width = fixedWidth;
        fixedSize.height = tableSize.height;

        if (unfixedSize == null)
            unfixedSize = new Dimension();
        else
        {
            unfixedSize.width = 0;
            unfixedSize.height = 0;
        }

        unfixedSize.width = tableSize.width - fixedWidth;
        unfixedSize.height = tableSize.height;

        // Scrollbar an die alte Position anpassen
        try
        {
            // Trace with fixedWidth going from 0 to 140: TableViewport reports the underlying x
            // minus 140, 140 is added here, and setViewPosition adds 140 again, so the underlying
            // position moves 140 right and the newly locked columns leave the scrolled area. Any
            // exception leaves the position as it was.
            int delta = fixedWidth - oldFixedWidth;
            Point p = getViewport().getViewPosition();
            p.x += delta;
            getViewport().setViewPosition(p);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sizes the row header to the locked block so its viewport is fixedWidth wide, then lays out
     * and repaints it, the corner and the pane; call after calculateSizes so fixedSize is current.
     */
    private void revalidateComponents()
    {
        rowHeaderComponent.setPreferredSize(fixedSize);
        rowHeaderComponent.revalidate();
        rowHeaderComponent.repaint();
        rowHeaderTitleComponent.revalidate();
        rowHeaderTitleComponent.repaint();
        revalidate();
        repaint();
    }

    public Dimension getTableSize()
    {
        return tableSize;
    }

    public Dimension getTableFixedSize()
    {
        return fixedSize;
    }

    public Dimension getTableUnFixedSize()
    {
        return unfixedSize;
    }

    public int getFixedWidth()
    {
        return fixedWidth;
    }

    public int getFixedColCount()
    {
        return numLockedColCount;
    }

    /**
     * Works before a table is set: calculateSizes then returns at once, and sizes are computed
     * when a table arrives.
     */
    public void setNumLockedColumns(int cnt)
    {

        numLockedColCount = cnt;

        if (table != null && numLockedColCount > 0)
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        calculateSizes();
        revalidateComponents();
    }

    private static void addEventDispatcher(Component c, EventDispatcher d)
    {
        c.addMouseListener(d);
        c.addMouseMotionListener(d);
        c.addMouseWheelListener(d);
    }

    /**
     * Mirrors addEventDispatcher; AWT ignores a null listener, so the first resetTable call, with
     * no earlier dispatcher, is a no-op here.
     */
    private static void removeEventDispatcher(Component c, EventDispatcher d)
    {
        c.removeMouseListener(d);
        c.removeMouseMotionListener(d);
        c.removeMouseWheelListener(d);
    }

    /**
     * Main viewport that hides the locked columns: its view size is only the unlocked part, so the
     * horizontal scroll range covers just those columns.
     */
    class TableViewport extends JViewport
    {

        public Dimension getViewSize()
        {
            return unfixedSize;
        }

        /**
         * With fixedWidth 140, an underlying x of 140 is reported as 0, the left edge of the
         * scrolling part.
         */
        public Point getViewPosition()
        {
            Point p = super.getViewPosition();
            p.x -= fixedWidth;
            return p;
        }

        /**
         * Adds fixedWidth back before delegating; the caller's Point is changed in place.
         */
        public void setViewPosition(Point p)
        {
            p.x += fixedWidth;
            super.setViewPosition(p);
        }
    }

    /**
     * Corner component drawing the locked columns' header cells with the real header's renderers
     * and geometry.
     */
    class RowHeaderTitle extends JPanel
    {

        public RowHeaderTitle()
        {

            setDoubleBuffered(true);
            setOpaque(false);
        }

        /**
         * The default renderer is fetched once, and only when a column has no renderer of its own;
         * rectangles come from the real header, whose locked columns start at its left edge just
         * as this corner does.
         */
        public void paint(Graphics g)
        {

            if (table == null)
                return;

            JTableHeader header = table.getTableHeader();
            TableColumnModel cmodel = header.getColumnModel();
            Component comp = null;
            TableColumn draggedColumn = header.getDraggedColumn();
            TableCellRenderer defaultRenderer = null;

            for (int i = 0; i < cmodel.getColumnCount(); i++)
            {

                if (i >= numLockedColCount)
                    break;

                TableColumn column = cmodel.getColumn(i);
                TableCellRenderer headerRenderer = column.getHeaderRenderer();

                if (headerRenderer == null)
                {
                    if (defaultRenderer == null)
                        defaultRenderer = header.getDefaultRenderer();
                    headerRenderer = defaultRenderer;
                }

                comp = headerRenderer.getTableCellRendererComponent(header.getTable(), column.getHeaderValue(), false, false, -1, i);
                Rectangle rect = header.getHeaderRect(i);
                // Narrows each cell by the intercell spacing minus one pixel: spacing width 1
                // leaves the width unchanged, spacing 3 removes 2.
                rect.width -= table.getIntercellSpacing().width - 1;
                // A column being dragged is drawn at its dragged offset, where the header itself
                // draws it.
                if (column == draggedColumn)
                {
                    rect.x += header.getDraggedDistance();
                }
                SwingUtilities.paintComponent(g, comp, header, rect);
            }
        }
    }

    /**
     * Draws locked cells at the table's own cell rectangles, so a point here names the same cell
     * as in the table; it also hosts the table's cell editor while a locked cell is edited.
     */
    class RowHeader extends JComponent implements CellEditorListener
    {

        /**
         * Editor taken over from the table, with its cell below; row and column become -1 after
         * removal and are read by EditorRemoverKeyListener.
         */
        private Component editorComponent;
        int editorRow;
        int editorCol;
        private EditorRemoverKeyListener keyListener;

        public RowHeader()
        {
            setDoubleBuffered(true);
            keyListener = new EditorRemoverKeyListener();
        }

        /**
         * Each locked cell is filled with the table background and outlined in the grid colour one
         * pixel up and left over the rectangle including spacing; the renderer is then painted
         * into the bounds without spacing.
         */
        public void paint(Graphics g)
        {

            super.paint(g);

            if (table == null || numLockedColCount == 0)
                return;

            Color grid = table.getGridColor();
            Color bg = table.getBackground();

            JTableHeader header = table.getTableHeader();
            TableColumnModel cmodel = header.getColumnModel();
            TableColumn column;
            TableColumn draggedColumn = header.getDraggedColumn();

            Rectangle rect;
            Rectangle bounds;

            for (int r = 0, width = 0, height = 0; r < table.getRowCount(); r++)
            {

                for (int c = 0; c < table.getColumnCount(); c++)
                {

                    if (c >= numLockedColCount)
                        break;

                    rect = table.getCellRect(r, c, true);
                    bounds = table.getCellRect(r, c, false);

                    column = cmodel.getColumn(c);

                    if (column == draggedColumn)
                    {
                        rect.x += header.getDraggedDistance();
                        bounds.x += header.getDraggedDistance();
                    }

                    g.setColor(bg);
                    g.fillRect(rect.x, rect.y, rect.width, rect.height);
                    g.setColor(grid);
                    g.drawRect(rect.x - 1, rect.y - 1, rect.width, rect.height);

                    // When the table edits this cell, its editor is added here once at the cell
                    // bounds and this header listens to the cell editor so it can hand the edit
                    // back; the renderer is skipped for that cell.
                    if (table.isEditing() && table.getEditingRow() == r && table.getEditingColumn() == c)
                    {
                        if (editorComponent == null)
                        {
                            editorRow = r;
                            editorCol = c;
                            editorComponent = table.getEditorComponent();
                            editorComponent.setBounds(bounds);
                            // Container.add takes the editor out of its previous parent, the
                            // table, so it shows in the locked area.
                            add(editorComponent);
                            table.getCellEditor().addCellEditorListener(this);
                            editorComponent.addKeyListener(keyListener);
                        }
                        editorComponent.validate();
                        super.paint(g);
                        continue;
                    }
                    else if (editorComponent != null)
                    {
                        // An editor still held when its cell is no longer being edited is removed
                        // when painting reaches that cell.
                        if (r == editorRow && c == editorCol)
                        {
                            removeEditor(null);
                            validate();
                            super.paint(g);
                        }
                    }

                    TableCellRenderer renderer = table.getCellRenderer(r, c);
                    Component component = table.prepareRenderer(renderer, r, c);
                    SwingUtilities.paintComponent(g.create(), component, this, bounds);
                }
            }
        }

        /**
         * Detaches the editor from this header first, then lets the table finish the edit and
         * store the value; also called with a null event by the key listener and the dispatcher.
         */
        public void editingStopped(ChangeEvent e)
        {

            removeEditor(e);
            table.editingStopped(e);
            this.validate();
            this.repaint();
        }

        /**
         * Same order as editingStopped, but the table discards the edited value.
         */
        public void editingCanceled(ChangeEvent e)
        {

            removeEditor(e);
            table.editingCanceled(e);
            this.validate();
            this.repaint();
        }

        /**
         * The event is not used; with no editor present nothing happens, so repeated calls do
         * nothing more.
         */
        private void removeEditor(ChangeEvent e)
        {
            if (editorComponent != null)
            {
                remove(editorComponent);
                editorComponent.removeKeyListener(keyListener);
                if (table.getCellEditor() != null)
                    table.getCellEditor().removeCellEditorListener(this);
                editorComponent = null;
                editorRow = -1;
                editorCol = -1;
            }
        }
    }

    /**
     * Listens on the adopted editor: Escape cancels, Up, Down and Tab end the edit, and Up or Down
     * then select the neighbouring row.
     */
    class EditorRemoverKeyListener extends KeyAdapter
    {
        public void keyReleased(KeyEvent e)
        {
            // stopping the edit resets editorRow, so remember it first
            int editedRow = rowHeaderComponent.editorRow;
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                rowHeaderComponent.editingCanceled(null);
            }
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN
                            || e.getKeyCode() == KeyEvent.VK_TAB)
            {
                rowHeaderComponent.editingStopped(null);
            }
            if (e.getKeyCode() == KeyEvent.VK_UP)
            {
                // Clamped to the first row: Up while editing row 0 keeps row 0 selected.
                int r = (editedRow > 0) ? editedRow - 1 : 0;
                table.clearSelection();
                table.addRowSelectionInterval(r, r);
            }
            if (e.getKeyCode() == KeyEvent.VK_DOWN)
            {
                // Clamped to the last row: in a 5-row table, Down from row 2 selects row 3 and
                // from row 4 keeps row 4.
                int r = (editedRow < table.getRowCount() - 1) ? editedRow + 1 : table.getRowCount() - 1;
                table.clearSelection();
                table.addRowSelectionInterval(r, r);
            }
        }
    }

    /**
     * Passes mouse input from the row header or corner to the table or header as it is; since the
     * coordinates match the target's, the target acts on the matching cell or column.
     */
    class EventDispatcher implements MouseListener, MouseMotionListener, MouseWheelListener
    {

        private Component target;

        public EventDispatcher(Component target)
        {
            this.target = target;
        }

        public void mouseClicked(MouseEvent e)
        {
            // Input on the row header below the table's last row, as in the empty area under a
            // short table, goes to the scroll pane instead.
            if (e.getSource() == rowHeaderComponent && table.getHeight() < e.getPoint().y)
                XLockedColumnsScrollPane.this.dispatchEvent(e);
            else
                target.dispatchEvent(e);
        }

        public void mousePressed(MouseEvent e)
        {
            if (e.getSource() == rowHeaderComponent && table.getHeight() < e.getPoint().y)
                XLockedColumnsScrollPane.this.dispatchEvent(e);
            else
            {
                // A press on the corner ends any edit in the locked area before the header handles
                // it.
                if (e.getSource() == rowHeaderTitleComponent)
                {
                    rowHeaderComponent.editingStopped(null);
                    rowHeaderTitleComponent.repaint();
                }
                target.dispatchEvent(e);
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.getSource() == rowHeaderComponent && table.getHeight() < e.getPoint().y)
            {
                XLockedColumnsScrollPane.this.dispatchEvent(e);
            }
            else
            {
                target.dispatchEvent(e);
                // Repainted after dispatch so the corner shows the header's state after the
                // release.
                if (e.getSource() == rowHeaderTitleComponent)
                    rowHeaderTitleComponent.repaint();
            }
        }

        public void mouseEntered(MouseEvent e)
        {
            if (e.getSource() == rowHeaderComponent && table.getHeight() < e.getPoint().y)
                XLockedColumnsScrollPane.this.dispatchEvent(e);
            else
                target.dispatchEvent(e);
        }

        public void mouseExited(MouseEvent e)
        {
            if (e.getSource() == rowHeaderComponent && table.getHeight() < e.getPoint().y)
                XLockedColumnsScrollPane.this.dispatchEvent(e);
            else
                target.dispatchEvent(e);
        }

        /**
         * The cursor copied is the target's before this event is dispatched, so a cursor the
         * target sets in response shows on the forwarding component from the next event on.
         */
        public void mouseDragged(MouseEvent e)
        {
            setToolTipText(e);
            ((Component) e.getSource()).setCursor(target.getCursor());
            if (e.getSource() == rowHeaderComponent && table.getHeight() < e.getPoint().y)
                XLockedColumnsScrollPane.this.dispatchEvent(e);
            else
                target.dispatchEvent(e);
        }

        public void mouseMoved(MouseEvent e)
        {
            setToolTipText(e);
            ((Component) e.getSource()).setCursor(target.getCursor());
            if (e.getSource() == rowHeaderComponent && table.getHeight() < e.getPoint().y)
                XLockedColumnsScrollPane.this.dispatchEvent(e);
            else
                target.dispatchEvent(e);
        }

        public void mouseWheelMoved(MouseWheelEvent e)
        {
            setToolTipText(e);
            ((Component) e.getSource()).setCursor(target.getCursor());
            if (e.getSource() == rowHeaderComponent && table.getHeight() < e.getPoint().y)
                XLockedColumnsScrollPane.this.dispatchEvent(e);
            else
                target.dispatchEvent(e);
        }

        /**
         * Clears the source's tooltip, then copies the tooltip of the renderer under the pointer,
         * a cell for the table or a header cell for the header; a point outside any cell or any
         * exception leaves it cleared.
         */
        private void setToolTipText(MouseEvent e)
        {

            try
            {

                ((JComponent) e.getSource()).setToolTipText(null);

                Component comp = null;
                int row = 0, column = 0;
                if (target instanceof JTable)
                {

                    // The source's point is used directly as a table point, relying on the
                    // matching coordinates.
                    row = table.rowAtPoint(e.getPoint());
                    column = table.columnAtPoint(e.getPoint());
                    if (row == -1 || column == -1)
                        return;

                    comp = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                }
                else if (target instanceof JTableHeader)
                {

                    column = table.columnAtPoint(e.getPoint());
                    if (column == -1)
                        return;

                    TableColumn tc = table.getColumnModel().getColumn(column);
                    comp = tc.getHeaderRenderer().getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column);
                }

                if (comp instanceof JComponent)
                {
                    String s = ((JComponent) comp).getToolTipText();
                    if (e.getSource() instanceof JComponent)
                    {
                        ((JComponent) e.getSource()).setToolTipText(s);
                        XLockedColumnsScrollPane.this.repaint();
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Model and column changes can alter widths or heights, so they recompute sizes first;
     * selection and property changes only relayout and repaint, since RowHeader paints locked
     * cells itself and has to redraw their selection.
     */
    class TableEventHandler implements TableModelListener, ListSelectionListener, TableColumnModelListener, PropertyChangeListener
    {

        public TableEventHandler()
        {

        }

        public void tableChanged(TableModelEvent e)
        {
            calculateSizes();
            revalidateComponents();
        }

        public void valueChanged(ListSelectionEvent e)
        {
            revalidateComponents();
        }

        public void columnAdded(TableColumnModelEvent e)
        {
            calculateSizes();
            revalidateComponents();
        }

        public void columnRemoved(TableColumnModelEvent e)
        {
            calculateSizes();
            revalidateComponents();
        }

        public void columnMoved(TableColumnModelEvent e)
        {
            calculateSizes();
            revalidateComponents();
        }

        public void columnMarginChanged(ChangeEvent e)
        {
            calculateSizes();
            revalidateComponents();
        }

        public void columnSelectionChanged(ListSelectionEvent e)
        {
            calculateSizes();
            revalidateComponents();
        }

        public void propertyChange(PropertyChangeEvent e)
        {
            revalidateComponents();
        }
    }
}
