/*
 * Adapts the Grid component into a field-level widget. The layout, label, drag-and-drop, anchor,
 * popup, tab and child methods all forward unchanged to the delegate that DelegateFactory builds
 * from this grid and its listenerList. The grid's own selection and value notifications become
 * MutableEvents, which go to the IMutableListeners kept in that same listenerList. Row and column
 * arguments and results are shifted so that callers count from 1 while the Grid underneath counts
 * from 0. The events carry 1-based numbers as well.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IMutableListener;
import de.evmevel.skin.components.event.MutableEvent;
import de.evmevel.skin.components.extra.Grid;
import de.evmevel.skin.components.extra.PopupListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PGrid extends Grid implements IFieldLevelWidget {

    /**
     * Assigned during field initialization, which runs only after Grid's constructor has returned,
     * so wd is still null for any overridden method reached from that constructor. It is handed
     * the same listenerList that the mutable-listener methods below use.
     */
    private IFieldLevelWidgetDelegate wd =
            DelegateFactory.createDelegate(this,
                                           listenerList);


    // ----- implementation of the IFieldLevelWidget interface --------------

    /**
     * getLeft
     */
    public int getLeft() {
        // Position and size getters and setters pass straight through to the delegate; this class
        // keeps no coordinates of its own.
        return wd.getLeft();
    }

    /**
     * setLeft
     */
    public void setLeft(int left) {
        wd.setLeft(left);
    }

    /**
     * getTop
     */
    public int getTop() {
        return wd.getTop();
    }

    /**
     * setTop
     */
    public void setTop(int top) {
        wd.setTop(top);
    }

    /**
     * getWidth
     */
    public int getWidthPixels() {
        return wd.getWidthPixels();
    }

    /**
     * setWidth
     */
    public void setWidthPixels(int width) {
        wd.setWidthPixels(width);
    }

    /**
     * getHeight
     */
    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    /**
     * setHeight
     */
    public void setHeightPixels(int height) {
        wd.setHeightPixels(height);
    }

    /**
     * isVisible
     */
    public boolean isWidgetVisible() {
        // Visibility goes through the delegate under these widget-specific names; this class does
        // not override isVisible or setVisible.
        return wd.isWidgetVisible();
    }

    /**
     * setVisible
     */
    public void setWidgetVisible(boolean v) {
        wd.setWidgetVisible(v);
    }

    /**
     * The delimiter is read and stored by the delegate only.
     */
    public String getDelimiter() {
        return wd.getDelimiter();
    }

    public void setDelimiter(String d) {
        wd.setDelimiter(d);
    }

    /**
     * getLabelText
     */
    public String getLabelText() {
        // Label text, font and colors are held by the delegate, not by this grid.
        return wd.getLabelText();
    }

    /**
     * setLabelText
     */
    public void setLabelText(String txt) {
        wd.setLabelText(txt);
    }

    /**
     * getLabelFont
     */
    public Font getLabelFont() {
        return wd.getLabelFont();
    }

    /**
     * setLabelFont
     */
    public void setLabelFont(Font f) {
        wd.setLabelFont(f);
    }

    /**
     * getLabelForeground
     */
    public Color getLabelForeground() {
        return wd.getLabelForeground();
    }

    /**
     * setLabelForeground
     */
    public void setLabelForeground(Color c) {
        wd.setLabelForeground(c);
    }

    /**
     * getLabelBackground
     */
    public Color getLabelBackground() {
        return wd.getLabelBackground();
    }

    /**
     * setLabelBackground
     */
    public void setLabelBackground(Color c) {
        wd.setLabelBackground(c);
    }

    /**
     * getJComponent
     */
    public JComponent getJComponent() {
        // Both component accessors return whatever the delegate supplies.
        return wd.getJComponent();
    }

    /**
     * getJLabel
     */
    public JLabel getJLabel() {
        return wd.getJLabel();
    }

    public void toTop() {
        wd.toTop();
    }

    public void updateWidget() {
        wd.updateWidget();
    }

    /**
     * getDragActions
     */
    public int getDragActions() {
        // Drag and drop actions, flavors, drag data and DnD listeners are all managed by the
        // delegate; startDrag below likewise only forwards the call.
        return wd.getDragActions();
    }

    /**
     * setDragActions
     */
    public void setDragActions(int actions) {
        wd.setDragActions(actions);
    }

    /**
     * getDropActions
     */
    public int getDropActions() {
        return wd.getDropActions();
    }

    /**
     * setDropActions
     */
    public void setDropActions(int actions) {
        wd.setDropActions(actions);
    }

    /**
     * isDragSource
     */
    public boolean isDragSource() {
        return wd.isDragSource();
    }

    /**
     * setDragSource
     */
    public void setDragSource(boolean b) {
        wd.setDragSource(b);
    }

    /**
     * isDropTarget
     */
    public boolean isDropTarget() {
        return wd.isDropTarget();
    }

    /**
     * setDropTarget
     */
    public void setDropTarget(boolean b) {
        wd.setDropTarget(b);
    }

    /**
     * getDropFlavors
     */
    public int getDropFlavors() {
        return wd.getDropFlavors();
    }

    /**
     * setDropFlavors
     */
    public void setDropFlavors(int dropFlavors) {
        wd.setDropFlavors(dropFlavors);
    }

    /**
     * putDragData
     */
    public void putDragData(int flavor, String value) {
        wd.putDragData(flavor, value);
    }

    /**
     * EventListener
     */
    public void addDnDListener(IDnDListener l) {
        wd.addDnDListener(l);
    }

    /**
     * EventListener
     */
    public void removeDnDListener(IDnDListener l) {
        wd.removeDnDListener(l);
    }

    public void startDrag() {
        wd.startDrag();
    }

    /**
     * Anchors are passed to the delegate as an int; getAnchorConstraints returns the delegate's
     * AnchorLayout constraints.
     */
    public void setAnchors(int anchors) {
        wd.setAnchors(anchors);
    }

    public int getAnchors() {
        return wd.getAnchors();
    }

    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
        return wd.getAnchorConstraints();
    }


    /**
     * getPopupMenu
     */
    public JPopupMenu getPopupMenu() {
        // Popup menu and popup listener both come from the delegate.
        return wd.getPopupMenu();
    }

    /**
     * getPopupListener
     */
    public PopupListener getPopupListener() {
        return wd.getPopupListener();
    }

    /**
     * Tab position is stored by the delegate.
     */
    public int getTabPosition() {
        return wd.getTabPosition();
    }

    public void setTabPosition(int pos) {
        wd.setTabPosition(pos);
    }

    /**
     * Children are accepted as plain Object and passed on without any type check here.
     */
    public void addChild (Object child) {
        wd.addChild(child);
    }

    public void removeChild (Object child) {
        wd.removeChild(child);
    }

    // ----------------------------------------------------------------------

    /*
     *  Mutable Event support:
     */

    /**
     * addMutableListener
     */
    public void addMutableListener (IMutableListener l) {
        // Mutable listeners are stored under the IMutableListener class key, which lets
        // fireMutableEvent pick them out of a list that may also hold other listener types.
        listenerList.add(IMutableListener.class, l);
    }

    /**
     * removeMutableListener
     */
    public void removeMutableListener (IMutableListener l) {
        listenerList.remove(IMutableListener.class, l);
    }

    /**
     * fireMutableEvent
     */
    public void fireMutableEvent (MutableEvent evt) {
        // getListenerList returns alternating class/listener pairs. For that reason, last is the
        // class slot of the final pair and the loop steps by 2. With an empty list, last is -2 and
        // nothing runs. Example: pairs [IMutableListener, a, X, b] give last = 2, the loop visits
        // i = 0 and i = 2, and only a is called. Listeners run on the calling thread, first pair
        // first.
        Object[] listeners = listenerList.getListenerList();
        int last = listeners.length-2;
        for (int i = 0; i<=last; i+=2) {
            if (listeners[i]==IMutableListener.class) {
                ((IMutableListener) listeners[i+1]).mutableEvent(evt);
            }
        }
    }

    // ----------------------------------------------------------------------


    /**
     * override the Grid's change notifications so they are
     * passed on as mutable events
     */
    protected void fireSelectionChanged () {
        // Replaces Grid's hook without calling the Grid version, so a selection change is reported
        // only as a MutableEvent named gridSelectionChanged.
        fireMutableEvent(new MutableEvent(this, "gridSelectionChanged"));
    }

    protected void fireValueChanged (int row, int col, String s) {
        // Row and column arrive 0-based from Grid and are sent 1-based: a change at grid row 0,
        // column 2 produces an event carrying 1, 3 and the new text.
        fireMutableEvent(new MutableEvent(this, "gridValueChanged", Integer.valueOf(row+1), Integer.valueOf(col+1), s));
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++


    /**
     * override the methods of the grid to translate between
     * 1-based rows/columns and the grid's 0-based ones.
     */
    public int getSelectedCol() {
        // Adds one to the grid's selected column, so grid column 0 is reported as 1; any value
        // Grid uses for no selection is shifted the same way.
        return super.getSelectedCol() + 1;
    }
	/**
	 * Same shift as the column: grid row 4 is reported as 5.
	 */
	public int getSelectedRow() {
        return super.getSelectedRow() + 1;
    }
    /**
     * Only the row is shifted; the height is passed as given. Rows count from 1 here, so a 0
     * reaches the grid as -1.
     */
    public void setRowHeightAt (int row, int height) {
        super.setRowHeightAt(row - 1, height);
    }
    /**
     * Both coordinates are shifted: requestFocusAt(1, 1) focuses grid cell (0, 0).
     */
    public void requestFocusAt (int row, int col) {
        super.requestFocusAt(row - 1, col - 1);
    }
    /**
     * Column label and column width setters shift only the column index.
     */
    public void setColumnLabelAt (int col, String text) {
        super.setColumnLabelAt(col - 1, text);
    }
    public void setColumnWidthAt(int col, int width) {
        super.setColumnWidthAt(col - 1, width);
    }
    /**
     * Writing and reading use the same shift, so getValueAt(r, c) reads the grid cell that
     * setValueAt(r, c, v) wrote.
     */
    public void setValueAt(int row, int col, String value) {
        super.setValueAt(row - 1, col - 1, value);
    }
    public String getValueAt(int row, int col) {
        return super.getValueAt(row - 1, col - 1);
    }
    /**
     * Per-cell color, font, alignment and read-only setters each subtract one from both
     * coordinates before calling Grid.
     */
    public void setFGColorAt(int row, int col, Color color) {
        super.setFGColorAt(row - 1, col - 1, color);
    }
    public void setBGColorAt(int row, int col, Color color) {
        super.setBGColorAt(row - 1, col - 1, color);
    }
    public void setFontAt(int row, int col, Font font) {
        super.setFontAt(row - 1, col - 1, font);
    }
	public void setAlignmentAt(int row, int col, int align) {
        super.setAlignmentAt(row - 1, col - 1, align);
	}
    public void setReadOnlyAt(int row, int col, boolean ro) {
        super.setReadOnlyAt(row - 1, col - 1, ro);
    }

}
