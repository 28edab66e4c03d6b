/*
 * A Swing table widget built on XTable that fits into the field-level widget contract by
 * forwarding geometry, label, drag-and-drop, anchor and popup calls to a delegate wrapped around
 * its scroll pane. On top of JTable it adds custom keyboard navigation, table/row/column entry and
 * leave notifications, off-home/off-end notifications when the user pushes past the first or last
 * row, header-driven column selection, and auto row heights. Row markers and locked columns work
 * by swapping in a different scroll pane. The focus handlers, changeSelection and the editor focus
 * listener all read and update the remembered row ID and column identifier, which decide which
 * leave and entry events fire. Bulk loading is meant to run between startMultiRowAppend and
 * finishMultiRowAppend, so that rows are updated once at the end.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.client.event.DefaultEventListener;
import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.delegate.ShroudedWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IMutableListener;
import de.evmevel.skin.components.event.ITableListener;
import de.evmevel.skin.components.event.IValueChangedListener;
import de.evmevel.skin.components.event.MutableEvent;
import de.evmevel.skin.components.event.TableEvent;
import de.evmevel.skin.components.event.ValueChangedEvent;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.PopupSupport;
import de.evmevel.skin.components.extra.border.ShadowBorder;
import de.evmevel.skin.components.extra.xtable.XLockedColumnsScrollPane;
import de.evmevel.skin.components.extra.xtable.XRowMarkersTable;
import de.evmevel.skin.components.extra.xtable.XTable;
import de.evmevel.skin.components.extra.xtable.XTableCellValue;
import de.evmevel.skin.components.extra.xtable.XTableColumn;
import de.evmevel.skin.components.extra.xtable.XTableScrollPane;
import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BoundedRangeModel;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public class PBrowse extends XTable implements IFieldLevelWidget, IDestructor, PopupSupport {
  /**
   * Translucent black (alpha 30) that SelectableTableHeader.paint fills over each selected column
   * header.
   */
  public static final Color SELECTION_SHADOW= new Color(0, 0, 0, 30);
  /**
   * Outer component of the widget; the delegate is built around it, and setNewScrollpane replaces
   * it when row markers or locked columns need a different pane type.
   */
  private JScrollPane scrollPane= new XTableScrollPane(this);
  /**
   * Created in a field initializer, so it depends on scrollPane being declared and initialised
   * above it; it shares the inherited listenerList with this table.
   */
  private IFieldLevelWidgetDelegate wd= DelegateFactory.createDelegate(this, listenerList, scrollPane, 1);
  private EditorFocusListener editorFocusListener= new EditorFocusListener();
  private VerticalScrollBarListener scrollerListener= new VerticalScrollBarListener();
  /**
   * Armed by VerticalScrollBarListener or changeSelection when the view rests at the top;
   * fireTableOffHome only notifies while this is true and then clears it, giving one notification
   * per arrival at the edge.
   */
  private boolean offHomePrepared= false;
  /**
   * Counterpart of offHomePrepared for the bottom edge, consumed by fireTableOffEnd.
   */
  private boolean offEndPrepared= false;
  private boolean columnTabbingEnabled= true;
  private boolean selectionHighlightEnabled= true;
  private boolean focusHighlightEnabled= true;
  private boolean skipReadOnlyColumnsOnTab= false;
  private boolean columnHeadersVisible= true;
  private boolean autoRowHeight= false;
  private CellEnterExitHandler cellEnterExitHandler;
  /**
   * Scratch label that calculatePreferredRowHeight replaces for every cell it measures.
   */
  private JLabel testLabel;
  /**
   * First column last reported by fireFirstColumnChange, compared by identity to detect a new
   * leading column.
   */
  private TableColumn lastFirstColumn= null;
  /**
   * True while doLayout has pinned the leading column widths, until the deferred release runs.
   */
  private boolean fixedLeadingCols= false;
  /**
   * Resize mode requested through setAutoResizeMode; checkColumnWidths only adapts when this is
   * AUTO_RESIZE_LAST_COLUMN.
   */
  private int preferredAutoResizeMode= AUTO_RESIZE_OFF;
  /**
   * Resize mode actually applied to the superclass, which checkColumnWidths may switch between
   * AUTO_RESIZE_OFF and AUTO_RESIZE_LAST_COLUMN without touching the requested mode.
   */
  private int savedAutoResizeMode= AUTO_RESIZE_OFF;
  /**
   * Alternating row backgrounds: odd row indices use background1, even ones background2, as
   * getCellColors picks them.
   */
  protected Color background1;
  protected Color background2;
  private boolean rowMarkersVisible= false;
  /**
   * Bound under the action key "none" in the scroll pane's action map; because it reports itself
   * disabled, keystrokes mapped to "none" are not handled.
   */
  private AbstractAction disabledAction= new AbstractAction() {
    public boolean isEnabled() {
      return false;
    }

    public void actionPerformed(ActionEvent e) {
    }
  };
  /**
   * Left/right bindings found in the scroll pane's ancestor input map when the pane was set up,
   * restored by enableLeftRight(true).
   */
  private Object leftAction;
  private Object rightAction;
  private KeyStroke leftKeyStroke= KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
  private KeyStroke rightKeyStroke= KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
  /**
   * DefaultEventListener instances, kept so they can be re-attached through redirectors to each
   * replacement scroll pane.
   */
  private Vector<ComponentListener> componentListeners= new Vector<ComponentListener>();
  /**
   * Replacement pane held back until the current pane gets a parent it can be swapped into.
   */
  private JScrollPane newWaitingScrollPane= null;
  private int numLockedColumns= 0;
  /**
   * Lower-cased, delimiter-joined row IDs last reported to value-changed listeners;
   * checkFireValueChanged compares new strings against it.
   */
  private String selectedRows;
  private boolean multiRowAppendActive= false;
  /**
   * Row ID for which rowEntry was last fired, or null when no row has been entered since empty.
   */
  private String selectedRow;
  /**
   * Identifier of the column for which columnEntry was last fired; changeSelection compares
   * identifiers to it by reference.
   */
  private Object selectedColumn;
  /**
   * Cell changes queued by addPendingCellValueChanged and delivered after the next value-changed
   * notification.
   */
  private Vector<PendingCellValueChanged> pendingCellValueChanges= new Vector<PendingCellValueChanged>();
  private boolean selectionAllowed= false;
  /**
   * While true, column selection changes are collected without notifying; finishMultiSelectChange
   * clears it and reports once.
   */
  private boolean multiSelectChangeActive= false;
  /**
   * Live set of selected columns, edited by clicks and setColumnSelected and painted by the
   * header.
   */
  private Vector<TableColumn> selectedColumns= new Vector<TableColumn>();
  /**
   * Snapshot last reported to listeners; getSelectedColumnsCount and getSelectedColumnAt read
   * this, not the live set.
   */
  private Vector<TableColumn> lastSelectedColumns= new Vector<TableColumn>();

  /**
   * The accessors from here through getPopupListener pass straight to the delegate, which holds
   * the tab position, geometry, visibility, label, drag-and-drop, anchor and popup state.
   */
  public int getTabPosition() {
    return wd.getTabPosition();
  }

  public void setTabPosition(int tabPos) {
    wd.setTabPosition(tabPos);
  }

  public int getLeft() {
    return wd.getLeft();
  }

  public void setLeft(int left) {
    wd.setLeft(left);
  }

  public int getTop() {
    return wd.getTop();
  }

  public void setTop(int top) {
    wd.setTop(top);
  }

  public int getWidthPixels() {
    return wd.getWidthPixels();
  }

  public int getHeightPixels() {
    return wd.getHeightPixels();
  }

  public boolean isWidgetVisible() {
    return wd.isWidgetVisible();
  }

  public void setWidgetVisible(boolean widgetVisible) {
    wd.setWidgetVisible(widgetVisible);
  }

  public String getDelimiter() {
    return wd.getDelimiter();
  }

  public void setDelimiter(String del) {
    wd.setDelimiter(del);
  }

  public String getLabelText() {
    return wd.getLabelText();
  }

  public void setLabelText(String labelText) {
    wd.setLabelText(labelText);
  }

  public Font getLabelFont() {
    return wd.getLabelFont();
  }

  public void setLabelFont(Font labelFont) {
    wd.setLabelFont(labelFont);
  }

  public Color getLabelForeground() {
    return wd.getLabelForeground();
  }

  public void setLabelForeground(Color fg) {
    wd.setLabelForeground(fg);
  }

  public Color getLabelBackground() {
    return wd.getLabelBackground();
  }

  public void setLabelBackground(Color bg) {
    wd.setLabelBackground(bg);
  }

  public JComponent getJComponent() {
    return wd.getJComponent();
  }

  public JLabel getJLabel() {
    return wd.getJLabel();
  }

  public void toTop() {
    wd.toTop();
  }

  public void updateWidget() {
    wd.updateWidget();
  }

  public int getDragActions() {
    return wd.getDragActions();
  }

  public void setDragActions(int dragActions) {
    wd.setDragActions(dragActions);
  }

  public int getDropActions() {
    return wd.getDropActions();
  }

  public void setDropActions(int dropActions) {
    wd.setDropActions(dropActions);
  }

  public boolean isDragSource() {
    return wd.isDragSource();
  }

  public void setDragSource(boolean dragSource) {
    wd.setDragSource(dragSource);
  }

  public boolean isDropTarget() {
    return wd.isDropTarget();
  }

  public void setDropTarget(boolean dropTarget) {
    wd.setDropTarget(dropTarget);
  }

  public int getDropFlavors() {
    return wd.getDropFlavors();
  }

  public void setDropFlavors(int dropFlavor) {
    wd.setDropFlavors(dropFlavor);
  }

  public void putDragData(int dataType, String data) {
    wd.putDragData(dataType, data);
  }

  public void addDnDListener(IDnDListener listener) {
    wd.addDnDListener(listener);
  }

  public void removeDnDListener(IDnDListener listener) {
    wd.removeDnDListener(listener);
  }

  public void startDrag() {
    wd.startDrag();
  }

  public void setAnchors(int anchors) {
    wd.setAnchors(anchors);
  }

  public int getAnchors() {
    return wd.getAnchors();
  }

  public AnchorLayout.AnchorConstraints getAnchorConstraints() {
    return wd.getAnchorConstraints();
  }

  public JPopupMenu getPopupMenu() {
    return wd.getPopupMenu();
  }

  public PopupListener getPopupListener() {
    return wd.getPopupListener();
  }

  /**
   * PBrowseColumn children become table columns; any other child goes to the delegate. For a PMenu
   * the popup listener is also hooked to the header, the scroll pane and the current row header
   * view, so the menu opens over those areas too.
   */
  public void addChild(Object child) {
    if(child instanceof PBrowseColumn)
      addColumn((PBrowseColumn)child);
    else {
      wd.addChild(child);
      if(child instanceof PMenu) {
        PopupListener pl= getPopupListener();

        tableHeader.addMouseListener(pl);
        tableHeader.addKeyListener(pl);
        scrollPane.addMouseListener(pl);
        scrollPane.addKeyListener(pl);
        // Only a row header view present at this moment receives the popup listener.
        if(scrollPane.getRowHeader() != null) {
          Component rowHeader= scrollPane.getRowHeader().getView();

          if(rowHeader != null) {
            rowHeader.addMouseListener(pl);
            rowHeader.addKeyListener(pl);
          }
        }
      }
    }
  }

  public void removeChild(Object child) {
    if(child instanceof PBrowseColumn)
      removeColumn((PBrowseColumn)child);
    else
      wd.removeChild(child);
  }

  /**
   * Returns the bottom-left corner of the selected cell, so a popup opens just under it; with no
   * selected row it returns (0,0). Example: a cell at y=40 with height 18 gives (x, 58).
   */
  public Point getPreferredPopupLocation() {
    Point popFrom= new Point();

    if(getSelectedRow() > -1) {
      Rectangle cellRect= getCellRect(getSelectedRow(), getSelectedColumn(), true);

      popFrom.x= cellRect.x;
      popFrom.y= cellRect.y + cellRect.height;
    }
    return popFrom;
  }

  public boolean getReorderingAllowed() {
    return tableHeader.getReorderingAllowed();
  }

  public void setReorderingAllowed(boolean b) {
    tableHeader.setReorderingAllowed(b);
  }

  /**
   * After the delegate resizes, the parent is validated so the layout applies the new size; a
   * missing parent makes getParent() return null, and the resulting exception is swallowed.
   */
  public void setWidthPixels(int widthPixels) {
    wd.setWidthPixels(widthPixels);
    try {
      scrollPane.getParent().validate();
    } catch(Exception ignore) {
    }
  }

  /**
   * Same re-validation as setWidthPixels, for the height.
   */
  public void setHeightPixels(int heightPixels) {
    wd.setHeightPixels(heightPixels);
    try {
      scrollPane.getParent().validate();
    } catch(Exception ignore) {
    }
  }

  /**
   * Records the new first column before firing; with null old and new values PropertyChangeSupport
   * always delivers the "firstColumn" event.
   */
  public void fireFirstColumnChange() {
    lastFirstColumn= getFirstColumn();
    firePropertyChange("firstColumn", null, null);
  }

  /**
   * Fires only when a first column exists and it is not the same object as the one last reported.
   */
  public void checkFireFirstColumnChange() {
    XTableColumn firstColumn= getFirstColumn();

    if(firstColumn != null && lastFirstColumn != firstColumn)
      fireFirstColumnChange();
  }

  /**
   * Reports a new leading column and lets each column announce a change of its right-hand
   * neighbour. Every column in the model is cast to PBrowseColumn here.
   */
  private void checkColumns() {
    Enumeration columns= getColumnModel().getColumns();

    checkFireFirstColumnChange();
    while(columns.hasMoreElements()) {
      PBrowseColumn column= (PBrowseColumn)columns.nextElement();

      if(column.hasNextColumnChanged())
        column.fireNextColumnChanged();
    }
  }

  // Column positions are 1-based here.
  public void moveColumn(int column, int targetColumn) {
    // Moving a column onto itself does nothing and fires no events.
    if(column == targetColumn)
      return;

    int numColumns= getColumnCount();

    // Positions outside 1..column count are ignored. Example: moveColumn(3, 1) moves view index 2
    // to 0; because one end is position 1 the "firstColumn" event fires, and checkColumns may
    // report it again.
    if(column > 0 && targetColumn > 0 && column <= numColumns && targetColumn <= numColumns) {
      super.moveColumn(column - 1, targetColumn - 1);
      if(Math.min(column, targetColumn) == 1)
        firePropertyChange("firstColumn", null, null);
      checkColumns();
    }
  }

  public void setReadOnlySkipping(boolean skipReadOnlyColumnsOnTab) {
    this.skipReadOnlyColumnsOnTab= skipReadOnlyColumnsOnTab;
  }

  public boolean getReadOnlySkipping() {
    return skipReadOnlyColumnsOnTab;
  }

  /**
   * With a key code, only the listed navigation and editing keys count as special. With code 0
   * (typed events) a character counts as special if it is a control character below 32 or above
   * 255, except CHAR_UNDEFINED. Example: 'a' (97) is not special and starts editing, while
   * backspace (8) is special.
   */
  private boolean isSpecialKey(int keyCode, char keyChar) {
    if(keyCode > 0) {
      switch(keyCode) {
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_TAB:
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_PAGE_DOWN:
        case KeyEvent.VK_ESCAPE:
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_F2:
          return true;
      }
      return false;
    } else
      return (keyChar < 32 || keyChar > 255) && keyChar != KeyEvent.CHAR_UNDEFINED;
  }

  /**
   * Replaces much of JTable's key handling. A false return reports the key as not consumed, so the
   * normal binding for that key does not act.
   */
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    // Space toggles a checkbox editor while focus stays on the table rather than on the checkbox;
    // the key still goes through the branches below.
    if(!isReadOnly()) {
      Component editor= getEditorComponent();

      if(editor != null && editor instanceof JCheckBox)
        if(!editor.hasFocus()) {
          if(ks.getKeyChar() == ' ') {
            JCheckBox cb= (JCheckBox)editor;

            cb.setSelected(!cb.isSelected());
          }
        }
    }
    // Left and right never reach JTable's bindings: they open the editor on the current cell and
    // focus it, so the editor's caret handling takes over.
    if(ks.getKeyCode() == KeyEvent.VK_LEFT || ks.getKeyCode() == KeyEvent.VK_RIGHT) {
      if(!isEditing()) {
        editCellAt(getSelectedRow(), getSelectedColumn());
        if(isEditing())
          getEditorComponent().requestFocus();
      }
      return false;
    }
    else if(ks.getKeyCode() == KeyEvent.VK_ESCAPE && !isEditing())
      return false;
    else if(ks.getKeyCode() == KeyEvent.VK_TAB) {
      // In an empty table, a Tab press moves focus out of the table, backwards with Shift, since
      // there is no cell to tab to.
      if(getRowCount() <= 0) {
        if(pressed && condition == WHEN_FOCUSED)
          if(e.isShiftDown())
            transferFocusBackward();
          else
            transferFocus();
        return false;
      } else {
        // With rows present, Tab goes to JTable only when the table is read-only or column tabbing
        // is on; otherwise it is dropped.
        if(isReadOnly() || isColumnTabbingEnabled()) {
          boolean cont= super.processKeyBinding(ks, e, condition, pressed);

          // After JTable has moved the selection, read-only cells are stepped over in the Tab
          // direction. Columns wrap into the next or previous row and rows wrap around the table.
          // The loop stops at the first editable cell, or when it comes back to its start, leaving
          // the selection there.
          if(!isReadOnly() && !isEditing() && isColumnTabbingEnabled() && skipReadOnlyColumnsOnTab) {
            int startColumn= getSelectedColumn();
            int startRow= getSelectedRow();
            int nextRow= startRow;
            int nextColumn= startColumn;
            boolean foundPosition= false;
            int direction= 1;

            if(e.isShiftDown())
              direction= -1;
            // Example with 2 rows and 3 columns: if JTable landed on (1,2) and it is read-only,
            // the next column 3 wraps to 0 and row 2 wraps to 0, so (0,0) is tested next.
            while(!foundPosition && !isCellEditable(nextRow, nextColumn)) {
              nextColumn+= direction;
              if(nextColumn >= getColumnCount()) {
                nextColumn= 0;
                nextRow+= direction;
              }
              if(nextColumn < 0) {
                nextColumn= getColumnCount() - 1;
                nextRow+= direction;
              }
              if(nextRow >= getRowCount())
                nextRow= 0;
              if(nextRow < 0)
                nextRow= getRowCount() - 1;
              if(nextColumn == startColumn && nextRow == startRow)
                foundPosition= true;
            }
            changeSelection(nextRow, nextColumn, false, false);
          }
          return cont;
        }
        else
          return false;
      }
    } else if(ks.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_TYPED)
      if(isEditing()) {
        // Typed Enter while editing lets JTable commit and move, then reopens the editor on the
        // newly selected cell, so entry continues row after row; without an editor, Enter is
        // dropped.
        boolean cont= super.processKeyBinding(ks, e, condition, pressed);

        editCellAt(getSelectedRow(), getSelectedColumn());
        if(isEditing())
          getEditorComponent().requestFocus();
        return cont;
      }
      else
        return false;
    else if(ks.getKeyCode() == KeyEvent.VK_PAGE_UP || ks.getKeyCode() == KeyEvent.VK_PAGE_DOWN || ks.getKeyCode() == KeyEvent.VK_UP || ks.getKeyCode() == KeyEvent.VK_DOWN) {
      // The old row is kept so a key that JTable consumed without moving the selection can be
      // recognised as pushing against an edge.
      int oldRow= getSelectedRow();
      boolean cont= super.processKeyBinding(ks, e, condition, pressed);

      // At row 0, Up or Page Up triggers off-home with a cause string; at the last row, Down or
      // Page Down triggers off-end. In between, Page Up and Page Down jump to the first or last
      // row. The off events only reach listeners when they are armed.
      if(cont && oldRow == getSelectedRow()) {
        if(oldRow == 0) {
          if(ks.getKeyCode() == KeyEvent.VK_PAGE_UP)
            fireTableOffHome("PAGE-UP");
          else
            fireTableOffHome("CURSOR-UP");
        } else if(oldRow == getRowCount() - 1) {
          if(ks.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
            fireTableOffEnd("PAGE-DOWN");
          else
            fireTableOffEnd("CURSOR-DOWN");
        } else {
          if(ks.getKeyCode() == KeyEvent.VK_PAGE_UP)
            changeSelection(0, getSelectedColumn(), false, false);
          else if(ks.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
            changeSelection(getRowCount() - 1, getSelectedColumn(), false, false);
        }
      }
      return cont;
    } else if(ks.getKeyCode() == KeyEvent.VK_HOME) {
      // Home and End jump to the first or last row in the same column, only outside editing, and
      // report the key as not consumed.
      if(!isEditing())
        changeSelection(0, getSelectedColumn(), false, false);
      return false;
    } else if(ks.getKeyCode() == KeyEvent.VK_END) {
      if(!isEditing())
        changeSelection(getRowCount() - 1, getSelectedColumn(), false, false);
      return false;
    } else {
      // Special keys go to JTable, except Enter when the cell one row below in the current column
      // is not editable; then Enter is dropped.
      if(isSpecialKey(ks.getKeyCode(), ks.getKeyChar())) {
        if(ks.getKeyCode() == KeyEvent.VK_ENTER) {
          int row= getSelectedRow() + 1;

          if(!isCellEditable(row, getSelectedColumn()))
            return false;
        }
        return super.processKeyBinding(ks, e, condition, pressed);
      }
      else if(e.getID() == KeyEvent.KEY_TYPED && !isEditing() && !isSpecialKey(ks.getKeyCode(), ks.getKeyChar())) {
        // A printable typed character opens the editor. For a PFillIn editor the character becomes
        // its text on a later event-queue turn, after the editor is set up, with the caret left
        // after it and nothing selected.
        editCellAt(getSelectedRow(), getSelectedColumn());
        if(isEditing()) {
          getEditorComponent().requestFocus();
          if(getEditorComponent() instanceof PFillIn) {
            final String text= "" + ks.getKeyChar();

            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                try {
                  ((PFillIn)getEditorComponent()).setText(text);
                  ((PFillIn)getEditorComponent()).setCaretPosition(1);
                  ((PFillIn)getEditorComponent()).moveCaretPosition(1);
                } catch(Exception cancel) {
                  // If editing has ended before this runs, getEditorComponent returns null and the
                  // call fails; the trace is printed and the character is lost.
                  cancel.printStackTrace();
                }
              }
            });

          }
        }
        return false;
      }
      return false;
    }
  }

  /**
   * Order matters: the custom header must exist before the scroll pane is wired. setNewScrollpane
   * receives the pane the table already has, so it skips the swap but sets up the scroll listener,
   * the left/right bindings and the mouse redirection. The enter/exit handler is created last.
   */
  public PBrowse() {
    super();
    // Goes through the final override, so the requested and applied modes both start as
    // AUTO_RESIZE_OFF.
    setAutoResizeMode(AUTO_RESIZE_OFF);
    setSurrendersFocusOnKeystroke(true);

    setTableHeader(new SelectableTableHeader(columnModel));

    setNewScrollpane(scrollPane);
    // A scrollbar block step equals the row height at construction time; later row height changes
    // do not update it.
    scrollPane.getVerticalScrollBar().setBlockIncrement(rowHeight);

    setAutoscrolls(true);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // A focus change whose other side carries the "xtable.column" client property counts as coming
    // from a cell editor of that column: only row or column changes are reported. Any other source
    // counts as entering the table, so table, row and column entry fire in that order.
    addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        try {
          Component opposite= e.getOppositeComponent();
          PBrowseColumn oppositeColumn= null;

          if(opposite instanceof JComponent) {
            Object columnId= ((JComponent)opposite).getClientProperty("xtable.column");

            if(columnId != null)
              oppositeColumn= (PBrowseColumn)getColumn(columnId);
          }
          // The column to enter is the remembered column if there is one, else the selected view
          // column, else the first column.
          if(oppositeColumn == null) {
            fireTableEntry();
            int row= getSelectedRow();

            if(row > -1) {
              selectedRow= getRowIDAt(row);
              fireRowEntry(selectedRow);
              PBrowseColumn column;

              if(selectedColumn == null) {
                int selectedColumnIndex= getSelectedColumn();

                if(selectedColumnIndex > -1)
                  column= (PBrowseColumn)getColumnModel().getColumn(selectedColumnIndex);
                else
                  column= (PBrowseColumn)getFirstColumn();
                selectedColumn= column.getIdentifier();
              } else
                column= (PBrowseColumn)getColumn(selectedColumn);
              column.fireColumnEntry();
            }
          } else {
            // Back from an editor: leave fires for the remembered column if the selection is now
            // in another column, and row leave/entry fires if the row ID changed.
            int row= getSelectedRow();

            if(row > -1) {
              String rowID= getRowIDAt(row);
              int column= getSelectedColumn();
              PBrowseColumn newColumn= (PBrowseColumn)getColumn(selectedColumn);
              PBrowseColumn column1= (PBrowseColumn)getColumnModel().getColumn(column);

              if(column1 != null && !column1.getIdentifier().equals(selectedColumn))
                newColumn.fireColumnLeave();
              if(!rowID.equals(selectedRow)) {
                fireRowLeave(selectedRow);
                selectedRow= rowID;
                fireRowEntry(selectedRow);
              }
              if(column1 != null) {
                Object tmpColumn= column1.getIdentifier();

                if(!tmpColumn.equals(selectedColumn)) {
                  column1.fireColumnEntry();
                  selectedColumn= tmpColumn;
                }
              }
            }
          }
          // Repainting lets the pane redraw focus-dependent highlighting; the outer catch stops
          // any error in this handler from escaping into focus processing.
          try {
            scrollPane.repaint();
          } catch(Exception exception) {
          }
        } catch(Exception e1) {
        }
      }

      // Focus moving into one of this table's cell editors is not leaving the table; otherwise
      // column leave, row leave and table leave fire in that order.
      public void focusLost(FocusEvent e) {
        PBrowseColumn oppositeColumn= null;
        Component opposite= e.getOppositeComponent();

        if(opposite instanceof JComponent) {
          Object columnId= ((JComponent)opposite).getClientProperty("xtable.column");

          if(columnId != null)
            oppositeColumn= (PBrowseColumn)getColumn(columnId);
        }
        if(oppositeColumn == null) {
          if(selectedRow != null) {
            try {
              // JTable.getColumn throws IllegalArgumentException when the remembered identifier is
              // no longer in the column model; then the row leave is skipped as well, but table
              // leave still fires.
              PBrowseColumn column= (PBrowseColumn)getColumn(selectedColumn);

              column.fireColumnLeave();
              fireRowLeave(selectedRow);
            } catch(IllegalArgumentException iae) {
            }
          }
          fireTableLeave();
        }
        if(scrollPane != null)
          scrollPane.repaint();
      }
    });
    getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if(!SwingUtilities.isLeftMouseButton(e))
          return;

        int columnIndex= getTableHeader().columnAtPoint(e.getPoint());

        if(columnIndex < 0)
          return;

        PBrowseColumn column= (PBrowseColumn)getColumnModel().getColumn(columnIndex);

        // A left click on a column with search enabled commits any edit, moves the clicked column
        // between header states 1 and 5 and asks it to search or sort, and resets every other
        // column to state 0.
        if(column.isStartSearchEnabled()) {
          if(isEditing())
            getCellEditor().stopCellEditing();

          Enumeration columns= getColumnModel().getColumns();

          while(columns.hasMoreElements()) {
            PBrowseColumn col= (PBrowseColumn)columns.nextElement();
            int headerState= col.getHeaderState();
            int newState= headerState;

            if(column == col) {
              // toggles the clicked column between header states 1 and 5
              if(newState == 1)
                newState= 5;
              else
                newState= 1;
              column.setHeaderState(newState);
              column.doSearchEventOrSort(newState);
            } else {
              newState= 0;
              if(newState != headerState)
                col.setHeaderState(newState);
            }
          }
        }
      }

      // A header release can end a drag that reordered columns, so first-column and neighbour
      // changes are checked here.
      public void mouseReleased(MouseEvent e) {
        if(!SwingUtilities.isLeftMouseButton(e))
          return;
        checkColumns();
      }
    });
    // A right press on an unselected cell selects it first, so a popup acts on the clicked row;
    // this is skipped while editing.
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if(SwingUtilities.isRightMouseButton(e) && !isEditing()) {
          int row,
              column;

          try {
            row= rowAtPoint(e.getPoint());
            column= columnAtPoint(e.getPoint());
          } catch(Exception xcp) {
            row= -1;
            column= -1;
          }
          if(row >= 0 && column >= 0) {
            if(!isRowSelected(row))
              changeSelection(row, column, false, false);
          }
        }
        // Column selection: without Ctrl, the set is replaced; a click toggles the column under
        // the pointer, but only selectable PBrowseColumns are added; a click outside any column
        // clears the set. Header presses forwarded by SelectableTableHeader arrive here in table
        // coordinates, and columnAtPoint uses only x, so they pick the column under the pointer.
        if(selectionAllowed) {
          int columnIndex= columnAtPoint(e.getPoint());

          if(columnIndex >= 0) {
            TableColumn column= columnModel.getColumn(columnIndex);

            if(!e.isControlDown())
              selectedColumns.clear();
            if(selectedColumns.contains(column))
              selectedColumns.remove(column);
            else
              if(column instanceof PBrowseColumn && ((PBrowseColumn)column).isSelectable())
                selectedColumns.add(column);
          } else
            selectedColumns.clear();
          checkFireColumnSelectionChanged();
          getTableHeader().repaint();
          repaint();
        }
      }
    });
    // Only the final event of an adjustment rebuilds the row string; value-changed listeners fire
    // only when that string differs from the last one reported.
    getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if(!e.getValueIsAdjusting()) {
          String selectedRowsString= buildSelectedRowsString();

          checkFireValueChanged(selectedRowsString);
        }
      }
    });
    cellEnterExitHandler= new CellEnterExitHandler(this);
  }

  /**
   * Releases the widget in order: detach from the parent, clear rows, release pane and scroll
   * listeners, then drop the delegate's outer component and drop target. Afterwards scrollPane,
   * scrollerListener and wd are null, so the widget must not be used again.
   */
  public void destructor() {
    Helper.removeChild(this);
    empty();
    if(scrollPane instanceof XTableScrollPane)
      ((XTableScrollPane)scrollPane).cleanup();
    scrollerListener.cleanup();
    scrollPane= null;
    scrollerListener= null;
    ((ShroudedWidgetDelegate)wd).setNewOuterComponent(null);
    wd.setDropTarget(false);
    wd= null;
  }

  /**
   * Clearing the remembered row and column means the next entry fires fresh events instead of
   * comparing against rows that no longer exist.
   */
  public void empty() {
    super.empty();
    selectedColumn= null;
    selectedRow= null;
    // cellEnterExitHandler is only assigned on the constructor's last line, hence the null check.
    if(cellEnterExitHandler != null)
      cellEnterExitHandler.resetHoverState();
  }

  /**
   * Maps a point in table coordinates to the ID of the row under it.
   */
  public String getRowAt(int x, int y) {
    return getRowIDAt(rowAtPoint(new Point(x, y)));
  }

  /**
   * Maps a point in table coordinates to the view column under it; the column model is cast to
   * DefaultTableColumnModel.
   */
  public PBrowseColumn getColumnAt(int x, int y) {
    int column= columnAtPoint(new Point(x, y));

    return (PBrowseColumn)((DefaultTableColumnModel)getColumnModel()).getColumn(column);
  }

  /**
   * Counts model columns, including any the view does not show; getColumnCount counts view columns
   * only.
   */
  public int getNumberOfAllColumns() {
    return getModel().getColumnCount();
  }

  /**
   * In last-column resize mode, existing columns are first pinned to their preferred widths, so
   * adding a column does not squeeze them. Afterwards first-column and neighbour changes are
   * reported, as in removeColumn.
   */
  public void addColumn(XTableColumn column) {
    XTableColumn firstOld= getFirstColumn();

    if(autoResizeMode == AUTO_RESIZE_LAST_COLUMN) {
      TableColumnModel colModel= getColumnModel();

      for(int i= 0; i < getColumnCount(); i++) {
        PBrowseColumn pbCol= (PBrowseColumn)colModel.getColumn(i);

        pbCol.setMinWidth(pbCol.getPreferredWidth());
        pbCol.setMaxWidth(pbCol.getPreferredWidth());
        pbCol.setWidth(pbCol.getPreferredWidth());
      }
    }
    super.addColumn(column);
    if(getFirstColumn() != firstOld)
      checkFireFirstColumnChange();
    Enumeration columns= getColumnModel().getColumns();

    while(columns.hasMoreElements()) {
      PBrowseColumn pbCol= (PBrowseColumn)columns.nextElement();

      if(pbCol.hasNextColumnChanged())
        pbCol.fireNextColumnChanged();
    }
  }

  /**
   * Pins every column but the last to its current width, so the superclass layout gives all spare
   * width to the last column; fixedLeadingCols stops this from running twice before the release.
   */
  private void fixateLeadingColumnWidths() {
    if(autoResizeMode == AUTO_RESIZE_LAST_COLUMN && !fixedLeadingCols) {
      fixedLeadingCols= true;
      TableColumnModel colModel= getColumnModel();

      for(int i= 0; i < colModel.getColumnCount() - 1; i++) {
        TableColumn tc= colModel.getColumn(i);

        tc.setMaxWidth(tc.getWidth());
        tc.setMinWidth(tc.getWidth());
      }
    }
  }

  /**
   * The release runs on a later event-queue turn, so the pins hold for the whole current layout
   * pass. It restores max to Integer.MAX_VALUE and min to 15, not to earlier values.
   */
  private void releaseLeadingColumnWidths() {
    if(autoResizeMode == AUTO_RESIZE_LAST_COLUMN) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if(fixedLeadingCols) {
            fixedLeadingCols= false;
            TableColumnModel colModel= getColumnModel();

            for(int i= 0; i < colModel.getColumnCount() - 1; i++) {
              TableColumn tc= colModel.getColumn(i);

              tc.setMaxWidth(Integer.MAX_VALUE);
              tc.setMinWidth(15);
            }
          }
        }
      });
    }
  }


  /**
   * Final because the constructor calls it; records the mode as both requested and applied.
   */
  public final void setAutoResizeMode(int mode) {
    preferredAutoResizeMode= mode;
    savedAutoResizeMode= mode;
    super.setAutoResizeMode(mode);
  }

  /**
   * Only in requested last-column mode: if the preferred widths of the columns before the last
   * already exceed the widget width, the applied mode becomes OFF so the table scrolls sideways;
   * otherwise it goes back to LAST_COLUMN. Both switches run later through super, so the requested
   * mode stays.
   */
  private void checkColumnWidths() {
    if(preferredAutoResizeMode == AUTO_RESIZE_LAST_COLUMN) {
      TableColumnModel colModel= getColumnModel();
      int totalWidth= 0;

      for(int i= 0; i < colModel.getColumnCount(); i++) {
        totalWidth+= colModel.getColumn(i).getPreferredWidth();
        // Example with width 300 and preferred widths 120, 200, 80: after the second column the
        // total is 320 > 300, so OFF is chosen. With 120, 100, 200 the total is 220 before the
        // last column, and the last column is never tested, so LAST_COLUMN is chosen.
        if(i < colModel.getColumnCount() - 1 && totalWidth > getWidthPixels()) {
          if(savedAutoResizeMode != AUTO_RESIZE_OFF)
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                PBrowse.this.savedAutoResizeMode= AUTO_RESIZE_OFF;
                PBrowse.super.setAutoResizeMode(AUTO_RESIZE_OFF);
              }
            });
          return;
        }
      }
      if(savedAutoResizeMode != AUTO_RESIZE_LAST_COLUMN)
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            PBrowse.this.savedAutoResizeMode= AUTO_RESIZE_LAST_COLUMN;
            PBrowse.super.setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
          }
        });
    }
  }

  /**
   * The order matters: choose the resize mode, pin the leading widths, let JTable lay out, then
   * release the pins later.
   */
  public void doLayout() {
    checkColumnWidths();
    fixateLeadingColumnWidths();
    super.doLayout();
    releaseLeadingColumnWidths();
  }

  /**
   * After removal, first-column and neighbour changes are reported, as in addColumn.
   */
  public void removeColumn(XTableColumn column) {
    XTableColumn firstOld= getFirstColumn();

    super.removeColumn(column);
    if(getFirstColumn() != firstOld)
      checkFireFirstColumnChange();
    Enumeration columns= getColumnModel().getColumns();

    while(columns.hasMoreElements()) {
      PBrowseColumn pbCol= (PBrowseColumn)columns.nextElement();

      if(pbCol.hasNextColumnChanged())
        pbCol.fireNextColumnChanged();
    }
  }

  /**
   * The scroll pane gets the color too, so the area below the last row matches the rows.
   */
  public void setBackgroundColor(Color c) {
    setBackground(c);
    scrollPane.setBackground(c);
  }

  public Color getBackground1() {
    return background1;
  }

  public void setBackground1(Color background1) {
    this.background1= background1;
  }

  public Color getBackground2() {
    return background2;
  }

  public void setBackground2(Color background2) {
    this.background2= background2;
  }

  /**
   * The row background alternates by index; the column's own background wins if it has one or if
   * the alternating color is null; non-null colors on the cell value override both. Example: row 3
   * starts with background1, and a cell value with a red background ends up red.
   */
  public Color[] getCellColors(int row, int column, Object o) {
    PBrowseColumn col= (PBrowseColumn)getColumnModel().getColumn(column);
    XTableCellValue value= (XTableCellValue)o;
    Color fg= null;
    Color bg= null;
    Color[] colors= {
    fg, bg};

    bg= (row % 2 == 0) ? getBackground2() : getBackground1();
    if(col.hasBackground() || bg == null)
      bg= col.getBackground();
    fg= col.getForeground();
    if(value != null) {
      if(value.getBackground() != null)
        bg= value.getBackground();
      if(value.getForeground() != null)
        fg= value.getForeground();
    }
    colors[0]= fg;
    colors[1]= bg;
    return colors;
  }

  /**
   * Computes colors the same way as getCellColors and returns the resulting background.
   */
  public Color getCellFgColor(int row, int column, Object o) {
    PBrowseColumn col= (PBrowseColumn)getColumnModel().getColumn(column);
    XTableCellValue value= (XTableCellValue)o;
    Color fg= null;
    Color bg= null;

    bg= (row % 2 == 0) ? getBackground2() : getBackground1();
    if(col.hasBackground() || bg == null)
      bg= col.getBackground();
    fg= col.getForeground();
    if(value != null) {
      if(value.getBackground() != null)
        bg= value.getBackground();
      if(value.getForeground() != null)
        fg= value.getForeground();
    }
    return bg;
  }

  public boolean showRowMarkers() {
    return rowMarkersVisible;
  }

  /**
   * Showing markers needs a plain scroll pane, so any locked columns are reset to 0 and a new
   * XTableScrollPane is swapped in before the marker table is attached. The marker table copies
   * the row height at this moment.
   */
  public void rowMarkers(boolean showMarkers) {
    if(showMarkers == rowMarkersVisible)
      return;
    else if(showMarkers) {
      JTable markerTable= new XRowMarkersTable(this);

      markerTable.setRowHeight(getRowHeight());

      JLabel corner= new JLabel();

      corner.setBorder(new ShadowBorder(0));
      if(numLockedColumns > 0) {
        numLockedColumns= 0;
        setNewScrollpane(new XTableScrollPane(this));
      }
      scrollPane.setRowHeaderView(markerTable);
      scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
    } else if(numLockedColumns == 0) {
      // When columns are locked, hiding markers leaves the row header and corner alone.
      scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, null);
      scrollPane.setRowHeaderView(null);
    }
    rowMarkersVisible= showMarkers;
  }

  /**
   * DefaultEventListener instances are attached to the scroll pane through a redirector, so they
   * see the outer component's moves and resizes with the table as source; repeats are ignored.
   * Other listeners attach to the table itself.
   */
  public void addComponentListener(ComponentListener l) {
    if(l instanceof DefaultEventListener) {
      // componentListeners is null until field initializers run, which happens only after the
      // superclass constructor returns.
      if(componentListeners != null && !componentListeners.contains(l)) {
        componentListeners.add(l);
        scrollPane.addComponentListener(new ComponentListenerRedirector(l));
      }
    } else
      super.addComponentListener(l);
  }

  public void removeComponentListener(ComponentListener l) {
    super.removeComponentListener(l);
    componentListeners.remove(l);
    scrollPane.removeComponentListener(l);
  }

  /**
   * Switches to a different scroll pane, or just re-wires the current one. If the current pane has
   * no parent yet, the swap waits for a PARENT_CHANGED hierarchy event and then retries. The later
   * steps run for every pane this method ends up using.
   */
  private void setNewScrollpane(JScrollPane newScrollPane) {
    if(newScrollPane != scrollPane) {
      if(scrollPane.getParent() == null) {
        newWaitingScrollPane= newScrollPane;
        scrollPane.addHierarchyListener(new HierarchyListener() {
          public void hierarchyChanged(HierarchyEvent e) {
            if((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
              JScrollPane newScrollPane= newWaitingScrollPane;

              newWaitingScrollPane= null;
              scrollPane.removeHierarchyListener(this);
              if(newScrollPane != null)
                setNewScrollpane(newScrollPane);
            }
          }
        });
        return;
      }

      // The new pane takes over the old pane's parent and bounds, and the delegate gets it as its
      // outer component. Redirectors for the kept component listeners are added again because they
      // lived on the old pane.
      scrollPane.getParent().add(newScrollPane);
      newScrollPane.setBounds(scrollPane.getBounds());
      scrollPane.getParent().remove(scrollPane);
      if(scrollPane instanceof XTableScrollPane)
        ((XTableScrollPane)scrollPane).cleanup();
      scrollPane= newScrollPane;

      ((ShroudedWidgetDelegate)wd).setNewOuterComponent(newScrollPane);
      for(int i= 0; i < componentListeners.size(); i++)
        scrollPane.addComponentListener(new ComponentListenerRedirector(componentListeners.elementAt(i)));
    }

    scrollerListener.setScrollPane(scrollPane);

    // enableLeftRight(false) maps the arrow keys to "none", so this disabled action must be in the
    // pane's action map.
    scrollPane.getActionMap().put("none", disabledAction);

    // These bindings are read from the pane's input map at this moment and are restored when
    // editing ends.
    leftAction= scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(leftKeyStroke);
    rightAction= scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(rightKeyStroke);

    if(scrollPane instanceof XLockedColumnsScrollPane) {
      XLockedColumnsScrollPane lockedScrollPane= (XLockedColumnsScrollPane)scrollPane;

      lockedScrollPane.setNumLockedColumns(numLockedColumns);
    }
    // Mouse events on the pane itself, such as the empty area below the rows, are handled as if
    // they happened on the table; a left release also focuses the table.
    scrollPane.addMouseListener(new MouseListener() {
      public void mouseReleased(MouseEvent e) {
        if(SwingUtilities.isLeftMouseButton(e))
          requestFocus();
        redirectScrollPaneMouseEvent(e);
      }

      public void mouseClicked(MouseEvent e) {
        redirectScrollPaneMouseEvent(e);
      }

      public void mousePressed(MouseEvent e) {
        redirectScrollPaneMouseEvent(e);
      }

      public void mouseEntered(MouseEvent e) {
        redirectScrollPaneMouseEvent(e);
      }

      public void mouseExited(MouseEvent e) {
        redirectScrollPaneMouseEvent(e);
      }
    });
  }

  /**
   * Converts the event to table coordinates before handing it to the table's own mouse listeners.
   */
  private void redirectScrollPaneMouseEvent(MouseEvent e) {
    processMouseEvent(SwingUtilities.convertMouseEvent(scrollPane, e, this));
  }

  private void redirectTableHeaderMouseEvent(MouseEvent e) {
    processMouseEvent(SwingUtilities.convertMouseEvent(getTableHeader(), e, this));
  }

  /**
   * Disabled while an editor is active, so the scroll pane does not act on left/right while the
   * editor handles the caret.
   */
  private void enableLeftRight(boolean enabled) {
    if(enabled) {
      scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(leftKeyStroke, leftAction);
      scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(rightKeyStroke, rightAction);
    } else {
      scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(leftKeyStroke, "none");
      scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(rightKeyStroke, "none");
    }
  }

  public int getNumLockedColumns() {
    return numLockedColumns;
  }

  /**
   * Only a change from 0 swaps in a locked-columns pane, after removing the row header and turning
   * markers off. Changes between two nonzero counts only store the number; the locked pane
   * receives the count in setNewScrollpane.
   */
  public void setNumLockedColumns(int numLockedColumns) {
    int oldLockedColumns= this.numLockedColumns;

    if(oldLockedColumns == numLockedColumns)
      return;

    this.numLockedColumns= numLockedColumns;
    if(oldLockedColumns == 0) {
      scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, null);
      scrollPane.setRowHeaderView(null);
      rowMarkersVisible= false;
      setNewScrollpane(new XLockedColumnsScrollPane(this));
    }
  }

  public boolean isMultiple() {
    return getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
  }

  public void setMultiple(boolean multiple) {
    setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * Joins the lower-cased IDs of the selected rows with the delegate's delimiter and skips rows
   * whose ID is null. Example: IDs "A" and "B" with "," give "a,b"; with nothing selected the
   * result is an empty string.
   */
  private String buildSelectedRowsString() {
    int[] rows= getSelectedRows();

    if(rows.length > 0) {
      StringBuilder sb= new StringBuilder();
      String del= wd.getDelimiter();
      int i= rows.length - 1;

      for(int j= 0; j < i; j++) {
        String id= getRowIDAt(rows[j]);

        if(id != null)
          sb.append(id.toLowerCase()).append(del);
      }
      if(i > -1) {
        String id= getRowIDAt(rows[i]);

        if(id != null)
          sb.append(id.toLowerCase());
      }
      return sb.toString();
    } else
      return "";
  }

  /**
   * Built lazily on first use; afterwards it holds whatever the last value-changed check stored.
   */
  public String getSelectedRowsString() {
    if(selectedRows == null)
      selectedRows= buildSelectedRowsString();
    return selectedRows;
  }

  /**
   * A backslash is put in front of the delimiter so that a single non-alphanumeric character such
   * as "|" is taken literally by the regex. Example: "a|b" with "|" splits into "a" and "b". The
   * selection is rebuilt as one adjustment, and the view scrolls to the last row listed.
   */
  public void setSelectedRowsString(String srsValue) {
    if(srsValue != null) {
      String[] rows= srsValue.split("\\" + wd.getDelimiter());
      ListSelectionModel sm= getSelectionModel();
      int index= -1;

      sm.setValueIsAdjusting(true);
      sm.clearSelection();
      for(int i= 0; i < rows.length; i++) {
        index= getRowIndex(Helper.trimProgressName(rows[i]));
        sm.addSelectionInterval(index, index);
      }
      sm.setValueIsAdjusting(false);
      if(index > -1)
        scrollRectToVisible(getCellRect(index, 0, true));
    }
  }

  /**
   * With no selection and more than two rows, the row at index 1 is selected and the view scrolls
   * to the top before focusing.
   */
  public void requestFocus() {
    if(getSelectedRow() == -1 && getRowCount() > 2) {
      getSelectionModel().addSelectionInterval(1, 1);
      scrollRectToVisible(getCellRect(0, 0, true));
    }
    super.requestFocus();
  }

  /**
   * Row height is the larger of the current height and, for each column, the preferred height of a
   * label in that column's font showing the cell value, plus 2. Example: a current height of 16
   * and a 30-pixel label give 32.
   */
  protected int calculatePreferredRowHeight(int row) {
    int rowHeight= getRowHeight();

    for(int i= 0; i < getColumnCount(); i++) {
      testLabel= new JLabel();

      PBrowseColumn column= (PBrowseColumn)getColumnModel().getColumn(i);

      testLabel.setFont(column.getFont());

      // String concatenation turns a null cell into the text "null", which is then measured.
      String value= "" + getValueAt(row, i);

      testLabel.setText(value);
      rowHeight= Math.max(rowHeight, (int)testLabel.getPreferredSize().getHeight() + 2);
    }
    return rowHeight;
  }

  /**
   * With auto row height on and a subtype other than UI_LASTCOL_AS_ROW, the height passed in is
   * ignored and recomputed from the row's content.
   */
  public void setRowHeight(int row, int rowHeight) {
    if(autoRowHeight && getSubtype() != UI_LASTCOL_AS_ROW)
      super.setRowHeight(row, calculatePreferredRowHeight(row));
    else
      super.setRowHeight(row, rowHeight);
  }

  public int getRowHeightAt(String rowID) {
    return getRowHeight(getRowIndex(rowID));
  }

  /**
   * Splits the values on the delegate's delimiter in the same way as setSelectedRowsString.
   */
  public void newRow(String rowID, String delimitedValues) {
    newRow(Helper.trimProgressName(rowID), delimitedValues.split("\\" + wd.getDelimiter()));
  }

  public boolean isMultiRowAppendActive() {
    return multiRowAppendActive;
  }

  /**
   * Without retain, the existing rows are cleared first.
   */
  public void startMultiRowAppend(boolean retain) {
    multiRowAppendActive= true;
    if(!retain)
      empty();
  }

  /**
   * Outside a multi-row append, every new row updates the rows right away; inside one, the update
   * waits for finishMultiRowAppend.
   */
  public void appendRow(String rowID, String delimitedValues) {
    boolean wasNew= newRow(Helper.trimProgressName(rowID), delimitedValues.split("\\" + wd.getDelimiter()));

    if(wasNew && !multiRowAppendActive)
      updateRows();
  }

  /**
   * Performs the one deferred row update, repaints, and restores the given selection.
   */
  public void finishMultiRowAppend(String selectedRows) {
    if(multiRowAppendActive && getRowCount() > 0)
      updateRows();
    multiRowAppendActive= false;
    scrollPane.repaint();
    if(selectedRows != null && selectedRows.length() > 0)
      setSelectedRowsString(selectedRows);
    // If the last column still has exactly its preferred width, adding a throwaway column now and
    // removing it on a later event-queue turn makes the table lay out its columns again. Failures,
    // for example with no columns, are printed and ignored.
    if(savedAutoResizeMode == AUTO_RESIZE_LAST_COLUMN) {
      try {
        PBrowseColumn pbCol= (PBrowseColumn)getColumnModel().getColumn(getColumnModel().getColumnCount() - 1);

        if(pbCol.getWidth() == pbCol.getPreferredWidth()) {
          final TableColumn dummyCol= new TableColumn();

          addColumn(dummyCol);
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              removeColumn(dummyCol);
            }
          });
        }
      } catch(Exception xcp) {
        xcp.printStackTrace();
      }
    }
  }

  public void insertRowBefore(String newRowID, String oldRowID, String delimitedValues) {
    insertRowBefore(Helper.trimProgressName(newRowID), Helper.trimProgressName(oldRowID), delimitedValues.split("\\" + wd.getDelimiter()));
  }

  public void removeRow(String rowID) {
    super.removeRow(Helper.trimProgressName(rowID));
  }

  /**
   * Row heights are recomputed after every model change, so auto row height follows new content.
   */
  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    updateRowHeights();
  }

  /**
   * Heights are set before the superclass updates the rows.
   */
  public void updateRows() {
    updateRowHeights();
    super.updateRows();
  }

  public void updateRowHeights() {
    if(autoRowHeight && getModel().getRowCount() > 0) {
      for(int i= 0; i < getModel().getRowCount(); i++)
        setRowHeight(i, calculatePreferredRowHeight(i));
    }
  }

  /**
   * Besides selecting, this fires column leave, row leave, row entry and column entry, then opens
   * the editor when the row or column changed. A read-only table that does not own focus just
   * selects, with no events.
   */
  public void changeSelection(int row, int column, boolean extend, boolean toggle) {
    boolean rowChanging= false;

    // Selecting the first or last row pushes the scrollbar fully to that end, so the scroll
    // listener sees the view resting at the edge.
    if(row == 0)
      scrollPane.getVerticalScrollBar().setValue(0);
    if(row == getRowCount() - 1)
      scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
    // A row change arms or disarms off-home/off-end from the current scroll position.
    if(getSelectedRow() != row)
      scrollerListener.prepareOffAnything();
    if(!isFocusOwner() && isReadOnly())
      super.changeSelection(row, column, extend, toggle);
    else {
      TableColumn tc= columnModel.getColumn(column);
      String rowID= getRowIDAt(row);
      Object columnID= tc.getIdentifier();
      PBrowseColumn oldColumn;
      PBrowseColumn column1;

      // Column identifiers are compared by reference here.
      if(selectedColumn != null) {
        oldColumn= (PBrowseColumn)getColumn(selectedColumn);
        if(columnID != selectedColumn)
          oldColumn.fireColumnLeave();
      }
      column1= (PBrowseColumn)getColumn(columnID);
      if(selectedRow != null && !selectedRow.equals(rowID)) {
        fireRowLeave(selectedRow);
      }
      if(rowID != null && !rowID.equals(selectedRow)) {
        fireRowEntry(rowID);
        selectedRow= rowID;
        rowChanging= true;
      }
      if(column1 != null && columnID != null && selectedColumn != columnID) {
        column1.fireColumnEntry();
        selectedColumn= columnID;
        rowChanging= true;
      }
      super.changeSelection(row, column, extend, toggle);
      // Only an editable table opens an editor, and only when the row or column actually changed,
      // so reselecting the same cell does not restart editing.
      if(!isReadOnly() && rowChanging) {
        editCellAt(row, column);
        if(isEditing())
          getEditorComponent().requestFocus();
      }
    }
  }

  public void addTableListener(ITableListener listener) {
    listenerList.add(ITableListener.class, listener);
  }

  public void removeTableListener(ITableListener listener) {
    listenerList.remove(ITableListener.class, listener);
  }

  public EventListener[] getTableListeners() {
    return listenerList.getListeners(ITableListener.class);
  }

  /**
   * listenerList stores pairs of listener class and listener, hence the step of 2. A single event
   * with the lower-cased row ID is created lazily and shared by all table listeners.
   */
  protected void fireRowEntry(String rowID) {
    Object[] listeners= listenerList.getListenerList();
    TableEvent event= null;
    String eventRowID= rowID;

    if(eventRowID != null)
      eventRowID= eventRowID.toLowerCase();

    for(int i= 0; i <= listeners.length - 2; i+= 2)
      if(listeners[i] == ITableListener.class) {
        if(event == null)
          event= new TableEvent(this, eventRowID);
        ((ITableListener)listeners[i + 1]).rowEntry(event);
      }
    // An editable table that is not editing opens the editor in the remembered column of the
    // entered row, looked up by the original, not lower-cased, ID.
    if(!isReadOnly()) {
      if(!isEditing() && selectedColumn != null)
        editCellAt(getRowIndex(rowID), getColumnModel().getColumnIndex(selectedColumn));
    }
  }

  protected void fireRowLeave(String rowID) {
    Object[] listeners= listenerList.getListenerList();
    TableEvent event= null;

    if(rowID != null)
      rowID= rowID.toLowerCase();

    for(int i= 0; i <= listeners.length - 2; i+= 2)
      if(listeners[i] == ITableListener.class) {

        if(event == null)
          event= new TableEvent(this, rowID);
        ((ITableListener)listeners[i + 1]).rowLeave(event);
      }
  }

  protected void fireTableEntry() {
    Object[] listeners= listenerList.getListenerList();
    TableEvent event= null;

    for(int i= 0; i <= listeners.length - 2; i+= 2) {
      if(listeners[i] == ITableListener.class) {
        if(event == null)
          event= new TableEvent(this);
        ((ITableListener)listeners[i + 1]).tableEntry(event);
      }
    }
  }

  protected void fireTableLeave() {
    Object[] listeners= listenerList.getListenerList();
    TableEvent event= null;

    for(int i= 0; i <= listeners.length - 2; i+= 2) {
      if(listeners[i] == ITableListener.class) {
        if(event == null)
          event= new TableEvent(this);
        ((ITableListener)listeners[i + 1]).tableLeave(event);
      }
    }
  }

  /**
   * Only fires if armed; the cause is "PAGE-UP", "CURSOR-UP" or "SCROLL-UP". Disarming afterwards
   * means another push at the top needs arming again first.
   */
  protected void fireTableOffHome(String cause) {
    if(offHomePrepared) {
      Object[] listeners= listenerList.getListenerList();
      TableEvent event= null;

      for(int i= 0; i <= listeners.length - 2; i+= 2)
        if(listeners[i] == ITableListener.class) {
          if(event == null)
            event= new TableEvent(this, null, cause);
          ((ITableListener)listeners[i + 1]).tableOffHome(event);
        }
      offHomePrepared= false;
    }
  }

  /**
   * Bottom-edge counterpart of fireTableOffHome, with causes "PAGE-DOWN", "CURSOR-DOWN" or
   * "SCROLL-DOWN".
   */
  protected void fireTableOffEnd(String cause) {
    if(offEndPrepared) {
      Object[] listeners= listenerList.getListenerList();
      TableEvent event= null;

      for(int i= 0; i <= listeners.length - 2; i+= 2)
        if(listeners[i] == ITableListener.class) {
          if(event == null)
            event= new TableEvent(this, null, cause);
          ((ITableListener)listeners[i + 1]).tableOffEnd(event);
        }
      offEndPrepared= false;
    }
  }

  public void addValueChangedListener(IValueChangedListener listener) {
    listenerList.add(IValueChangedListener.class, listener);
  }

  public void removeValueChangedListener(IValueChangedListener listener) {
    listenerList.remove(IValueChangedListener.class, listener);
  }

  /**
   * The argument must be non-null; when it matches the stored string, nothing fires.
   */
  public void checkFireValueChanged(String selectedRows) {
    if(!selectedRows.equals(this.selectedRows)) {
      this.selectedRows= selectedRows;
      fireValueChanged();
    }
  }

  /**
   * Value-changed listeners run first; then the queued cell changes are delivered.
   */
  public void fireValueChanged() {
    Object[] listeners= listenerList.getListenerList();
    ValueChangedEvent event= null;

    for(int i= 0; i <= listeners.length - 2; i+= 2)
      if(listeners[i] == IValueChangedListener.class) {
        if(event == null)
          event= new ValueChangedEvent(this);
        ((IValueChangedListener)listeners[i + 1]).valueChanged(event);
      }
    firePendingCellValueChanged();
  }

  public void addPendingCellValueChanged(PBrowseColumn column, String rowID, String newValue) {
    pendingCellValueChanges.add(new PendingCellValueChanged(column, rowID, newValue));
  }

  /**
   * Each queued change goes to its column. A failure is printed and the rest are still delivered.
   * The queue is cleared afterwards, including any entries added during delivery, since the loop
   * reads the size each time.
   */
  public void firePendingCellValueChanged() {
    for(int i= 0; i < pendingCellValueChanges.size(); i++) {
      PendingCellValueChanged pending= pendingCellValueChanges.elementAt(i);

      try {
        pending.column.fireCellChanged(pending.rowID, pending.inputValue);
      } catch(Exception xcp) {
        xcp.printStackTrace();
      }
    }
    pendingCellValueChanges.clear();
  }

  /**
   * Feeds an AWT event to the table as if it came from the table. Because left/right bindings are
   * off during editing, KEY_PRESSED left/right first move a text editor's caret, kept within 0 and
   * the text length. Example: a caret at 0 stays at 0 on left.
   */
  public void fireEvent(AWTEvent event) {
    if(event instanceof KeyEvent) {
      if(isEditing()) {
        KeyEvent keyEvent= (KeyEvent)event;
        Component editor= getEditorComponent();

        if(keyEvent.getID() == KeyEvent.KEY_PRESSED) {
          if(editor instanceof JTextComponent) {
            JTextComponent textComp= (JTextComponent)editor;
            int keyCode= keyEvent.getKeyCode();

            if(keyCode == KeyEvent.VK_LEFT)
              textComp.setCaretPosition(Math.max(textComp.getCaretPosition() - 1, 0));
            else if(keyCode == KeyEvent.VK_RIGHT)
              textComp.setCaretPosition(Math.min(textComp.getCaretPosition() + 1, textComp.getText().length()));
          }
        }
      }
    }
    event.setSource(this);
    processEvent(event);
  }

  /**
   * Steps right, wrapping to the first column of the next row; at the last cell nothing changes.
   */
  public void focusNextCell() {
    int column= getSelectedColumn();
    int row= getSelectedRow();

    if(column < getColumnCount() - 1)
      changeSelection(row, column + 1, false, false);
    else if(row < getRowCount() - 1)
      changeSelection(row + 1, 0, false, false);
  }

  /**
   * Steps left, wrapping to the last column of the previous row; at the first cell nothing
   * changes.
   */
  public void focusPrevCell() {
    int column= getSelectedColumn();
    int row= getSelectedRow();

    if(column > 0)
      changeSelection(row, column - 1, false, false);
    else if(row > 0)
      changeSelection(row - 1, getColumnCount() - 1, false, false);
  }

  /**
   * With an active editor and a popup listener, the editor also gets the popup listener and the
   * editor focus listener, and left/right are unbound from the scroll pane.
   */
  public boolean editCellAt(int rowIndex, int columnIndex, EventObject e) {
    boolean confirm= super.editCellAt(rowIndex, columnIndex, e);
    PopupListener pl= getPopupListener();

    if(isEditing()) {
      if(pl != null) {
        getEditorComponent().addMouseListener(pl);
        getEditorComponent().addFocusListener(editorFocusListener);
        enableLeftRight(false);
      }
    }
    return confirm;
  }

  /**
   * If the editor's InputVerifier rejects its content, this throws, so whatever tried to remove
   * the editor (such as a selection change) is cut off and the editor stays. Otherwise the
   * listeners added in editCellAt are removed and left/right bound again.
   */
  public void removeEditor() {
    if(isEditing()) {
      PopupListener pl;
      JComponent editerComponent= (JComponent)getEditorComponent();
      InputVerifier iv= editerComponent.getInputVerifier();

      if(iv != null)
        if(!iv.verify(editerComponent)) {
          throw new RuntimeException("Have to stop the Browse from changing selection");
        }
      pl= getPopupListener();
      if(pl != null) {
        getEditorComponent().removeMouseListener(pl);
        getEditorComponent().removeFocusListener(editorFocusListener);
      }
    }
    enableLeftRight(true);
    super.removeEditor();
  }

  public boolean isColumnTabbingEnabled() {
    return columnTabbingEnabled;
  }

  public void setColumnTabbingEnabled(boolean columnTabbingEnabled) {
    this.columnTabbingEnabled= columnTabbingEnabled;
  }

  public void setSelectionHighlightEnabled(boolean selectionHighlightEnabled) {
    this.selectionHighlightEnabled= selectionHighlightEnabled;
  }

  public boolean isSelectionHighlightEnabled() {
    return selectionHighlightEnabled;
  }

  public void setFocusHighlightEnabled(boolean focusHighlightEnabled) {
    this.focusHighlightEnabled= focusHighlightEnabled;
  }

  public boolean isFocusHighlightEnabled() {
    return focusHighlightEnabled;
  }

  /**
   * A preferred height of 0 hides the header; null lets the header compute its size again.
   */
  public void setColumnHeadersVisible(boolean columnHeadersVisible) {
    if(this.columnHeadersVisible != columnHeadersVisible) {
      this.columnHeadersVisible= columnHeadersVisible;
      if(columnHeadersVisible)
        getTableHeader().setPreferredSize(null);
      else
        getTableHeader().setPreferredSize(new Dimension(-1, 0));
      getTableHeader().invalidate();
      revalidate();
    }
  }

  public boolean getColumnHeadersVisible() {
    return columnHeadersVisible;
  }

  public void setAutoRowHeight(boolean autoRowHeight) {
    this.autoRowHeight= autoRowHeight;
  }

  public boolean getAutoRowHeight() {
    return autoRowHeight;
  }

  /**
   * Turning selection off clears the live set without notifying, because
   * checkFireColumnSelectionChanged returns early when selection is off; the reported snapshot
   * keeps its contents.
   */
  public void setAllowColumnSelection(boolean selectionAllowed) {
    if(this.selectionAllowed != selectionAllowed) {
      this.selectionAllowed= selectionAllowed;
      if(!selectionAllowed)
        selectedColumns.clear();
      getTableHeader().repaint();
      repaint();
    }
  }

  public boolean getAllowColumnSelection() {
    return selectionAllowed;
  }

  /**
   * Between this and finishMultiSelectChange, column selection changes are not reported.
   */
  public void startMultiSelectChange() {
    multiSelectChangeActive= true;
  }

  public void finishMultiSelectChange() {
    multiSelectChangeActive= false;
    checkFireColumnSelectionChanged();
  }

  /**
   * Counts the last reported selection, so during a batch it still shows the state before the
   * batch.
   */
  public int getSelectedColumnsCount() {
    return lastSelectedColumns.size();
  }

  // index is 1-based
  public TableColumn getSelectedColumnAt(int index) {
    // Example: index 1 reads element 0; 0 or anything past the end returns null.
    index--;
    if(index >= 0 && index < lastSelectedColumns.size())
      return lastSelectedColumns.elementAt(index);
    return null;
  }

  public void clearColumnSelection() {
    selectedColumns.clear();
    getTableHeader().repaint();
    repaint();
    checkFireColumnSelectionChanged();
  }

  /**
   * Ignored when column selection is off or the column is a non-selectable PBrowseColumn;
   * selecting an already selected column, or deselecting an unselected one, changes nothing but
   * still repaints.
   */
  public void setColumnSelected(TableColumn column, boolean selected) {
    if(!selectionAllowed)
      return;
    if(column instanceof PBrowseColumn)
      if(!((PBrowseColumn)column).isSelectable())
        return;
    if(selected && !selectedColumns.contains(column))
      selectedColumns.add(column);
    else
      if(!selected && selectedColumns.contains(column))
        selectedColumns.remove(column);
    getTableHeader().repaint();
    repaint();
    checkFireColumnSelectionChanged();
  }

  public boolean isColumnSelected(TableColumn column) {
    return selectedColumns.contains(column);
  }

  public void addMutableListener(IMutableListener listener) {
    listenerList.add(IMutableListener.class, listener);
  }

  public void removeMutableListener(IMutableListener listener) {
    listenerList.remove(IMutableListener.class, listener);
  }

  /**
   * Passes the caller's event unchanged to every mutable listener.
   */
  public void fireMutableEvent(MutableEvent e) {
    Object[] listeners= listenerList.getListenerList();

    for(int i= 0; i <= listeners.length - 2; i+= 2)
      if(listeners[i] == IMutableListener.class) {
        ((IMutableListener)listeners[i + 1]).mutableEvent(e);
      }
  }

  public void fireColumnSelectionChanged() {
    fireMutableEvent(new MutableEvent(this, "columnSelectionChanged"));
  }

  /**
   * Compares the live set with the last snapshot as sets: same size, and every live column is in
   * the snapshot. Example: {A,B} then {B,A} does not fire; {A,C} does. The snapshot is refreshed
   * before firing, so listeners reading it see the new selection.
   */
  public void checkFireColumnSelectionChanged() {
    if(!selectionAllowed || multiSelectChangeActive)
      return;
    boolean fire= false;

    if(selectedColumns.size() == lastSelectedColumns.size()) {
      for(int i= 0; i < selectedColumns.size(); i++) {
        if(!lastSelectedColumns.contains(selectedColumns.elementAt(i)))
          fire= true;
      }
    } else
      fire= true;
    if(fire) {
      lastSelectedColumns.clear();
      for(int i= 0; i < selectedColumns.size(); i++) {
        lastSelectedColumns.add(selectedColumns.elementAt(i));
      }
      fireColumnSelectionChanged();
    }
  }

  /**
   * Follows the hovered cell and sends "cellMouseEntered" and "cellMouseExited" mutable events
   * with the pointer position, the Alt/Ctrl/Shift state, the cell bounds, the row ID and the
   * column.
   */
  private class CellEnterExitHandler implements MouseListener, MouseMotionListener {
    private PBrowseColumn hoverColumn= null;
    private String hoverRowID= null;

    public CellEnterExitHandler(PBrowse table) {
      super();
      table.addMouseListener(this);
      table.addMouseMotionListener(this);
    }

    private void resetHoverState() {
      hoverRowID= null;
      hoverColumn= null;
    }

    /**
     * Finds a cell's bounds from the row ID and column identifier, in the coordinates of the
     * delegate's component; returns null if any step fails.
     */
    private Rectangle getCellRect(String rowID, PBrowseColumn column) {
      Rectangle cellRectangle= null;

      try {
        int rowIndex= getRowIndex(rowID);
        int columnIndex= -1;

        if(getColumnModel() != null)
          columnIndex= getColumnModel().getColumnIndex(column.getIdentifier());
        cellRectangle= PBrowse.this.getCellRect(rowIndex, columnIndex, true);
        cellRectangle= SwingUtilities.convertRectangle(PBrowse.this, cellRectangle, getJComponent());
      } catch(Exception e) {
      }
      return cellRectangle;
    }

    private void fireCellEntered(String rowID, PBrowseColumn column, MouseEvent e) {
      Rectangle rc= getCellRect(rowID, column);

      fireMutableEvent(new MutableEvent(column, "cellMouseEntered", Integer.valueOf(e.getX()), Integer.valueOf(e.getY()), Boolean.valueOf(e.isAltDown()), Boolean.valueOf(e.isControlDown()), Boolean.valueOf(e.isShiftDown()),
          Integer.valueOf(rc.x), Integer.valueOf(rc.y), Integer.valueOf(rc.width), Integer.valueOf(rc.height), rowID, column));
    }

    private void fireCellExited(String rowID, PBrowseColumn column, MouseEvent e) {
      Rectangle rc= getCellRect(rowID, column);

      fireMutableEvent(new MutableEvent(column, "cellMouseExited", Integer.valueOf(e.getX()), Integer.valueOf(e.getY()), Boolean.valueOf(e.isAltDown()), Boolean.valueOf(e.isControlDown()), Boolean.valueOf(e.isShiftDown()),
          Integer.valueOf(rc.x), Integer.valueOf(rc.y), Integer.valueOf(rc.width), Integer.valueOf(rc.height), rowID, column));
    }

    /**
     * A move counts as a change when the column differs by identity or the row ID differs, with
     * null handled. Exit fires only if the old cell had both parts; entry always fires. Example:
     * moving from (r1, A) to (r1, B) fires exit(r1, A), then enter(r1, B).
     */
    public void mouseMoved(MouseEvent e) {
      PBrowseColumn column= getColumnAt(e.getX(), e.getY());
      String rId= getRowAt(e.getX(), e.getY());

      if(column != hoverColumn || (rId == null && hoverRowID != null) || (rId != null && !rId.equals(hoverRowID))) {
        if(hoverColumn != null && hoverRowID != null)
          fireCellExited(hoverRowID, hoverColumn, e);
        hoverColumn= column;
        hoverRowID= rId;
        fireCellEntered(rId, column, e);
      }
    }

    /**
     * Leaving the table closes the hovered cell, so re-entering the same cell fires entry again.
     */
    public void mouseExited(MouseEvent e) {
      if(hoverColumn != null && hoverRowID != null)
        fireCellExited(hoverRowID, hoverColumn, e);
      hoverColumn= null;
      hoverRowID= null;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }
  }

  /**
   * Table header that draws the column selection and passes mouse events to the table, where
   * column selection is handled.
   */
  private class SelectableTableHeader extends JTableHeader {
    private boolean initialized= false;

    public SelectableTableHeader(TableColumnModel columnModel) {
      super(columnModel);
    }

    /**
     * Over each selected column except the one being dragged, draws a shaded box with a black
     * outline. The x position is the sum of the widths of the view columns before it. Example:
     * widths 80 and 120 put the third column at x=200.
     */
    public void paint(Graphics g) {
      super.paint(g);
      if(!selectionAllowed)
        return;
      for(int i= 0; i < selectedColumns.size(); i++) {
        TableColumn column= selectedColumns.elementAt(i);

        if(column == null || column == getDraggedColumn())
          continue;
        if(column == getDraggedColumn())
          return;

        int x= 0;
        int colIndex= 0;

        while(colIndex < columnModel.getColumnCount()) {
          TableColumn tableColumn= columnModel.getColumn(colIndex);

          if(tableColumn == column)
            break;
          else {
            x+= tableColumn.getWidth();
            colIndex++;
          }
        }
        int y= 0;
        // Two pixels less on each axis keep the outline inside the header cell.
        int width= column.getWidth() - 2;
        int height= getHeight() - 2;

        Graphics g2= g.create();

        g2.setColor(SELECTION_SHADOW);
        g2.fillRect(x, y, width, height);
        g2.setColor(Color.BLACK);
        g2.drawRect(x, y, width, height);
        g2.dispose();
      }
    }

    /**
     * Header clicks and releases always go to the table's mouse listeners; presses go only while
     * column selection is on.
     */
    public void setTable(final JTable table) {
      super.setTable(table);
      if(!initialized) {
        addMouseListener(new MouseListener() {
          public void mouseClicked(MouseEvent e) {
            redirectTableHeaderMouseEvent(e);
          }

          public void mousePressed(MouseEvent e) {
            if(selectionAllowed)
              redirectTableHeaderMouseEvent(e);
          }

          public void mouseReleased(MouseEvent e) {
            redirectTableHeaderMouseEvent(e);
          }

          public void mouseEntered(MouseEvent e) {
          }

          public void mouseExited(MouseEvent e) {
          }
        });
      }
    }
  }

  /**
   * One queued cell change: the column, row ID and new value to pass to fireCellChanged.
   */
  private class PendingCellValueChanged {
    private PBrowseColumn column;
    private String rowID;
    private String inputValue;

    public PendingCellValueChanged(PBrowseColumn column, String rowID, String inputValue) {
      super();
      this.column= column;
      this.rowID= rowID;
      this.inputValue= inputValue;
    }
  }

  /**
   * Forwards moves and resizes of the scroll pane as if they happened to the table; hide and show
   * are not forwarded.
   */
  private class ComponentListenerRedirector implements ComponentListener {
    private ComponentListener targetListener;

    public ComponentListenerRedirector(ComponentListener targetListener) {
      super();
      this.targetListener= targetListener;
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
      e.setSource(PBrowse.this);
      targetListener.componentMoved(e);
    }

    /**
     * A resize changes the available width, so the resize mode is checked again first.
     */
    public void componentResized(ComponentEvent e) {
      checkColumnWidths();
      e.setSource(PBrowse.this);
      targetListener.componentResized(e);
    }

    public void componentShown(ComponentEvent e) {
    }
  }

  /**
   * Drives off-home/off-end from scrolling in two steps. Coming to rest at the top or bottom arms
   * the edge. A later wheel turn, or an arrow-button release, while still at that edge fires the
   * event. Example: with a maximum of 400, a drag ending at 400 arms the end; another wheel turn
   * down fires "SCROLL-DOWN".
   */
  private class VerticalScrollBarListener implements AdjustmentListener, MouseWheelListener, MouseListener {
    private int vsMax= 0;
    private int scrollValue= 0;
    private JScrollBar scrollBar= null;
    private JScrollPane scrollPane= null;

    public VerticalScrollBarListener() {
      super();
    }

    /**
     * The mouse listeners sit on the scrollbar's child components, such as its arrow buttons.
     */
    private void cleanup() {
      if(scrollBar != null) {
        scrollBar.removeAdjustmentListener(this);
        for(int i= 0; i < scrollBar.getComponentCount(); i++)
          scrollBar.getComponent(i).removeMouseListener(this);
      }
      if(scrollPane != null)
        scrollPane.removeMouseWheelListener(this);
      scrollBar= null;
      scrollPane= null;
    }

    /**
     * Fires only when an edge is armed and the scrollbar value is exactly 0 or the last recorded
     * maximum.
     */
    private void checkOffAnything() {
      if(offHomePrepared || offEndPrepared) {
        BoundedRangeModel brm= scrollBar.getModel();

        if(brm.getValue() == 0)
          fireTableOffHome("SCROLL-UP");
        else if(brm.getValue() == vsMax)
          fireTableOffEnd("SCROLL-DOWN");
      }
    }

    /**
     * Uses the last scroll value. At 0 only the top is armed, even when 0 is also the maximum;
     * between the edges both are disarmed.
     */
    private void prepareOffAnything() {
      if(scrollValue == 0)
        offHomePrepared= true;
      else if(scrollValue == vsMax)
        offEndPrepared= true;
      else {
        offHomePrepared= false;
        offEndPrepared= false;
      }
    }

    /**
     * Moves the listeners to the new pane's scrollbar and resets the stored maximum and both armed
     * flags; the same scrollbar is left alone.
     */
    public void setScrollPane(JScrollPane newScrollPane) {
      JScrollBar newScrollBar= newScrollPane.getVerticalScrollBar();

      if(newScrollBar == scrollBar)
        return;
      if(scrollBar != null)
        scrollBar.removeAdjustmentListener(this);
      if(scrollPane != null) {
        scrollPane.removeMouseWheelListener(this);
        for(int i= 0; i < newScrollBar.getComponentCount(); i++)
          newScrollBar.getComponent(i).removeMouseListener(this);
      }
      scrollBar= newScrollBar;
      scrollPane= newScrollPane;
      vsMax= 0;
      offHomePrepared= false;
      offEndPrepared= false;
      scrollBar.addAdjustmentListener(this);
      scrollPane.addMouseWheelListener(this);
      for(int i= 0; i < newScrollBar.getComponentCount(); i++)
        newScrollBar.getComponent(i).addMouseListener(this);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
      BoundedRangeModel brm= scrollBar.getModel();
      // The largest reachable value is maximum minus extent; 0 means the content fits and there is
      // nothing to scroll past.
      int max= brm.getMaximum() - brm.getExtent();

      if(max == 0)
        return;
      scrollValue= e.getValue();
      // When the content size changes while the view is not at the top, both edges are disarmed,
      // since the old bottom is no longer the bottom.
      if(vsMax != max && scrollValue != 0) {
        offHomePrepared= false;
        offEndPrepared= false;
      }
      vsMax= max;
      // Arming waits until a drag has ended, so passing an edge during a drag does not arm it.
      if(!e.getValueIsAdjusting())
        prepareOffAnything();
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
      checkOffAnything();
    }

    public void mouseReleased(MouseEvent e) {
      if(!SwingUtilities.isLeftMouseButton(e))
        return;
      // Only releases on the scrollbar's button children (its arrows) count as pushing at an edge.
      if(e.getSource() instanceof AbstractButton)
        checkOffAnything();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }
  }

  private class EditorFocusListener implements FocusListener {
    public EditorFocusListener() {
      super();
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * When focus leaves the editor for anything but the table, the edit is committed and column,
     * row and table leave fire. This does the table's leave work, since the table's own focusLost
     * skips focus moves into its editors.
     */
    public void focusLost(FocusEvent e) {
      Component opposite= e.getOppositeComponent();

      if(opposite != PBrowse.this) {
        getCellEditor().stopCellEditing();
        if(selectedColumn != null)
          ((PBrowseColumn)getColumn(selectedColumn)).fireColumnLeave();
        if(selectedRow != null)
          fireRowLeave(selectedRow);
        fireTableLeave();
      }
    }
  }
}
