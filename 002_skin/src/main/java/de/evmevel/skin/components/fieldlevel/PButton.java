/*
 * Turns a drop-down button into a field-level widget and table cell widget. Nearly every layout,
 * label, drag-and-drop, anchor, popup and tab-order call is forwarded to a delegate that
 * DelegateFactory builds from this button and its listener list. The button keeps its own
 * drop-down menu: a PMenu added as a child becomes the menu that getDropDownMenu returns, and
 * every other child goes to the delegate. The input value only writes the button text, and the
 * data type and format accessors hold nothing.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.DropDownButton;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.xtable.ITableCellWidget;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ActionMapUIResource;

public class PButton extends DropDownButton implements IFieldLevelWidget, ITableCellWidget, IDestructor {

    /**
     * Position, size, visibility and label accessors keep no state here; each one reads or writes
     * through the delegate.
     */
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

    public void setWidthPixels(int left) {
        wd.setWidthPixels(left);
    }

    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    public void setHeightPixels(int top) {
        wd.setHeightPixels(top);
    }

    public boolean isWidgetVisible() {
        return wd.isWidgetVisible();
    }

    public void setWidgetVisible(boolean isVisible) {
        wd.setWidgetVisible(isVisible);
    }

    public String getDelimiter() {
        return wd.getDelimiter();
    }

    public void setDelimiter(String delimiter) {
        wd.setDelimiter(delimiter);
    }

    public String getLabelText() {
        return wd.getLabelText();
    }

    public void setLabelText(String text) {
        wd.setLabelText(text);
    }

    public java.awt.Font getLabelFont() {
        return wd.getLabelFont();
    }

    public void setLabelFont(java.awt.Font font) {
        wd.setLabelFont(font);
    }

    public java.awt.Color getLabelForeground() {
        return wd.getLabelForeground();
    }

    public void setLabelForeground(java.awt.Color color) {
        wd.setLabelForeground(color);
    }

    public java.awt.Color getLabelBackground() {
        return wd.getLabelBackground();
    }

    public void setLabelBackground(java.awt.Color color) {
        wd.setLabelBackground(color);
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


    public int getDragActions() { return wd.getDragActions(); }
    public void setDragActions(int dragActions) { wd.setDragActions(dragActions); }
    public int getDropActions() { return wd.getDropActions(); }
    public void setDropActions(int dropActions) { wd.setDropActions(dropActions); }
    public boolean isDragSource() { return wd.isDragSource(); }
    public void setDragSource(boolean isDragSource) { wd.setDragSource(isDragSource); }
    public boolean isDropTarget() { return wd.isDropTarget(); }
    public void setDropTarget(boolean isDropTarget) { wd.setDropTarget(isDropTarget); }
    public int getDropFlavors() { return wd.getDropFlavors(); }
    public void setDropFlavors(int dropFlavors) { wd.setDropFlavors(dropFlavors); }
    public void putDragData(int flavorIndex, String data) { wd.putDragData(flavorIndex, data); }
    public void addDnDListener(IDnDListener l) { wd.addDnDListener(l); }
    public void removeDnDListener(IDnDListener l) { wd.removeDnDListener(l); }
    public void startDrag() { wd.startDrag(); }
    public void setAnchors (int anchors) { wd.setAnchors(anchors); }
    public int getAnchors() { return wd.getAnchors(); }
    public AnchorLayout.AnchorConstraints getAnchorConstraints() { return wd.getAnchorConstraints(); }
    public JPopupMenu getPopupMenu() { return wd.getPopupMenu(); }
    public PopupListener getPopupListener() { return wd.getPopupListener(); }

    public int getTabPosition() {
        return wd.getTabPosition();
    }

    public void setTabPosition(int tabPosition) {
        wd.setTabPosition(tabPosition);
    }

    /**
     * Removal is handed to Helper.removeChild with this button as its argument.
     */
    public void destructor() {
        Helper.removeChild(this);
    }

    /**
     * A PMenu child takes the drop-down slot and replaces any earlier one, so only the last PMenu
     * added is kept and it never reaches the delegate.
     */
    public void addChild(Object child) {
        if (child instanceof PMenu) {
            popupMenu = (PMenu) child;
        }
        else wd.addChild(child);
    }

    /**
     * The check is by identity, so only the current drop-down menu clears the slot; any other
     * object, including a PMenu that a later one replaced, is passed to the delegate.
     */
    public void removeChild(Object child) {
        if (child == popupMenu) {
            popupMenu = null;
        }
        else wd.removeChild(child);
    }

    /**
     * As a field initializer this is set after the DropDownButton constructor returns; the
     * listener list passed in is the one inherited from JComponent.
     */
    private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList);

    /**
     * The current drop-down menu; null until a PMenu child is added and again after it is removed.
     */
    private PMenu popupMenu;
    private boolean flatButton;

    public boolean isFlatButton() {
        return flatButton;
    }

    /**
     * The flag and the two paint settings change together: a flat button paints neither its
     * content fill nor its border, and clearing the flag brings both back.
     */
    public void setFlatButton(boolean f) {
        flatButton = f;
        setContentAreaFilled(!f);
        setBorderPainted(!f);
    }

    @Override
    public JPopupMenu getDropDownMenu() {
        // When no PMenu child is held this returns null; otherwise it returns the Swing popup
        // inside that PMenu.
        return popupMenu != null ? popupMenu.getJPopupMenu() : null;
    }

    /**
     * Always null, even after setInputValue has written the button text.
     */
    public String getInputValue() {
        return null;
    }

    public void setInputValue(String inputValue) {
        setText(inputValue);
    }

    /**
     * A button carries no typed value, so data type and format always read null and their setters
     * ignore what they receive.
     */
    public String getDataType() {
        return null;
    }

    public void setDataType(String dataType) {
    }

    public String getFormat() {
        return null;
    }

    public void setFormat(String format) {
    }

    /**
     * Example: setMargin(2, 4, 2, 4) gives 2 pixels above and below and 4 on the left and right,
     * passed on as Insets in top, left, bottom, right order.
     */
    public void setMargin(int top, int left, int bottom, int right) {
        setMargin(new Insets(top, left, bottom, right));
    }

    /**
     * Each call builds fresh maps and installs them in place of those from any earlier call, so
     * only the latest key stroke is bound.
     */
    public void setAccelerator(int keyCode, int modifiers, boolean onKeyRelease) {
        InputMap inputMap = new ComponentInputMap(this);
        // The key "action" links this input map entry to the action map entry below.
        inputMap.put(KeyStroke.getKeyStroke(keyCode, modifiers, onKeyRelease), "action");
        ActionMap actionMap = new ActionMapUIResource();
        actionMap.put("action", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The key stroke acts as a full click on the button, including its action
                // listeners.
                PButton.this.doClick();
            }
        });
        SwingUtilities.replaceUIActionMap(this, actionMap);
        // The WHEN_IN_FOCUSED_WINDOW condition lets the key fire whenever the window has focus,
        // even when the button does not, and it needs a ComponentInputMap tied to this button,
        // which is why that map type is built above.
        SwingUtilities.replaceUIInputMap(this, JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
    }

}
