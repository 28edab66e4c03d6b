/*
 * Wraps a JTable in a scroll pane while keeping all cell text and per-cell styling in its own
 * lists and maps, which the inner table model, column model and renderer read on demand. Cell
 * strings live in data, one list per row. Column labels, widths and row heights are lists indexed
 * by position. Colors, fonts, alignment and read-only flags are maps keyed by getCellKey.
 * setGridSize has to size these lists before the label, width and row-height setters can index
 * them. Every selection change passes through GridTable.changeSelection into
 * checkFireSelectionChanged, and committed edits reach fireValueChanged through
 * GridTableModel.setValueAt.
 */
package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.event.EventRedirectTarget;
import de.evmevel.skin.components.event.EventRedirector;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** A simple replacement for grids. 
  * <p>WARNING: Just use this component with dynamic calls-functions 
  *    to define its content. Do not use it in GUI builder!</p>
  */
public class Grid
    extends JPanel
    implements EventRedirectTarget
{
  private GridTableModel tableModel;
  private GridColumnModel tableColumnModel;
  private GridCellRenderer cellRenderer;
  private GridTable table;
  private JScrollPane scroller;

  /**
   * Accessed as data.get(row).get(col); setGridSize only appends, so a row can hold more entries
   * than cols after the grid is shrunk.
   */
  private ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

  /**
   * Entries of -1 in colWidths and rowHeights mean the table default; these lists grow in
   * setGridSize but are only emptied by clearSettings.
   */
  private ArrayList<String> colLabels = new ArrayList<String>();
  private ArrayList<Integer> colWidths = new ArrayList<Integer>();
  private ArrayList<Integer> rowHeights = new ArrayList<Integer>();
  /**
   * Per-cell overrides keyed like "2_10" for column 2, row 10; a missing key means the default,
   * and keys survive resizing until clearSettings.
   */
  private HashMap<String,Color> cellFGColors = new HashMap<String,Color>();
  private HashMap<String,Color> cellBGColors = new HashMap<String,Color>();
  private HashMap<String,Font> cellFonts = new HashMap<String,Font>();
  private HashMap<String,Integer> cellAligns = new HashMap<String,Integer>();
  private HashMap<String,Boolean> cellReadOnly = new HashMap<String,Boolean>();

  /**
   * Starts true, so nothing is editable until setReadOnly(false) is called.
   */
  private boolean readOnly = true;
  private boolean columnHeadersVisible = true;

  private int cols;
  private int rows;

  /**
   * -1 means no selection; changed only by checkFireSelectionChanged or the reset in setGridSize.
   */
  private int selectedCol = -1;
  private int selectedRow = -1;

  private EventRedirector eventRedirector;


  /** Creates a new Grid with no grid size (0/0). */
  public Grid()
  {
    super(new BorderLayout());

    this.cols = 0;
    this.rows = 0;

    this.eventRedirector = new EventRedirector(this);

    // These must exist before GridTable is built, because its constructor passes tableModel and
    // tableColumnModel to JTable and getCellRenderer returns cellRenderer.
    tableModel = new GridTableModel();
    tableColumnModel = new GridColumnModel();
    cellRenderer = new GridCellRenderer();

    table = new GridTable();
    table.addKeyListener(eventRedirector);
    table.addMouseListener(eventRedirector);
    table.addFocusListener(eventRedirector);

    scroller = new JScrollPane(table);
    // Matching the viewport to the table keeps the empty area below the last row the same color as
    // the cells.
    scroller.getViewport().setBackground(table.getBackground());

    add(scroller, BorderLayout.CENTER);
  }

  protected void fireSelectionChanged()
  {
      System.err.println("SELECTION CHANGED: "+this.selectedCol+" / "+this.selectedRow);
  }

  protected void checkFireSelectionChanged(int col, int row)
  {
      // Fires only when the cell really differs, so reselecting the same cell, as setGridSize does
      // when restoring a selection, stays silent.
      if((selectedCol!=col) || (selectedRow!=row))
      {
          selectedCol = col;
          selectedRow = row;
          fireSelectionChanged();
      }
  }

  protected void fireValueChanged(int col, int row, String value)
  {
      System.err.println("VALUE-CHANGED: "+col+" / "+row+" --> "+value);
  }

  @Override
  public void setBackground(Color color)
  {
    super.setBackground(color);
    // Can run while the JPanel constructor installs UI defaults, before table and scroller are
    // assigned, which is why both are null-checked.
    try
    {
        if(table!=null)
        {
            table.setBackground(color);
            table.getTableHeader().setBackground(color);
        }
        if(scroller!=null)
        {scroller.getViewport().setBackground(color);}
    }
    catch(Exception e)
    {e.printStackTrace();}
  }

  @Override
  public void setForeground(Color color)
  {
    super.setForeground(color);
    if(table!=null)
    {table.setForeground(color);}
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    if(table!=null)
    {table.setEnabled(enabled);}
  }

  private String getCellKey(int col, int row)
  {return col+"_"+row;}

  /** Get selected col. 
   * @return Currently selected column index (or -1).
   */
  public int getSelectedCol()
  { return this.selectedCol; }

  /** Get selected row. 
   * @return Currently selected row index (or -1).
   */
  public int getSelectedRow()
  { return this.selectedRow; }

  /** Get value at selection. 
   * @return Currently selected value (or null)
   */
  public String getSelectedValue()
  {
    // With no selection the indices are -1, the model's getValueAt catches the failure and returns
    // null, so this returns null too.
    Object o = tableModel.getValueAt(this.selectedRow, this.selectedCol);
    if(o==null)
    { return null; }
    return o.toString();
  }

  /** Set read-only: no editing allowed. */
  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
    // removeEditor drops the editor without stopping the edit, so an uncommitted value is
    // discarded, not stored.
    if(readOnly)
    {
        if(table.isEditing())
        {table.removeEditor();}
    }
  }

  /** If true, read-only is set: no editing allowed. */
  public boolean isReadOnly()
  {
    return readOnly;
  }
  
  public void setHSeparators(boolean visisble)
  {table.setShowHorizontalLines(visisble);}

  public boolean getHSeparators()
  {return table.getShowHorizontalLines();}

  public void setVSeparators(boolean visisble)
  {table.setShowVerticalLines(visisble);}

  public boolean getVSeparators()
  {return table.getShowVerticalLines();}

  public void setColumnHeadersVisible(boolean visible)
  {
    if(columnHeadersVisible!=visible)
    {
        this.columnHeadersVisible = visible;
        // A null preferred size lets the header compute its own height again; a height of 0 hides
        // it without removing it.
        if(visible)
        {table.getTableHeader().setPreferredSize(null);}
        else
        { table.getTableHeader().setPreferredSize(new Dimension(-1, 0)); }
        table.getTableHeader().invalidate();
        revalidate();
    }
  }

  public boolean getColumnHeadersVisible()
  {return this.columnHeadersVisible;}
  
  public void setRowHeightPixels(int height)
  {table.setRowHeight(height);}

  public int getRowHeightPixels()
  {return table.getRowHeight();}

  /**
   * rowHeights.set throws for a row not yet created by setGridSize; the stored height is reapplied
   * after each structure change.
   */
  public void setRowHeightAt(int row, int height)
  {
    table.setRowHeight(row, height);
    rowHeights.set(row, height);
  }

  public void setGridColor(Color color)
  {table.setGridColor(color);}

  public Color getGridColor()
  {return table.getGridColor();}

  /**
   * Keeps grid size and styling; each cell becomes "" rather than null.
   */
  public void clearValues()
  {
      for(int i=0; i<data.size(); i++)
      {
          ArrayList<String> row = data.get(i);
          for(int j=0; j<row.size(); j++)
          { row.set(j, ""); }
      }
      table.repaint();
  }

  public void clearSettings()
  {
    cellFGColors.clear();
    cellBGColors.clear();
    cellFonts.clear();
    cellAligns.clear();
    cellReadOnly.clear();

    rowHeights.clear();
    for(int i=0; i<rows; i++)
    { rowHeights.add(-1); }

    colLabels.clear();
    colWidths.clear();
    for(int i=0; i<cols; i++)
    {
        colLabels.add(" ");
        colWidths.add(-1);
        TableColumn dtc = tableColumnModel.getColumn(i);
        dtc.setHeaderValue(" ");
        dtc.setWidth(75);
        dtc.setPreferredWidth(75);
    }

    // refresh table
    table.setRowHeight(table.getRowHeight());
    table.repaint();
  }

  public void setGridSize(int cols, int rows)
  { setGridSize(cols, rows, false); }

  /**
   * Grows the backing lists but never trims them; shrinking only lowers cols and rows. Going from
   * 3x2 to 2x1 and back to 3x2 shows the old values again, unless force first empties data.
   */
  private void setGridSize(int cols, int rows, boolean force)
  {    
    // adjust fixed data sources
    if(force)
    {data.clear();}
    // New rows start empty and are padded with "" by the loop below.
    for(int i=data.size(); i<rows; i++)
    { data.add(new ArrayList<String>(cols)); }
    for(int i=0; i<data.size(); i++)
    {
        ArrayList<String> row = data.get(i);
        for(int j=row.size(); j<cols; j++)
        { row.add(""); }
    }
    for(int i=colLabels.size(); i<cols; i++)
    { colLabels.add(" "); }
    for(int i=colWidths.size(); i<cols; i++)
    { colWidths.add(-1); }
    for(int i=rowHeights.size(); i<rows; i++)
    { rowHeights.add(-1); }
        
    this.cols = cols;
    this.rows = rows;
    // With auto-created columns, JTable rebuilds every column through GridColumnModel.addColumn,
    // which reads colLabels and colWidths, so both must already hold cols entries. This also
    // clears the table's selection and per-row heights.
    this.tableModel.fireTableStructureChanged();

    // The structure change cleared the JTable selection; reselecting the same cell restores it,
    // and checkFireSelectionChanged sees no difference, so nothing fires.
    if((selectedCol>-1) && (selectedCol<cols) &&
       (selectedRow>-1) && (selectedRow<rows))
    {
        // Reset selection: but do not fire listener here
        table.changeSelection(selectedRow, selectedCol, false, false);
    }
    else
    { selectedCol = -1; selectedRow = -1; }
        
    // Deferred to the event queue so the heights are reapplied after the table has handled the
    // structure change; entries of -1 keep the default height.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
          for(int i=0; i<rowHeights.size(); i++)
          {
            int h = rowHeights.get(i);
            if(h>0)
            { table.setRowHeight(i, h); }
          }
      }
    });
  }

  public void requestFocusAt(final int col, final int row)
  {
    // Selection and editing are queued behind the focus request; editCellAt starts nothing for a
    // non-editable cell, hence the isEditing check before focusing the editor.
    table.requestFocus();
    SwingUtilities.invokeLater(new Runnable()
    {public void run(){
        table.changeSelection(row, col, false, false);
        table.editCellAt(row, col);
        if(table.isEditing())
        { table.getEditorComponent().requestFocus(); }
    }});
  }

  public void setColumnLabelAt(int col, String label)
  {
    colLabels.set(col, label);
    table.getColumnModel().getColumn(col).setHeaderValue(label);
  }

  public void setColumnWidthAt(int col, int width)
  {
    colWidths.set(col, width);
    table.getColumnModel().getColumn(col).setWidth(width);
    table.getColumnModel().getColumn(col).setPreferredWidth(width);
  }

  /**
   * Writes data directly, bypassing the model's setValueAt, so fireValueChanged is not called; an
   * index outside data is ignored, but the update event is still sent.
   */
  public void setValueAt(int col, int row, String value)
  {
    try
    { data.get(row).set(col, value); }
    catch(Exception e)
    { }
    tableModel.fireTableCellUpdated(row, col);
  }

  public String getValueAt(int col, int row)
  {
    Object oval = tableModel.getValueAt(row, col);
    String val = null;
    if(oval!=null)
    {val = oval.toString();}
    return val;
  }

  public void setFGColorAt(int col, int row, Color c)
  {
    String key = getCellKey(col,row);
    // null removes the override so the renderer falls back to the table color; the same rule holds
    // for background and font.
    if(c==null)
    { cellFGColors.remove(key); }
    else
    { cellFGColors.put(key, c); }
  }

  public void setBGColorAt(int col, int row, Color c)
  {
    String key = getCellKey(col,row);
    if(c==null)
    { cellBGColors.remove(key); }
    else
    { cellBGColors.put(key, c); }
  }

  public void setFontAt(int col, int row, Font f)
  {
    String key = getCellKey(col,row);
    if(f==null)
    { cellFonts.remove(key); }
    else
    { cellFonts.put(key,f); }
  }

  public void setAlignmentAt(int col, int row, int align)
  {
    String key = getCellKey(col,row);
    // -1 removes the override, and the renderer then uses LEADING.
    if(align==-1)
    {cellAligns.remove(key); }
    else
    { cellAligns.put(key,align); }
  }

  public void setReadOnlyAt(int col, int row, boolean readOnly)
  {
    String key = getCellKey(col,row);
    // Only true is stored; false removes the key, which isCellEditable treats as editable.
    if(readOnly)
    { cellReadOnly.put(key,true); }
    else
    { cellReadOnly.remove(key); }
  }

  public void processRedirectedEvent(AWTEvent e)
  { processEvent(e); }


  private class GridTable
      extends JTable
  {
    public GridTable()
    {
      super(tableModel, tableColumnModel);
      
      setGridColor(new Color(200,200,200));
      // Lets structure changes rebuild the columns through GridColumnModel.addColumn.
      setAutoCreateColumnsFromModel(true);
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // Transparent selection colors, so no selection marks are painted
      setSelectionBackground(new Color(0,0,0,0));
      setSelectionForeground(new Color(0,0,0,0));

      getTableHeader().setReorderingAllowed(false);
    }

    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
    {
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
        // Mouse, keyboard and programmatic selection all pass here; note the swap to
        // column-then-row order for the listener.
        checkFireSelectionChanged(columnIndex, rowIndex);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {return cellRenderer;}
  }

  private class GridColumnModel
      extends DefaultTableColumnModel
  {
    @Override
    public void addColumn(TableColumn column)
    {
        super.addColumn(column);

        // The model index picks the label and stored width; a width of -1 leaves the column
        // default.
        int col = column.getModelIndex();

        column.setHeaderValue(colLabels.get(col));

        int width = colWidths.get(col);
        if(width>=0)
        {
            column.setWidth(width);
            column.setPreferredWidth(width);
        }
    }
  }

  private class GridTableModel
      extends AbstractTableModel
  {
    public int getRowCount()
    {return rows;}

    public int getColumnCount()
    {return cols;}

    @Override
    public Object getValueAt(int row, int col)
    {
        // Returns null for indices beyond data instead of throwing, for example when no cell is
        // selected.
        try
        { return data.get(row).get(col); }
        catch(Exception e)
        { return null; }
    }

    @Override
    public void setValueAt(Object obj, int row, int col)
    {
        // Called when the table commits an edit; the event fires only when the text differs, so
        // committing "a" over "a" stays silent.
        try
        {
            String val = null;
            if(obj!=null)
            { val = obj.toString(); }
            String oval = data.get(row).get(col);
            if((oval==null && val!=null) ||
               (oval!=null && !oval.equals(val)))
            {
                data.get(row).set(col, val);
                fireValueChanged(col, row, val);
            }
        }
        catch(Exception e)
        { }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
      // A cell is editable only when the whole grid is not read-only and the cell has no read-only
      // key.
      if(!readOnly)
      {
        if(!cellReadOnly.containsKey(getCellKey(column, row)))
        { return true; }
      }
      return false;
    }
  }

  private class GridCellRenderer
      extends DefaultTableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object val, boolean isSel, boolean isFocus, int row, int col)
    {
      // The superclass sets the text and the selection or default colors before the per-cell
      // overrides are applied.
      JLabel lab = (JLabel)super.getTableCellRendererComponent(table, val, isSel, isFocus, row, col);

      String key = getCellKey(col,row);
      Color fgc = cellFGColors.get(key);
      Color bgc = cellBGColors.get(key);
      Font f = cellFonts.get(key);

      // The one renderer is reused for every cell, so nulls must be set too to clear a previous
      // cell's override; DefaultTableCellRenderer then falls back to the table's colors on its
      // next call.
      lab.setForeground(fgc);
      lab.setBackground(bgc);
      lab.setFont(f);

      // Alignment is set on every call for the same reason, so one cell's alignment does not carry
      // over to the next.
      if(cellAligns.containsKey(key))
      {lab.setHorizontalAlignment(cellAligns.get(key));}
      else
      {lab.setHorizontalAlignment(SwingConstants.LEADING);}
      return lab;
    }
  }
}
