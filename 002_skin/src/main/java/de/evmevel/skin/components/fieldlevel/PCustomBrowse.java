package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.container.PFrame;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.ITableListener;
import de.evmevel.skin.components.event.IValueChangedListener;
import de.evmevel.skin.components.event.TableEvent;
import de.evmevel.skin.components.event.ValueChangedEvent;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.xtable.XCustomRowTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class PCustomBrowse extends XCustomRowTable implements IFieldLevelWidget  {
   // delegate
   private IFieldLevelWidgetDelegate delegate;

   // other data
   private PFrame rowFrame; // the optional row publisher frame
   private String selectedRows; // the selected rows String
   private boolean offHomePrepared = false;
   private boolean offEndPrepared = false;
   private VerticalScrollBarListener scrollerListener;

   // get methods to implement interface iFieldLevelWidget
   public int getLeft() { return delegate.getLeft(); }
   public void setLeft(int left) { delegate.setLeft(left); }
   public int getTop() { return delegate.getTop(); }
   public void setTop(int top) { delegate.setTop(top); }
   public int getWidthPixels() { return delegate.getWidthPixels(); }
   public void setWidthPixels(int wid) { delegate.setWidthPixels(wid); }
   public int getHeightPixels() { return delegate.getHeightPixels(); }
   public void setHeightPixels(int hgt) { delegate.setHeightPixels(hgt); }

   public boolean isWidgetVisible() { return delegate.isWidgetVisible(); }
   public void setWidgetVisible(boolean varaibel) { delegate.setWidgetVisible(varaibel); }
   public String getDelimiter() { return delegate.getDelimiter(); }
   public void setDelimiter(String delimiter) { delegate.setDelimiter(delimiter); }

   public String getLabelText() { return delegate.getLabelText(); }
   public void setLabelText(String labelText) { delegate.setLabelText(labelText); }
   public Font getLabelFont() { return delegate.getLabelFont(); }
   public void setLabelFont(Font labelFont) { delegate.setLabelFont(labelFont); }
   public Color getLabelForeground() { return delegate.getLabelForeground(); }
   public void setLabelForeground(Color labelForeground) { delegate.setLabelForeground(labelForeground); }
   public Color getLabelBackground() { return delegate.getLabelBackground(); }
   public void setLabelBackground(Color labelBackground) { delegate.setLabelBackground(labelBackground); }

   public JComponent getJComponent() { return delegate.getJComponent(); }
   public JLabel getJLabel() { return delegate.getJLabel(); }
   public void toTop() { delegate.toTop(); };
   public void updateWidget() { delegate.updateWidget(); }


   public int getDragActions() { return delegate.getDragActions(); }
   public void setDragActions( int actions ) { delegate.setDragActions(actions); }
   public int getDropActions() { return delegate.getDropActions(); }
   public void setDropActions( int actions ) { delegate.setDropActions(actions); }
   public boolean isDragSource() { return delegate.isDragSource(); }
   public void setDragSource( boolean state ) { delegate.setDragSource(state); }
   public boolean isDropTarget() { return delegate.isDropTarget(); }
   public void setDropTarget( boolean state ) { delegate.setDropTarget(state); }
   public int getDropFlavors() { return delegate.getDropFlavors(); }
   public void setDropFlavors( int flavorSet ) { delegate.setDropFlavors(flavorSet); }
   public void putDragData( int flavor, String data ) { delegate.putDragData(flavor, data); }
   public void addDnDListener( IDnDListener listener ) { delegate.addDnDListener(listener); }
   public void removeDnDListener( IDnDListener listener ) { delegate.removeDnDListener(listener); }
   public void startDrag() { delegate.startDrag(); }

   public void setAnchors(int anchor) { delegate.setAnchors(anchor); }
   public int getAnchors() { return delegate.getAnchors(); }
   public AnchorLayout.AnchorConstraints getAnchorConstraints() { return delegate.getAnchorConstraints(); }
   public JPopupMenu getPopupMenu() { return delegate.getPopupMenu(); }
   public PopupListener getPopupListener() { return delegate.getPopupListener(); }

   public int getTabPosition() { return delegate.getTabPosition(); }
   public void setTabPosition(int tabIndex) { delegate.setTabPosition(tabIndex); }

   // constructor
   public PCustomBrowse() {
      super();
      delegate = DelegateFactory.createDelegate(this, listenerList, scroller, 1);
      // create some initial data
      rowFrame = null;

      getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Ignoring adjusting events fires one value change per finished selection gesture.
            if (e.getValueIsAdjusting()) { // is adjusting !
               return;
            }
            // An empty or out-of-range selection fires nothing and keeps the stored selectedRows,
            // so clearing the selection sends no change event.
            if (getSelectedRow() < 0 || getSelectedRow() >= getRowCount()) {// means - nothing is selected
               return;
            }
            String rval = buildSelectedRowsString();
            checkFireValueChanged(rval);
         }
      });
      scrollerListener = this.new VerticalScrollBarListener();
      scrollerListener.setScrollPane(scroller);
   }

   // methods coming from component tree structure
   public void addChild(Object o) {
      if (o instanceof PFrame) {
         // Only the first PFrame becomes the row component; later frames are ignored silently.
         if (rowFrame == null) {
            rowFrame = (PFrame) o;
            super.setRowComponent(rowFrame);
         } // else -> no more than one rowFrame
      } else {
        delegate.addChild(o);
      }
   }

   public void removeChild(Object o) {
      // Removing the row frame only clears the field; the row component set on super is left in
      // place.
      if (o == rowFrame) {
         rowFrame = null;
      } else {
         delegate.removeChild(o);
      }
   }

   /**
    * service method - helper to get the rows String
    * @return - selected rows String
    */
   private String buildSelectedRowsString() {
      int[] selArr = getSelectedRows();
      if (selArr.length > 0) {
         StringBuilder selSB = new StringBuilder();
         String delim = delegate.getDelimiter();
         int limit = selArr.length - 1;
         String rowID;
         // All rows but the last get a trailing delimiter; a last row with an empty ID leaves a
         // trailing delimiter, e.g. IDs "a","" give "a|" with delimiter "|".
         for (int i = 0; i < limit; i++) {// this loop to provide delimiters in-between
            rowID = getRowIDAt(selArr[i]);
            // Rows without an ID are skipped, so the string can hold fewer IDs than rows are
            // selected.
            if (rowID != null && rowID.length() > 0) {
               selSB.append(rowID).append(delim);
            }
         }
         if (limit > -1) {
            rowID = getRowIDAt(selArr[limit]);
            if (rowID != null && rowID.length() > 0) {
               selSB.append(rowID);
            }
         }
         return selSB.toString();
      } else {
         return "";
      }
   }

   public String getSelectedRowsString() {
      // Built lazily only while nothing is stored; after that the cached value is returned until
      // checkFireValueChanged replaces it.
      if (selectedRows == null) {
         selectedRows = buildSelectedRowsString();
      }
      return selectedRows;
   }

   public void setSelectedRowsString(String rows) {
      ListSelectionModel slm = getSelectionModel();

      if (rows == null) {
         slm.clearSelection();
         return;
      }

      // The delimiter is escaped with a backslash for the regex, which only works for a
      // one-character delimiter.
      String[] arr = rows.split("\\"+ delegate.getDelimiter());
      int lastRow = -1;
      // The selection is cleared once and the listener sees one change for the whole list, so in
      // multi-select mode every listed ID stays selected.
      slm.setValueIsAdjusting(true);
      slm.clearSelection();
      for (int i = 0; i < arr.length; i++) {
         lastRow = getRowIndex(arr[i]);
         slm.addSelectionInterval(lastRow, lastRow);
      }
      slm.setValueIsAdjusting(false);
      // lastRow is -1 only when no loop pass ran, so an unknown ID's index goes straight to the
      // selection model and to scrolling.
      if (lastRow > -1) {// scrolling to the last selected row - if anything has been selected
         scrollRectToVisible(getCellRect(lastRow, 0, true));
      }
   }

   /**
    * Optional method to fill the browse with data
    *  using one String with columns delimited by the delegate delimiter.
    *  super uses a String array, so we split here !
    * 
    * @param rowID
    * @param newRowData - a String with columns delimited by the delegate delimiter
    */
   public void appendRow(String rowID, String newRowData)  {
      // The limit -1 keeps trailing empty columns, e.g. "a||" yields three columns "a", "", "".
      super.appendRow(rowID, newRowData.split("\\"+ delegate.getDelimiter(), -1));
   }

   /**
    * registers row data components; column indices are 1-based here
    */
   public void registerTextChild(int colIdx, JComponent comp) {
      // Converts the 1-based column index callers use into the 0-based index of the super class.
      colIdx--;
      if (comp instanceof IFieldLevelWidget) {
         // Field-level widgets get their value through setInputValue, other components through
         // setText; the method is named by string.
         super.registerDataChildMapping(colIdx, comp, "setInputValue");
      } else {
         super.registerDataChildMapping(colIdx, comp, "setText");
      }
   }

   public void registerIconChild(int colIdx, JComponent comp) {
      colIdx--;
      // PLabel gets icons through setSourceIcon, other components through setIcon.
      if (comp instanceof PLabel) {
         super.registerDataChildMappingIcon(colIdx, comp, "setSourceIcon");
      } else {
         super.registerDataChildMappingIcon(colIdx, comp, "setIcon");
      }
   }

   // the setter methods from super - column indices are 1-based here
   @Override
   public void setIconAt(String rowID, int colIdx, Icon icon) {
      super.setIconAt(rowID, colIdx-1, icon);
   }

   @Override
   public void setForegroundAt(String rowID, int colIdx, Color foreground) {
      super.setForegroundAt(rowID, colIdx-1, foreground);
   }

   @Override
   public void setBackgroundAt(String rowID, int colIdx, Color background) {
      super.setBackgroundAt(rowID, colIdx-1, background);
   }

   /**
    * is a multi select browse ?
    * @return true when multiple or multi Interval is set
    */
   public boolean isMultiple() {
      // Both interval modes count as multiple; setMultiple only sets single or multiple-interval
      // selection.
      return getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
   }

   /**
    * set multi select for the browse
    * @param multi
    */
   public void setMultiple(boolean multi) {
      setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
            : ListSelectionModel.SINGLE_SELECTION);
   }
   
   /**
    * special key events for channeled action ?
    * 
    * @param iKeyCode
    * @param keyChar
    * @return true for the special key codes, or for a char outside the common range
    */
   private boolean isSpecialKey(int iKeyCode, char keyChar) {
      if (iKeyCode > 0) {
         switch (iKeyCode) {
         case KeyEvent.VK_ENTER:
         case KeyEvent.VK_ESCAPE:
         case KeyEvent.VK_TAB:
         case KeyEvent.VK_PAGE_UP:
         case KeyEvent.VK_PAGE_DOWN:
         case KeyEvent.VK_UP:
         case KeyEvent.VK_DOWN:
         case KeyEvent.VK_F2:
            return true;
         default:
            return false;
         }
      } else {// is not a common key
         // With no key code, only control characters and chars above 0xff count, and
         // CHAR_UNDEFINED is excluded.
         return (keyChar < 0x20 || keyChar > 0xff) && keyChar != KeyEvent.CHAR_UNDEFINED;
      }
   }

   /*
    * Adding channeled action processKeyBinding  
    */
   @Override
   protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
      // Escape, typed Enter, Home and End are not handled here and return false, so the table
      // consumes none of them.
      if (ks.getKeyCode() == KeyEvent.VK_ESCAPE) {
         return false;
      }
      if (ks.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_TYPED) {
         return false;
      }
      if (ks.getKeyCode() == KeyEvent.VK_PAGE_UP || ks.getKeyCode() == KeyEvent.VK_PAGE_DOWN
            || ks.getKeyCode() == KeyEvent.VK_UP || ks.getKeyCode() == KeyEvent.VK_DOWN) {//off events will be triggered from here
         int selRow = getSelectedRow();
         boolean bValid = super.processKeyBinding(ks, e, condition, pressed);
         // Only when the super binding handled the key but the selected row stayed put is this an
         // attempt to move past the edge; a moved selection fires nothing here.
         if (bValid && selRow == getSelectedRow()) { // selection did not move - first or last row, or a page key
            if (selRow == 0) {
               if (ks.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                  fireTableOffHome("PAGE-UP");
               } else {
                  fireTableOffHome("CURSOR-UP");
               }
            } else if (selRow == getRowCount() - 1) {
               if (ks.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                  fireTableOffEnd("PAGE-DOWN");
               } else {
                  fireTableOffEnd("CURSOR-DOWN");
               }
            } else {
               if (ks.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                  changeSelection(0, 0, false, false);
               } else if (ks.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                  changeSelection(getRowCount() - 1, 0, false, false);
               }
            }
         }
         return bValid;
      }
      // Home and End are declined here, so the table's own bindings for them never run.
      if (ks.getKeyCode() == KeyEvent.VK_HOME) {
         return false;
      }
      if (ks.getKeyCode() == KeyEvent.VK_END) {
         return false;
      }
      // Among the special keys Enter is still declined; the rest go to the table bindings and all
      // ordinary keys are declined.
      if (isSpecialKey(ks.getKeyCode(), ks.getKeyChar())) {
         if (ks.getKeyCode() == KeyEvent.VK_ENTER) {
            return false;
         } else {
            return super.processKeyBinding(ks, e, condition, pressed);
         }
      } else {
         return false;
      }
   }

   /*
    * Overriding changeSelection to prepare off events when the selected row changes
    */
   @Override
   public void changeSelection(int row, int column, boolean toggle, boolean extend) {
      // Pinning the scroll bar to 0 or to its maximum at the first or last row puts scrollValue on
      // an edge, so prepareOffAnything below can arm the matching off event.
      if (row == 0) {
         scroller.getVerticalScrollBar().setValue(0);
      }
      if (row == getRowCount() - 1) {
         scroller.getVerticalScrollBar().setValue(scroller.getVerticalScrollBar().getMaximum());
      }
      // Prepare only on a real row change; calling it unconditionally would re-arm the one-shot
      // flags on every repeated key press.
      if (getSelectedRow() != row) {
         scrollerListener.prepareOffAnything();
      }
      super.changeSelection(row, column, toggle, extend);
   }


   /**
    * Adds the specified ITableListener.
    * 
    * @param listener - the listener to be added
    */
   public void addTableListener(ITableListener listener) {
      listenerList.add(ITableListener.class, listener);
   }

   /**
    * Removes the specified ITableListener.
    * 
    * @param listener - the listener to be removed
    */
   public void removeTableListener(ITableListener listener) {
      listenerList.remove(ITableListener.class, listener);
   }

   /**
    * Returns an array of all the ITableListeners added to this CustomBrowse.
    * 
    * @return ITableListeners or an empty array
    */
   public EventListener[] getTableListeners() {
      return listenerList.getListeners(ITableListener.class);
   }

   /*
    * Off-Event related stuff
    */
   protected void fireTableOffHome(String reason) {
      if (offHomePrepared) {
         Object[] listeners = listenerList.getListenerList();
         TableEvent chvEvt = null;
         // The listener list holds class/listener pairs, so even indices are classes and odd
         // indices the listeners; the event is built once, only if some ITableListener is
         // registered.
         for (int i = 0; i <= listeners.length-2; i+=2) {
            if (listeners[i]==ITableListener.class) {
               if (chvEvt == null) {
                  chvEvt = new TableEvent(this, null, reason);
               }
               ((ITableListener)listeners[i+1]).tableOffHome(chvEvt);
            }
         }
         // Clearing the flag means one arrival at the top fires one off-home event; another needs
         // a new prepare from a selection change or a finished scroll.
         offHomePrepared = false;
      }
   }

   protected void fireTableOffEnd(String reason) {
      if (offEndPrepared) {
         Object[] listeners = listenerList.getListenerList();
         TableEvent chvEvt = null;
         for (int i = 0; i <= listeners.length-2; i+=2) {
            if (listeners[i]==ITableListener.class) {
               if (chvEvt == null) {
                  chvEvt = new TableEvent(this, null, reason);
               }
               ((ITableListener)listeners[i+1]).tableOffEnd(chvEvt);
            }
         }
         // Same one-shot rule as off-home: the flag must be prepared again before the next off-end
         // event.
         offEndPrepared = false;
      }
   }

   /**
    * Adds the specified ValueChangedListener.
    * 
    * @param listener - the listener to be added
    */
   public void addValueChangedListener(IValueChangedListener listener) {
      listenerList.add(IValueChangedListener.class, listener);
   }

   /**
    * Removes the specified ValueChangedListener.
    * 
    * @param listener - the listener to be removed
    */
   public void removeValueChangedListener(IValueChangedListener listener) {
      listenerList.remove(IValueChangedListener.class, listener);
   }

   /**
    * Just a Service Method
    *  fires a value changed event when the selected rows String differs from the stored one
    * 
    * @param fvc
    */
   public void checkFireValueChanged(String fvc) {
      // Throws on a null argument; equal strings fire nothing, so listeners see only real changes.
      if (!fvc.equals(selectedRows)) {
         selectedRows = fvc;
         fireValueChanged();
      }
   }
   
   /**
    * Just a Service Method
    */
   public void fireValueChanged() {
      Object[] listeners = listenerList.getListenerList();
      ValueChangedEvent chvEvt = null;
      for (int i = 0; i <= listeners.length-2; i+=2) {
         if (listeners[i]==IValueChangedListener.class) {
            if (chvEvt == null) {
               chvEvt = new ValueChangedEvent(this);
            }
            ((IValueChangedListener)listeners[i+1]).valueChanged(chvEvt);
         }
      }
   }

   /*
    * Inner class Vertical Scroll Bar Listener - handles all vertical off events
    */
   private class VerticalScrollBarListener implements AdjustmentListener, MouseWheelListener, MouseListener {
      private int vsMax = 0; // the maximum reachable scroll value
      private int scrollValue = 0;
      private JScrollBar scrollBar = null;
      private JScrollPane scrollPane = null;

      public VerticalScrollBarListener() {
         super();
      }

      /*
       * Service Methods to ensure proper off events 
       */
      private void checkOffAnything() {
         // Fires only when a flag was armed beforehand, so the first wheel turn or arrow click at
         // an edge prepares nothing by itself and at most one event follows.
         if (offHomePrepared || offEndPrepared) {
            BoundedRangeModel mdl = scrollBar.getModel();
            if (mdl.getValue() == 0) {
               fireTableOffHome("SCROLL-UP");
            } else if (mdl.getValue() == vsMax) {
               fireTableOffEnd("SCROLL-DOWN");
            }
         }
      }
      
      private void prepareOffAnything() {
         // The top test wins: with vsMax 0 a value of 0 prepares off-home only, never off-end.
         if (scrollValue == 0) {
            offHomePrepared = true;
         } else if (scrollValue == vsMax) {
            offEndPrepared = true;
         } else {// not top or bottom of range
            offHomePrepared = false;
            offEndPrepared = false;
         }
      }

      public void setScrollPane(JScrollPane aPane) {
         JScrollBar newBar = aPane.getVerticalScrollBar();
         if (newBar == scrollBar) {// means - vertical scroll bar has not changed
            return;
         }
         // we remove & reset
         if (scrollBar != null) {
            scrollBar.removeAdjustmentListener(this);
         }
         if (scrollPane != null) { // so - it was not just in initialized state
            scrollPane.removeMouseWheelListener(this);
            // Listeners are removed from the new bar's children; the old bar's children keep this
            // listener.
            for (int i = 0; i < newBar.getComponentCount(); i++) {
               newBar.getComponent(i).removeMouseListener(this);
            }
         }
         // and add again
         scrollBar = newBar;
         scrollPane = aPane;
         // Resetting vsMax and both flags makes the new bar start unarmed until its first
         // adjustment event.
         vsMax = 0;
         offHomePrepared = false;
         offEndPrepared = false;
         scrollBar.addAdjustmentListener(this);
         scrollPane.addMouseWheelListener(this);
         // The bar's children (such as its arrow buttons) get this listener so releasing a click
         // on them can trigger checkOffAnything.
         for (int i = 0; i < newBar.getComponentCount(); i++) {
            newBar.getComponent(i).addMouseListener(this);
         }
      }

      public void adjustmentValueChanged(AdjustmentEvent evt) {
         BoundedRangeModel mdl = scrollBar.getModel();
         // The reachable top is maximum minus extent, e.g. maximum 500 and extent 120 give 380; 0
         // means no scrolling range, so the flags are left as they are.
         int valMax = mdl.getMaximum() - mdl.getExtent();
         if (valMax == 0) {
            return;
         }
         scrollValue = evt.getValue();
         // A new range while away from the top invalidates the old edge, so both flags are dropped
         // before vsMax is replaced.
         if (vsMax != valMax && scrollValue != 0) {
            offHomePrepared = false;
            offEndPrepared = false;
         }
         vsMax = valMax;
         // Prepare only once dragging ends, so passing over an edge mid-drag arms nothing.
         if (!evt.getValueIsAdjusting()) {// is no more adjusting
            prepareOffAnything();
         }
      }

      public void mouseWheelMoved(MouseWheelEvent e) {
         checkOffAnything();
      }

      public void mouseClicked(MouseEvent event) {
      }

      public void mousePressed(MouseEvent e) {
      }

      public void mouseReleased(MouseEvent e) {
         if (SwingUtilities.isLeftMouseButton(e)) {
            // Only left-button releases on a button child count; releases elsewhere on the bar do
            // nothing.
            if (e.getSource() instanceof AbstractButton) {
               checkOffAnything();
               return;
            }
         }
      }

      public void mouseEntered(MouseEvent arg0) {
      }

      public void mouseExited(MouseEvent arg0) {
      }
   }
   // inner class end
} // class
