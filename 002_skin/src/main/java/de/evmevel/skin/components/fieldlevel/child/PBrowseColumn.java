/*
 * Represents one column of a browse table that has a single editor widget shared by all its rows:
 * a text fill-in by default, or a combo box, toggle box or lookup field with a button. Listeners
 * attached to that editor read the editor's row key from a client property and pass the current
 * input to requestFireCellChanged. That method notifies ITableColumnListeners at once when the row
 * is the browse's selection, and otherwise queues the change on the PBrowse. setTable must run
 * after construction: it installs the cell renderer and registers the nested
 * BrowseColumnModelListener on the column model and the header, which turns header drags and
 * resizes into column move and resize events. The per-row setters find a cell by row key, change
 * its XTableCellValue and fire a model update so the table repaints that cell.
 */
package de.evmevel.skin.components.fieldlevel.child;

import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.event.IMutableListener;
import de.evmevel.skin.components.event.ITableColumnListener;
import de.evmevel.skin.components.event.IValueChangedListener;
import de.evmevel.skin.components.event.TableColumnEvent;
import de.evmevel.skin.components.event.ValueChangedEvent;
import de.evmevel.skin.components.extra.ListItemModel;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.XImageIcon;
import de.evmevel.skin.components.extra.xtable.ITableCellWidget;
import de.evmevel.skin.components.extra.xtable.XTable;
import de.evmevel.skin.components.extra.xtable.XTableCellEditor;
import de.evmevel.skin.components.extra.xtable.XTableCellRenderer;
import de.evmevel.skin.components.extra.xtable.XTableCellValue;
import de.evmevel.skin.components.extra.xtable.XTableColumn;
import de.evmevel.skin.components.fieldlevel.PBrowse;
import de.evmevel.skin.components.fieldlevel.PComboBox;
import de.evmevel.skin.components.fieldlevel.PFillIn;
import de.evmevel.skin.components.fieldlevel.PLabel;
import de.evmevel.skin.components.fieldlevel.PToggleBox;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.components.helper.XLogicalFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Column whose one editor component (cellEditorWidget) is reused for every row; rows are told
 * apart only through the ROW_KEY client property on that component.
 */
public class PBrowseColumn extends XTableColumn {
   
   /**
    * Client-property key for the row key of the row being edited; all three editor listeners read
    * it and send nothing when it is null.
    */
   public static final String ROW_KEY = "xtable.row"; //$NON-NLS-1$

   /**
    * Client-property key holding this column's identifier on its editor; set in setTable and in
    * each addEditor overload, cleared to null in removeEditor.
    */
   public static final String COLUMN_KEY = "xtable.column"; //$NON-NLS-1$

   /**
    * Values for displayType; setDisplayType builds editors only for 3 and 4, while 2 is reached by
    * calling setListItemPairs.
    */
   public static final int DISPLAY_TYPE_FILL_IN = 1;

   public static final int DISPLAY_TYPE_COMBO_BOX = 2;

   public static final int DISPLAY_TYPE_TOGGLE_BOX = 3;

   public static final int DISPLAY_TYPE_LOOKUP = 4;
   
   /**
    * Maximum number of visible rows in the combo-box popup, applied by setListItemPairs and
    * setInnerLines; defaults to 3.
    */
   private int innerLines = 3;

   /**
    * Last result of getNextColumn seen by hasNextColumnChanged, compared by identity to detect a
    * change.
    */
   private XTableColumn nextColumn;

   /**
    * Created in setTable from the table's cell insets and installed as this column's cell
    * renderer.
    */
   private TableCellRenderer xCellRenderer;

   /**
    * Null means no explicit color; getBackground then falls back to the look-and-feel
    * "Table.background".
    */
   private Color background;

   private Color foreground;

   private Font font;

   /**
    * Created on first use by getDefaultRenderer; it receives the column's data type, format and
    * alignment settings.
    */
   private PLabel defaultRenderer;

   /**
    * When set, getRenderer returns it instead of the default label; the combo-box and toggle-box
    * modes install their own renderer here.
    */
   private ITableCellWidget userDefinedRenderer;

   /**
    * Attached by the PComboBox overload of addEditor, so combo-box value changes are reported for
    * the row in ROW_KEY.
    */
   private IValueChangedListener valueChangedListener = new IValueChangedListener() {
      @Override
      public void valueChanged(ValueChangedEvent event) {
         // The cast requires the current editor to implement ITableCellWidget, which every widget
         // accepted by the addEditor overloads here does.
         ITableCellWidget cellEditor = (ITableCellWidget) cellEditorWidget;

         String row = (String) ((JComponent) cellEditor).getClientProperty(ROW_KEY);

         // No row key means the editor is not bound to a row, so the change is not reported.
         if (row != null) {
            requestFireCellChanged(row, cellEditor.getInputValue());
         }
      }
   };

   /**
    * Attached by the JCheckBox overload of addEditor; each click on the toggle box reports the
    * box's input value for its row.
    */
   private ActionListener actionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
         ITableCellWidget cellEditor = (ITableCellWidget) cellEditorWidget;

         String row = (String) ((JComponent) cellEditor).getClientProperty(PBrowseColumn.ROW_KEY);

         if (row != null) {
            requestFireCellChanged(row, cellEditor.getInputValue());
         }
      }
   };

   /**
    * Given to the editors made for this column (toggle box, combo box): TAB moves the browse focus
    * to the next cell, Shift+TAB to the previous one.
    */
   public final KeyListener editorTabListener = new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
         if (e.getKeyCode() == KeyEvent.VK_TAB) {
            try {
               // The cast requires the column's table to be a PBrowse; any failure here is printed
               // and the key event is otherwise left alone.
               PBrowse table = (PBrowse) getTable();
               // The open editor is taken down before focus moves, so the neighbour cell is
               // focused with no editor still active in this one.
               table.removeEditor();
               // Only the Shift bit of the extended modifiers is tested, so Ctrl or Alt held with
               // Shift+TAB still moves backwards.
               if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
                  table.focusPrevCell();
               } else {
                  table.focusNextCell();
               }
            } catch (Exception ee) {
               ee.printStackTrace();
            }
         }
      }
   };

   /**
    * Attached by the JTextField overload of addEditor: every key event is passed on to the browse,
    * and each key release also reports the field's current text, so typing produces one
    * cell-changed report (or queued change) per released key.
    */
   private KeyListener keyListener = new KeyListener() {
      @Override
      public void keyPressed(KeyEvent event) {
         ((PBrowse) table).fireEvent(event);
      }

      @Override
      public void keyTyped(KeyEvent event) {
         ((PBrowse) table).fireEvent(event);
      }

      @Override
      public void keyReleased(KeyEvent event) {
         ((PBrowse) table).fireEvent(event);

         ITableCellWidget cellEditor = (ITableCellWidget) cellEditorWidget;

         // The row key is read straight from the component; a null row key skips the report, as in
         // the other two listeners.
         String row = (String) cellEditorWidget.getClientProperty(PBrowseColumn.ROW_KEY);

         if (row != null) {
            requestFireCellChanged(row, cellEditor.getInputValue());
         }
      }
   };

   /**
    * The single editor of this column; set by the constructor and replaced only through the
    * addEditor overloads.
    */
   private JComponent cellEditorWidget;

   private int displayType = DISPLAY_TYPE_FILL_IN;

   /**
    * Created while fields are initialised, so its starting width is the column's width before any
    * table exists; init refreshes it in setTable.
    */
   private BrowseColumnModelListener columnModelListener = new BrowseColumnModelListener(this);

   /**
    * When true, doSearchEventOrSort fires a start-search event instead of sorting, even if sorting
    * is enabled too.
    */
   private boolean startSearchEnabled;

   private boolean sortingEnable;

   private Icon lookupIcon;

   /**
    * Holds ActionListener, ITableColumnListener and IMutableListener entries together; each fire
    * method picks out its own class.
    */
   protected EventListenerList listenerList = new EventListenerList();

   /**
    * Set together with popupDummyMenu in addChild and cleared together in removeChild.
    */
   private PopupListener popupListener;

   private PMenu popupDummyMenu;

   private boolean selectable = true;

   // ========== BrowseColumnModelListener ==========
   public class BrowseColumnModelListener extends MouseAdapter implements MouseMotionListener, TableColumnModelListener {
      /**
       * The column this listener reports for; the field initializer passes the enclosing column
       * itself.
       */
      private PBrowseColumn tableColumn;

      /**
       * True only between a left press that landed over this column's header and the next release.
       */
      private boolean leftMouseDown;

      /**
       * Set by the first drag event of a gesture and cleared on release, so start-of-move fires
       * once per drag.
       */
      private boolean moving;

      /**
       * Set when the header reports this column as the one being resized; the next mouse release
       * clears it.
       */
      private boolean resizing;

      /**
       * View position of this column at the last release; -1 until init runs.
       */
      private int viewIndex;

      /**
       * Width at the last finished resize, used to tell a real resize from a click on the resize
       * border.
       */
      private int width;

      public BrowseColumnModelListener(PBrowseColumn tableColumn) {
         this.tableColumn = tableColumn;

         this.viewIndex = -1;

         this.width = tableColumn.getWidth();
      }

      /**
       * Must run after the table is set and the column is in its column model, because it looks up
       * the column's view index by identifier.
       */
      public void init() {
         viewIndex = table.getColumnModel().getColumnIndex(identifier);

         width = getWidthPixels();
      }

      // TableColumnModelListener helper methods
      @Override
      public void columnAdded(TableColumnModelEvent e) {
      }

      @Override
      public void columnRemoved(TableColumnModelEvent e) {
      }

      @Override
      public void columnSelectionChanged(ListSelectionEvent e) {
      }

      @Override
      public void columnMoved(TableColumnModelEvent e) {
      }

      /**
       * Margin changes are reported for any column; only a resize of this very column marks it as
       * resizing.
       */
      @Override
      public void columnMarginChanged(ChangeEvent e) {
         if (table.getTableHeader().getResizingColumn() == tableColumn) {
            resizing = true;
         }
      }

      // ========== MouseListener methods ==========
      @Override
      public void mousePressed(MouseEvent e) {
         if (SwingUtilities.isLeftMouseButton(e)) {
            TableColumnModel columnModel = table.getColumnModel();

            // The x position from the header event is mapped to a column through the shared column
            // model.
            int columnIndex = columnModel.getColumnIndexAtX(e.getX());

            if (columnIndex < 0) {
               // no column at this position
               return;
            }

            // Every column registers its own listener on the same header, so each press reaches
            // all of them; only the column under the pointer records the press.
            if (PBrowseColumn.this == columnModel.getColumn(columnIndex)) {
               leftMouseDown = true;
            }
         }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
         // Fires end-of-resize only when the width really changed. Example: a drag from 80 to 120
         // pixels fires and stores 120, while a click on the border that leaves 80 fires nothing.
         // The resize drag also set moving, which is cleared here so it is not taken for a move.
         if (resizing) {
            resizing = false;

            int tmpWidth = tableColumn.getWidth();

            if (tmpWidth != width) {
               width = tmpWidth;

               fireEndColumnResize();
            }

            moving = false;
         }

         // All listeners get the drag, so each one compares its column's new position with the
         // saved one. Example: dragging the column at 2 to position 0 shifts the columns at 0 and
         // 1 to 1 and 2; those only update viewIndex, and only the dragged column, whose press was
         // recorded, fires end-of-move.
         if (moving) {
            TableColumnModel columnModel = table.getColumnModel();

            int columnIndex = columnModel.getColumnIndex(identifier);

            if (columnIndex < 0) {
               // column not found
               return;
            }

            moving = false;

            if (columnIndex != viewIndex) {
               if (leftMouseDown) {
                  fireEndColumnMove();
               }

               viewIndex = columnIndex;
            }
         }

         // Cleared on every release, so a later drag that starts over another column cannot fire
         // move events for this one.
         leftMouseDown = false;
      }

      @Override
      public void mouseDragged(MouseEvent e) {
         if (!moving) {
            // ensure once per drag operation only
            moving = true;

            // The start event is limited to the column whose header was pressed, although every
            // listener marks itself as moving.
            if (leftMouseDown) {
               fireStartColumnMove();
            }
         }
      }

      @Override
      public void mouseMoved(MouseEvent e) {
      }
   }

   /**
    * Renderer for the toggle-box display type: a centred check box whose checked state comes from
    * the stored string, parsed as a logical value.
    */
   private class ToggleBoxRenderer extends JCheckBox implements ITableCellWidget {
      private PToggleBox toggleBox;

      private XLogicalFormatter formatter = new XLogicalFormatter();

      public ToggleBoxRenderer(PToggleBox toggleBox) {
         this.toggleBox = toggleBox;

         setOpaque(true);
         setHorizontalAlignment(JLabel.CENTER);
      }

      @Override
      public void setInputValue(String inputValue) {
         // Any parse failure, including a null result that cannot be unboxed, leaves the box
         // unchecked.
         boolean selected = false;

         try {
            selected = (Boolean) formatter.stringToValue(inputValue);
         } catch (Exception e) {
            // input value unparseable
         }

         setSelected(selected);

         // Colors are taken from the column on every call, because one renderer instance paints
         // all rows.
         setForeground(PBrowseColumn.this.getForeground());
         setBackground(PBrowseColumn.this.getBackground());
      }

      @Override
      public void paint(Graphics g) {
         super.paint(g);

         // A light-gray one-pixel focus frame is drawn only when this client property holds the
         // string "true" and the browse has focus highlighting enabled.
         if ("true".equals(getClientProperty("TB_FOCUS_OVERRIDE"))) { //$NON-NLS-1$
            PBrowse browseWidget = (PBrowse) PBrowseColumn.this.getTable();

            if (browseWidget != null) {
               if (browseWidget.isFocusHighlightEnabled()) {
                  g.setColor(Color.LIGHT_GRAY);
                  // Width and height minus one keep the rectangle's right and bottom edges inside
                  // the component.
                  g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
               }
            }
         }
      }

      @Override
      public JComponent getJComponent() {
         return this;
      }

      @Override
      public String getDataType() {
         return null;
      }

      public void setDataType(int dataType) {
      }

      @Override
      public String getFormat() {
         return null;
      }

      @Override
      public void setFormat(String mask) {
      }

      @Override
      public String getInputValue() {
         return null;
      }

      @Override
      public void setDataType(String dataType) {
      }
   }

   /**
    * Renderer for the combo-box display type: a label showing the screen value of the list item
    * whose stored value matches the cell.
    */
   private class ComboBoxRenderer extends JLabel implements ITableCellWidget {
      private PComboBox comboBox;

      public ComboBoxRenderer(PComboBox comboBox) {
         this.comboBox = comboBox;

         setOpaque(true);
         // Uses the look-and-feel text field font so rendered cells look like the editor.
         setFont(UIManager.getFont("TextField.font"));
      }

      @Override
      public void setInputValue(String inputValue) {
         // When no list item matches, the stored value itself is shown. Example: a pair list
         // without "X" makes the cell show "X".
         ListItemModel listItem = comboBox.getItemModel(inputValue);

         String screenValue;

         if (listItem != null) {
            screenValue = listItem.getScreenValue();
         } else {
            screenValue = inputValue;
         }

         setText(screenValue);
         setForeground(PBrowseColumn.this.getForeground());
         setBackground(PBrowseColumn.this.getBackground());

         if (screenValue != null) {
            // The icon comes from the combo box, keyed by the stored value.
            setIcon(comboBox.getIcon(inputValue));
         }
      }

      @Override
      public JComponent getJComponent() {
         return this;
      }

      @Override
      public String getDataType() {
         return null;
      }

      public void setDataType(int dataType) {
      }

      @Override
      public String getFormat() {
         return null;
      }

      @Override
      public void setFormat(String mask) {
      }

      @Override
      public String getInputValue() {
         return null;
      }

      @Override
      public void setDataType(String dataType) {
      }
   }

   /**
    * Editor for the lookup display type: a fill-in field with a button on its east side; pressing
    * the button notifies the column's ActionListeners through fireButtonChoose.
    */
   private class LookupEditor extends PFillIn implements ITableCellWidget {
      public JButton button;

      public LookupEditor() {
         super();

         // No border, matching the plain fill-in installed by the constructor.
         setBorder(null);

         BorderLayout layout = new BorderLayout(0, 0);

         setLayout(layout);

         button = new JButton();

         button.setText(""); //$NON-NLS-1$

         // A non-focusable button leaves keyboard focus in the text part when it is clicked.
         button.setFocusable(false);
         // Gives the button the normal arrow cursor instead of inheriting the field's text cursor.
         button.setCursor(Cursor.getDefaultCursor());

         button.setMargin(new Insets(0, 0, 0, 0));

         button.setHorizontalAlignment(JButton.CENTER);
         button.setVerticalAlignment(JButton.CENTER);

         add(button, BorderLayout.EAST);

         button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // The Swing event's id and action command are passed on, and the column becomes the
               // event source.
               fireButtonChoose(e.getID(), e.getActionCommand());
            }
         });
      }

      /**
       * The layout's bounds for the button are replaced right afterwards by the square computed in
       * setButtonSize.
       */
      @Override
      public void doLayout() {
         super.doLayout();

         setButtonSize();
      }

      private void setButtonSize() {
         // doLayout can run from the superclass constructor before button is assigned, so a null
         // button is skipped.
         if (button == null) {
            return;
         }

         // The button is a square one pixel less than the row height at the right edge. Example: a
         // row height of 20 and a width of 150 give a 19 by 19 button at x = 131.
         int rowHeight = PBrowseColumn.this.getTable().getRowHeight();

         rowHeight -= 1;

         Dimension buttonSize = new Dimension(rowHeight, rowHeight);

         button.setBounds(getWidth() - rowHeight, 0, rowHeight, rowHeight);

         Icon icon = PBrowseColumn.this.lookupIcon;

         // Only an XImageIcon is scaled, and then the button shows just the icon with no fill or
         // border; any other icon, or none, leaves the text "..." on a normal button.
         if (icon != null && icon instanceof XImageIcon) {
            button.setContentAreaFilled(false);
            button.setBorderPainted(false);

            icon = ((XImageIcon) icon).getResizedIcon(rowHeight, rowHeight);
         } else {
            button.setText("..."); //$NON-NLS-1$
         }

         button.setIcon(icon);
      }

      @Override
      public JComponent getJComponent() {
         // The size is recomputed whenever the editor component is fetched, so the button follows
         // the current row height even without a new layout.
         setButtonSize();

         return super.getJComponent();
      }
   }

   /**
    * Returns true once per change of the following column and then records it. Example: after
    * columns are reordered the first call returns true and the next call returns false.
    */
   public boolean hasNextColumnChanged() {
      XTableColumn nextTmpColumn = getNextColumn();

      if (nextTmpColumn != nextColumn) {
         nextColumn = nextTmpColumn;

         return true;
      }

      return false;
   }

   public int getWidthPixels() {
      return getWidth();
   }

   /**
    * The preferred width is set first, so the width the table derives from it matches the width
    * set directly.
    */
   public void setWidthPixels(int xWidth) {
      setPreferredWidth(xWidth);

      setWidth(xWidth);
   }

   /**
    * Tells an explicitly set color apart from the look-and-feel default that getBackground would
    * return.
    */
   public boolean hasBackground() {
      return (background != null);
   }

   public Color getBackground() {
      return (background == null) ? UIManager.getColor("Table.background") //$NON-NLS-1$
            : background;
   }

   public void setBackground(Color color) {
      background = color;
   }

   public Color getForeground() {
      return (foreground == null) ? UIManager.getColor("Table.foreground") //$NON-NLS-1$
            : foreground;
   }

   public void setForeground(Color color) {
      foreground = color;
   }

   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
   }

   @Override
   public String getDataType() {
      // The column's data type is the editor's; if the editor has none, "character" is written
      // back to it so later calls get the same answer.
      String dataType = getFormattedWidget().getDataType();

      if (dataType == null) {
         dataType = "character"; //$NON-NLS-1$

         getFormattedWidget().setDataType(dataType);
      }

      return dataType;
   }

   @Override
   public void setDataType(String dataType) {
      // Both the default renderer and the editor get the data type; a user-defined renderer is
      // left unchanged.
      getDefaultRenderer().setDataType(dataType);
      getFormattedWidget().setDataType(dataType);
   }

   public String getFormat() {
      return getFormattedWidget().getFormat();
   }

   public void setFormat(String format) {
      // Both the default renderer and the editor get the format; a user-defined renderer is left
      // unchanged.
      getDefaultRenderer().setFormat(format);
      getFormattedWidget().setFormat(format);
   }

   public int getHorizontalAlignment() {
      // Alignment is held only by the default renderer, so it has no effect on combo-box or
      // toggle-box cells.
      return getDefaultRenderer().getHorizontalAlignment();
   }

   public void setHorizontalAlignment(int horizontalAlignment) {
      getDefaultRenderer().setHorizontalAlignment(horizontalAlignment);
   }

   public int getVerticalAlignment() {
      return getDefaultRenderer().getVerticalAlignment();
   }

   public void setVerticalAlignment(int verticalAlignment) {
      getDefaultRenderer().setVerticalAlignment(verticalAlignment);
   }

   private PLabel getDefaultRenderer() {
      if (defaultRenderer == null) {
         // The default renderer paints a PBrowse.SELECTION_SHADOW overlay across the whole cell
         // while the browse reports this column as selected.
         PLabel renderer = new PLabel() {
            @Override
            public void paint(Graphics g) {
               super.paint(g);

               if ((PBrowseColumn.this.table instanceof PBrowse)
                     && ((PBrowse) PBrowseColumn.this.table).isColumnSelected(PBrowseColumn.this)) {
                  g.setColor(PBrowse.SELECTION_SHADOW);

                  g.fillRect(0, 0, getWidth(), getHeight());
               }
            }
         };

         renderer.setFont(UIManager.getFont("textField.font"));
         renderer.setOpaque(true);

         defaultRenderer = renderer;
      }

      return defaultRenderer;
   }

   public ITableCellWidget getRenderer() {
      // A user-defined renderer, when present, wins over the default label.
      return (userDefinedRenderer == null) ? (ITableCellWidget) getDefaultRenderer() : userDefinedRenderer;
   }

   public PBrowseColumn() {
      // always instantiate the default ITableCellWidget
      // because all the getter methods refer to this
      // implementation 
      PFillIn cellEditor = new PFillIn();

      // remove the cell editor's border
      cellEditor.setBorder(null);

      // Passing the fill-in through addEditor attaches the key listener and the cell editor
      // wrapper, so text edits are reported from the start.
      addEditor(cellEditor);
   }

   @Override
   public void setTable(XTable table) {
      // The superclass call comes first because the steps below read the table through it.
      super.setTable(table);

      Insets insets = table.getCellInsets();

      xCellRenderer = new XTableCellRenderer(insets.top, insets.left, insets.bottom, insets.right);

      setCellRenderer(xCellRenderer);

      // The header renderer from the superclass receives the table's header insets.
      xHeaderRenderer.setHeaderInsets(table.getHeaderInsets());

      // The editor was tagged earlier, when the identifier may not have been set yet, so the tag
      // is set again here.
      cellEditorWidget.putClientProperty(COLUMN_KEY, identifier);

      TableColumnModel columnModel = table.getColumnModel();

      columnModel.addColumnModelListener(columnModelListener);

      JTableHeader tableHeader = table.getTableHeader();

      // Mouse and motion events on the header drive the move and resize detection in
      // BrowseColumnModelListener.
      tableHeader.addMouseListener(columnModelListener);
      tableHeader.addMouseMotionListener(columnModelListener);

      // Runs last, because the listener looks up this column's index in the column model.
      columnModelListener.init();
   }

   @Override
   public synchronized void setHeaderState(int headerState) {
      super.setHeaderState(headerState);
   }

   // ========== 'start-search' and 'sorting' methods ==========
   public void doSearchEventOrSort(int actionId) {
      // Start search wins over sorting; with both flags false nothing happens.
      if (startSearchEnabled) {
         fireStartSearch(actionId);
      } else if (sortingEnable) {
         sort();
      }
   }

   public void applyStartSearch() {
      // Only sorting is checked here; the start-search flag is ignored.
      if (sortingEnable) {
         sort();
      }
   }

   public boolean isStartSearchEnabled() {
      return startSearchEnabled;
   }

   public void setStartSearchEnabled(boolean startSearchEnabled) {
      this.startSearchEnabled = startSearchEnabled;
   }

   public boolean isSortingEnable() {
      return sortingEnable;
   }

   public void setSortingEnable(boolean sortingEnable) {
      this.sortingEnable = sortingEnable;
   }

   public void moveColumn(int viewIndex) {
      if (table != null) {
         TableColumnModel columnModel = table.getColumnModel();

         int rowIndex = columnModel.getColumnIndex(identifier) + 1;

         table.moveColumn(rowIndex, viewIndex);
      }
   }

   @Override
   public void setLabel(String text) {
      super.setLabel(text);

      Vector vector = new Vector();

      if (table != null) {
         Enumeration enumeration = table.getColumnModel().getColumns();

         while (enumeration.hasMoreElements()) {
            XTableColumn xColumn = (XTableColumn) enumeration.nextElement();
           vector.add(new int[]{ xColumn.getWidth() });
         }

         enumeration = table.getColumnModel().getColumns();

         int index = 0;

         while (enumeration.hasMoreElements()) {
            PBrowseColumn browseColumn = (PBrowseColumn) enumeration.nextElement();

            if (browseColumn.getWidth() != ((int[]) vector.get(index++))[0]) {
            }
         }
      }
   }

   // ========== methods to create PComboBox instead of default PFillIn ==========
   public String getListItemPairs() {
      // Returns null unless the current editor is a combo box.
      if (cellEditorWidget instanceof PComboBox) {
         return ((PComboBox) cellEditorWidget).getListItemPairs();
      }

      return null;
   }

   /**
    * Makes this a combo-box column: the first call replaces the current editor with a new
    * PComboBox and installs a ComboBoxRenderer; later calls reuse that combo box and only load the
    * new item pairs. The display type is set directly, without going through setDisplayType.
    */
   public void setListItemPairs(String listItemPairs) {
      boolean addEditor = false;
      boolean isDropdown = false;

      PComboBox cellEditor;

      if (cellEditorWidget == null || !(cellEditorWidget instanceof PComboBox)) {
         cellEditor = new PComboBox(this);
         addEditor = true;
      } else {
         cellEditor = (PComboBox) cellEditorWidget;

         isDropdown = false;
      }

      PBrowse browseWidget = (PBrowse) table;

      // Before setTable there is no browse, so the browse's delimiter is not applied to the combo
      // box.
      if (browseWidget != null) {
         cellEditor.setDelimiter(browseWidget.getDelimiter());
      }

      if (addEditor) {
         addEditor(cellEditor);

         userDefinedRenderer = new ComboBoxRenderer(cellEditor);
      } else if (cellEditor.isPopupVisible()) {
         isDropdown = true;
      }

      cellEditor.setListItemPairs(listItemPairs);

      // The editor is sized after the items are set, so its preferred size reflects the new
      // entries.
      cellEditor.setSize(cellEditor.getPreferredSize());

      // innerLines applies here, so a row count set earlier with setInnerLines carries over to a
      // combo box created later.
      cellEditor.setMaximumRowCount(innerLines);

      displayType = DISPLAY_TYPE_COMBO_BOX;
   }

   public void setInnerLines(int inner) {
      // The value is kept for combo boxes created later and applied at once if the editor is
      // already a combo box.
      this.innerLines = inner;
      
      if(cellEditorWidget != null && cellEditorWidget instanceof PComboBox) {
         ((PComboBox) cellEditorWidget).setMaximumRowCount(inner);
      }
   }

   public int getInnerLines() {
      return innerLines;
   }
   
   public void setIconCB(String key, Icon ico) {
      // Ignored unless the current editor is a combo box.
      if(cellEditorWidget != null 
         && cellEditorWidget instanceof PComboBox) {
         ((PComboBox) cellEditorWidget).setIcon(key, ico);
      }
   }
   
   public ITableCellWidget getFormattedWidget() {
      // Returns the same widget as getCellEditorWidget; the getters for data type and format read
      // from it.
      return (ITableCellWidget) cellEditorWidget;
   }

   public ITableCellWidget getCellEditorWidget() {
      return (ITableCellWidget) cellEditorWidget;
   }

   public void setCellEditorWidget(ITableCellWidget cellEditor) {
      // Only PComboBox and PFillIn are accepted; the renderer and the display type stay unchanged.
      if (cellEditor instanceof PComboBox) {
         addEditor((PComboBox) cellEditor);
      } else if (cellEditor instanceof PFillIn) {
         addEditor((PFillIn) cellEditor);
      } else {
         throw new IllegalArgumentException("Only 'PComboBox' and 'PFillIn' widgets are allowed."); //$NON-NLS-1$
      }
   }

   public ITableCellWidget getCellRendererWidget() {
      return userDefinedRenderer;
   }

   public void setCellRendererWidget(ITableCellWidget cellRenderer) {
      this.userDefinedRenderer = cellRenderer;
   }

   public void requestFocusAt(String rowKey) {
      try {
         // The key is trimmed first; an empty result means the row currently selected in the
         // table.
         String progressKey = Helper.trimProgressName(rowKey);

         int rowIndex = (progressKey.equals("")) ? table.getSelectedRow() : table.getRowIndex(progressKey); //$NON-NLS-1$

         final int tmpRowIndex = rowIndex;

         int columnIndex = table.getColumnModel().getColumnIndex(identifier);

         final int tmpColumnIndex = columnIndex;

         // Focus is requested at once, while selecting and starting the edit are deferred with
         // invokeLater so they run after events already queued.
         table.requestFocus();

         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               table.changeSelection(tmpRowIndex, tmpColumnIndex, false, false);
               table.editCellAt(tmpRowIndex, tmpColumnIndex);

               // Focus goes to the editor component only if editCellAt actually opened an editor.
               if (table.isEditing()) {
                  table.getEditorComponent().requestFocus();
               }
            }
         });
      } catch (Exception e) {
         // Any failure, for example a row key the table cannot resolve, is printed and ignored.
         e.printStackTrace();
      }
   }

   @Override
   public void setReadOnly(boolean readOnly) {
      super.setReadOnly(readOnly);

      try {
         // An open editor is removed only when it is this column's widget, so edits in other
         // columns stay open.
         if (readOnly && table != null && table.isEditing() && (table.getEditorComponent() == getCellEditorWidget())) {
            // force removal of cell editor if still active and 
            // read-only is set to true
            table.removeEditor();
         }
      } catch (Exception exception) {
         // ignore exception
      }
   }

   public void setInputValueAt(String rowKey, String inputValue) {
      // Row lookups or casts that fail are printed and the call does nothing more; the model must
      // hold XTableCellValue objects.
      try {
         TableModel tableModel = table.getModel();

         String progressKey = Helper.trimProgressName(rowKey);

         int rowIndex = table.getRowIndex(progressKey);
         int columnIndex = getModelIndex();

         // The view row index from getRowIndex and this column's model index address the cell.
         XTableCellValue cellValue = (XTableCellValue) tableModel.getValueAt(rowIndex, columnIndex);

         String dataType = getDataType();

         // The cell's value is replaced and fireTableCellUpdated makes the table repaint that
         // cell.
         cellValue.setInputValue(inputValue);

         ((AbstractTableModel) tableModel).fireTableCellUpdated(rowIndex, columnIndex);

         // now check if row and column is being edited
         if (table.isEditing() && table.convertColumnIndexToModel(table.getEditingColumn()) == columnIndex && table.getEditingRow() == rowIndex) {
            // reset cellEditor input value
            ((ITableCellWidget) cellEditorWidget).setInputValue(inputValue);

            // select all text in field (only if JTextComponent)
            if (cellEditorWidget instanceof JTextComponent) {
               ((JTextComponent) cellEditorWidget).selectAll();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setInputValueAt(String rowKey, String inputValue, String dataType, String format) {
      // Unlike the two-argument form, this one also sets the cell's data type and format before
      // the value, and it does not refresh an editor that is open on the cell.
      try {
         TableModel tableModel = table.getModel();

         String progressKey = Helper.trimProgressName(rowKey);

         int rowIndex = table.getRowIndex(progressKey);
         int columnIndex = getModelIndex();

         XTableCellValue cellValue = (XTableCellValue) tableModel.getValueAt(rowIndex, columnIndex);

         cellValue.setDataType(dataType);

         cellValue.setFormat(format);

         cellValue.setInputValue(inputValue);

         ((AbstractTableModel) tableModel).fireTableCellUpdated(rowIndex, columnIndex);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Each call builds a fresh PLabel as that cell's own renderer; an ImageIcon is passed to
    * setSourceIcon, any other icon to setIcon.
    */
   public void setIconAt(String rowKey, Icon icon) {
      try {
         TableModel tableModel = table.getModel();

         String progressKey = Helper.trimProgressName(rowKey);

         int rowIndex = table.getRowIndex(progressKey);
         int columnIndex = getModelIndex();

         XTableCellValue cellValue = (XTableCellValue) tableModel.getValueAt(rowIndex, columnIndex);

         PLabel renderer = new PLabel();

         renderer.setOpaque(true);

         if (icon instanceof ImageIcon) {
            renderer.setSourceIcon((ImageIcon) icon);
         } else {
            renderer.setIcon(icon);
         }

         renderer.setFont(UIManager.getFont("Textfield.font"));

         cellValue.setRenderer(renderer);

         ((AbstractTableModel) tableModel).fireTableCellUpdated(rowIndex, columnIndex);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setReadOnlyAt(String rowKey, boolean readOnly) {
      try {
         TableModel tableModel = table.getModel();

         String progressKey = Helper.trimProgressName(rowKey);

         int rowIndex = table.getRowIndex(progressKey);
         int columnIndex = getModelIndex();

         XTableCellValue cellValue = (XTableCellValue) tableModel.getValueAt(rowIndex, columnIndex);

         // Marks only this cell as read-only in its XTableCellValue; the column-wide setting is
         // not changed.
         cellValue.setReadOnly(readOnly);

         ((AbstractTableModel) tableModel).fireTableCellUpdated(rowIndex, columnIndex);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setBackgroundAt(String rowKey, Color background) {
      try {
         TableModel tableModel = table.getModel();

         String progressKey = Helper.trimProgressName(rowKey);

         int rowIndex = table.getRowIndex(progressKey);
         int columnIndex = getModelIndex();

         XTableCellValue cellValue = (XTableCellValue) tableModel.getValueAt(rowIndex, columnIndex);

         // The cell's own background is set and the cell is repainted.
         cellValue.setBackground(background);

         ((AbstractTableModel) tableModel).fireTableCellUpdated(rowIndex, columnIndex);

         // also apply the background to the cell editor
         try {
            // One editor serves the whole column, so the editor's background changes for every
            // row; a failure here is ignored and the cell color still stands.
            getCellEditorWidget().getJComponent().setBackground(background);
         } catch (Exception exception) {
            // ignore exception
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setForegroundAt(String rowKey, Color foreground) {
      try {
         TableModel tableModel = table.getModel();

         String progressKey = Helper.trimProgressName(rowKey);

         int rowIndex = table.getRowIndex(progressKey);
         int columnIndex = getModelIndex();

         XTableCellValue cellValue = (XTableCellValue) tableModel.getValueAt(rowIndex, columnIndex);

         // Only the cell's foreground is changed, not the editor's.
         cellValue.setForeground(foreground);

         ((AbstractTableModel) tableModel).fireTableCellUpdated(rowIndex, columnIndex);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setFontAt(String rowKey, Font font) {
      try {
         TableModel tableModel = table.getModel();

         String progressKey = Helper.trimProgressName(rowKey);

         int rowIndex = table.getRowIndex(progressKey);
         int columnIndex = getModelIndex();

         XTableCellValue cellValue = (XTableCellValue) tableModel.getValueAt(rowIndex, columnIndex);

         // Only the cell's font is changed; the column-wide font field is left as it is.
         cellValue.setFont(font);

         ((AbstractTableModel) tableModel).fireTableCellUpdated(rowIndex, columnIndex);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setDisplayType(int displayType) {
      // Asking again for the current type does nothing, so the toggle or lookup editor is not
      // rebuilt.
      if (this.displayType == displayType) {
         return;
      }

      switch (displayType) {
      // For 1 and 2 only the stored type changes; the editor and renderer stay as they are.
      case DISPLAY_TYPE_FILL_IN:
      case DISPLAY_TYPE_COMBO_BOX:
         // do nothing -> user must call 'setListItemPairs' to change
         // the cell editor to PComboBox
         break;

      case DISPLAY_TYPE_TOGGLE_BOX:
         // A toggle box replaces the editor and gets a matching check-box renderer, so cells show
         // a check box even when they are not being edited.
         PToggleBox cellEditor = new PToggleBox(this);

         cellEditor.setHorizontalAlignment(JCheckBox.CENTER);

         addEditor(cellEditor);

         userDefinedRenderer = new ToggleBoxRenderer(cellEditor);

         break;

      case DISPLAY_TYPE_LOOKUP:
         // The lookup editor replaces the editor, and the current renderer is kept.
         addEditor(new LookupEditor());

         break;

      default:
         // An unknown value returns early, so displayType is left unchanged.
         return;
      }

      // finally set display type
      this.displayType = displayType;
   }

   public int getDisplayType() {
      return displayType;
   }

   // ========== editor methods ==========
   private void addEditor(PComboBox editor) {
      // The previous editor is untagged and its listener removed before the new one takes its
      // place.
      if (cellEditorWidget != null) {
         removeEditor();
      }

      editor.putClientProperty(COLUMN_KEY, identifier);

      editor.addValueChangedListener(valueChangedListener);

      cellEditorWidget = editor;

      // A new XTableCellEditor wraps the widget, so the table edits with the new component.
      setCellEditor(new XTableCellEditor(editor));
   }

   private void addEditor(JCheckBox editor) {
      // A check box reports through actionListener, that is, on each click.
      if (cellEditorWidget != null) {
         removeEditor();
      }

      editor.putClientProperty(COLUMN_KEY, identifier);

      editor.addActionListener(actionListener);

      cellEditorWidget = editor;

      setCellEditor(new XTableCellEditor(editor));
   }

   private void addEditor(JTextField editor) {
      // A text field reports through keyListener, that is, on each key release.
      if (cellEditorWidget != null) {
         removeEditor();
      }

      editor.putClientProperty(COLUMN_KEY, identifier);

      editor.addKeyListener(keyListener);

      cellEditorWidget = editor;

      setCellEditor(new XTableCellEditor(editor));
   }

   private void removeEditor() {
      // The widget is only untagged and detached here; the caller replaces cellEditorWidget
      // afterwards.
      cellEditorWidget.putClientProperty(COLUMN_KEY, null);

      // The listener to remove is chosen by the widget's type.
      if (cellEditorWidget instanceof JComboBox) {
         ((JComboBox) cellEditorWidget).removeActionListener(actionListener);
      } else if (cellEditorWidget instanceof JCheckBox) {
         ((JCheckBox) cellEditorWidget).removeActionListener(actionListener);
      } else {
         cellEditorWidget.removeKeyListener(keyListener);
      }
   }

   // ========== lookup methods ==========
   public void setLookupIcon(Icon icon) {
      // Read at the next setButtonSize of the lookup editor, not applied at once.
      this.lookupIcon = icon;
   }

   public Icon getLookupIcon() {
      return lookupIcon;
   }

   public void addActionListener(ActionListener listener) {
      // These listeners receive the lookup button's clicks through fireButtonChoose.
      listenerList.add(ActionListener.class, listener);
   }

   public void removeActionListener(ActionListener listener) {
      listenerList.remove(ActionListener.class, listener);
   }

   /**
    * The listener list alternates class and listener, so the loop steps by two. Example:
    * [ActionListener.class, a, ITableColumnListener.class, t] notifies a at i = 0 and skips i = 2.
    * The event is built lazily and shared by all ActionListeners.
    */
   public void fireButtonChoose(int id, String command) {
      ActionEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ActionListener.class) {
            if (event == null) {
               event = new ActionEvent(this, id, command);
            }

            ((ActionListener) listeners[i + 1]).actionPerformed(event);
         }
      }
   }

   // ========== event handling ==========
   public void addTableColumnListener(ITableColumnListener listener) {
      listenerList.add(ITableColumnListener.class, listener);
   }

   public void removeTableColumnListener(ITableColumnListener listener) {
      listenerList.remove(ITableColumnListener.class, listener);
   }

   public EventListener[] getTableColumnListeners() {
      // Returns only the ITableColumnListener entries, not the action or mutable listeners.
      return listenerList.getListeners(ITableColumnListener.class);
   }

   @Override
   public void fireWidthChanged() {
      TableColumnEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            if (event == null) {
               event = new TableColumnEvent(this);
            }

            ((ITableColumnListener) listeners[i + 1]).widthChanged(event);
         }
      }
   }

   protected void requestFireCellChanged(String row, String inputValue) {
      // Requires the column to be in a PBrowse; before setTable this cast yields null and the next
      // line throws.
      PBrowse browseWidget = (PBrowse) table;

      // Fires at once only when the browse's selected-rows string equals the edited row; edits on
      // any other row are queued on the browse with this column.
      if (browseWidget.getSelectedRowsString().equals(row)) {
         fireCellChanged(row, inputValue);
      } else {
         browseWidget.addPendingCellValueChanged(this, row, inputValue);
      }
   }

   public void fireCellChanged(String row, String inputValue) {
      // The event carries the row key and the new input value and is built even when no listener
      // is registered.
      TableColumnEvent event = new TableColumnEvent(this, row, inputValue);

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            ((ITableColumnListener) listeners[i + 1]).cellChanged(event);
         }
      }
   }

   /**
    * Synchronized on the column; the event carries the action id passed to doSearchEventOrSort.
    */
   synchronized public void fireStartSearch(int actionId) {
      TableColumnEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            if (event == null) {
               event = new TableColumnEvent(this, actionId);
            }

            ((ITableColumnListener) listeners[i + 1]).startSearch(event);
         }
      }
   }

   /**
    * Sends columnEntry to every ITableColumnListener.
    */
   public void fireColumnEntry() {
      TableColumnEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            if (event == null) {
               event = new TableColumnEvent(this);
            }

            ((ITableColumnListener) listeners[i + 1]).columnEntry(event);
         }
      }
   }

   /**
    * Sends columnLeave to every ITableColumnListener.
    */
   public void fireColumnLeave() {
      TableColumnEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            if (event == null) {
               event = new TableColumnEvent(this);
            }

            ((ITableColumnListener) listeners[i + 1]).columnLeave(event);
         }
      }
   }

   /**
    * Sends nextColumnChanged to every ITableColumnListener.
    */
   public void fireNextColumnChanged() {
      TableColumnEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            if (event == null) {
               event = new TableColumnEvent(this);
            }

            ((ITableColumnListener) listeners[i + 1]).nextColumnChanged(event);
         }
      }
   }

   /**
    * Called from mouseDragged for the pressed column, once per drag.
    */
   public void fireStartColumnMove() {
      TableColumnEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            if (event == null) {
               event = new TableColumnEvent(this);
            }

            ((ITableColumnListener) listeners[i + 1]).startColumnMove(event);
         }
      }
   }

   /**
    * Called on mouse release when the pressed column ended up at a new view position.
    */
   public void fireEndColumnMove() {
      TableColumnEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            if (event == null) {
               event = new TableColumnEvent(this);
            }

            ((ITableColumnListener) listeners[i + 1]).endColumnMove(event);
         }
      }
   }

   /**
    * Called on mouse release after a resize that changed the width.
    */
   public void fireEndColumnResize() {
      TableColumnEvent event = null;

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners first to last, notifying those that 
      // are interested in this event
      for (int i = 0; i <= listeners.length - 2; i = i + 2) {
         if (listeners[i] == ITableColumnListener.class) {
            if (event == null) {
               event = new TableColumnEvent(this);
            }

            ((ITableColumnListener) listeners[i + 1]).endColumnResize(event);
         }
      }
   }

   // ========== popup methods ==========
   public void addChild(Object child) {
      // Only a PMenu is taken; its popup replaces any earlier one by attaching a new PopupListener
      // to the table for mouse and key events. The table must already be set.
      if (child instanceof PMenu) {
         PMenu menu = (PMenu) child;

         if (popupListener != null) {
            table.removeMouseListener(popupListener);
            table.removeKeyListener(popupListener);
         }

         if (menu != null) {
            popupDummyMenu = menu;

            popupListener = new PopupListener(menu.getJPopupMenu());

            table.addMouseListener(popupListener);
            table.addKeyListener(popupListener);
         }
      }
   }

   public void removeChild(Object child) {
      // Only the menu added last is removed; any other child is ignored.
      if (child == popupDummyMenu) {
         table.removeMouseListener(popupListener);
         table.removeKeyListener(popupListener);

         popupDummyMenu = null;
         popupListener = null;
      }
   }

   public void setSelectable(boolean selectable) {
      this.selectable = selectable;
   }

   public boolean isSelectable() {
      return selectable;
   }

   @Override
   public String toString() {
      String str = "PBrowseColumn [" + getLabel() + "]";

      if (table != null) {
         if (table.getColumnModel() != null) {
            // Appends the column's current view index to the label, for example "PBrowseColumn
            // [Name] colidx: 2".
            str += " colidx: " + table.getColumnModel().getColumnIndex(identifier);
         }
      }

      return str;
   }

   // ========== mutable handling ==========
   public void addMutableListener(IMutableListener listener) {
      // Stored in the shared listener list under IMutableListener.class, so the fire loops in this
      // class, which match other classes, pass over these entries.
      listenerList.add(IMutableListener.class, listener);
   };

   public void removeMutableListener(IMutableListener listener) {
      listenerList.remove(IMutableListener.class, listener);
   };
}
