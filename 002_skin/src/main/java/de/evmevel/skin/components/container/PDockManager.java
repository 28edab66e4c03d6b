/*
 * Dock manager that also acts as a field-level widget by passing every widget, drag-and-drop,
 * anchor, popup and tab-position call to a delegate made by DelegateFactory. Generic addChild and
 * removeChild calls both update the docking structure and reach the delegate. Layout persistence
 * moves the setup bytes between the dock manager and a Binary and reports success as a boolean.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.Binary;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.dockman.DockFrame;
import de.evmevel.skin.components.extra.dockman.DockGroup;
import de.evmevel.skin.components.extra.dockman.DockManager;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PDockManager extends DockManager implements IFieldLevelWidget {

    /**
     * Set only in the constructor and never reassigned afterwards, so every delegated call below
     * relies on the constructor having run to its end.
     */
    private IFieldLevelWidgetDelegate wd;

    /**
     * The delegate gets this widget together with the inherited listenerList, not a list of its
     * own.
     */
    public PDockManager() {

        // 'super' muss zwingend erst parametriert worden sein !!!
        wd = DelegateFactory.createDelegate(this, listenerList);
    }

    //
    // IFieldLevelWidget
    //

    public int getLeft() {
        // The pixel geometry accessors pass values straight to the delegate; this class adds no
        // checking or conversion.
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

    public void setWidthPixels(int widthPixels) {
        wd.setWidthPixels(widthPixels);
    }

    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    public void setHeightPixels(int heightPixels) {
        wd.setHeightPixels(heightPixels);
    }

    public boolean isWidgetVisible() {
        return wd.isWidgetVisible();
    }

    public void setWidgetVisible(boolean visible) {
        wd.setWidgetVisible(visible);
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

    /**
     * Other containers place the component returned here instead of the widget itself;
     * PDockFrame.addChild, for instance, unwraps a field-level widget this way.
     */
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

    //
    // Drag and Drop
    //

    public int getDragActions() {
        // The drag-and-drop settings, drag data and DnD listeners live entirely in the delegate.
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

    public void setDropFlavors(int dropFlavors) {
        wd.setDropFlavors(dropFlavors);
    }

    public void putDragData(int type, String data) {
        wd.putDragData(type, data);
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

    //
    // AnchorLayout
    //

    public void setAnchors(int anchors) {
        // The value is a combination of the AnchorLayout ANCHOR_* flags; in AnchorConstraints a
        // set ANCHOR_FILLED bit overrides the side bits, and the component then fills its whole
        // parent.
        wd.setAnchors(anchors);
    }

    public int getAnchors() {
        return wd.getAnchors();
    }

    /**
     * AnchorLayout reads these constraints to place the component: for example, with left and
     * right anchors, insets 10 and 20 and a parent 300 wide, the width becomes 300 - 10 - 20 =
     * 270.
     */
    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
        return wd.getAnchorConstraints();
    }

    //
    // PopupMenu
    //

    public JPopupMenu getPopupMenu() {
        return wd.getPopupMenu();
    }

    public PopupListener getPopupListener() {
        return wd.getPopupListener();
    }

    //
    // DockManager
    //

    public int getTabPosition() {
        // The tab position is kept by the delegate and not set on the dock manager here.
        return wd.getTabPosition();
    }

    public void setTabPosition(int tabPosition) {
        wd.setTabPosition(tabPosition);
    }

    public void addChild(Object o) {
        // A DockGroup is first registered as a dock frame and is then handed to the delegate as
        // well; any other object goes only to the delegate.
        if (o instanceof DockGroup) {
            addDockFrame((DockGroup)o);
        }
        wd.addChild(o);
    }

    public void removeChild(Object o) {
        // Mirrors addChild: a DockGroup leaves the dock frames first, and the delegate sees every
        // removal.
        if (o instanceof DockGroup) {
            removeDockFrame((DockGroup)o);
        }
        wd.removeChild(o);
    }

    //
    // closing a dock frame needs no handling here
    //
    @Override
    public void handleDockFrameClosing(DockFrame frame) {    
    }

    //
    // own API
    //

    public boolean loadLayout(Binary binary) {
        try {
            // The Binary's byte content is handed unchanged to loadSetup.
            loadSetup(binary.toByteArray());
        } catch (Exception e) {
            // Any exception, a null binary among them, is printed and turned into a false result,
            // so callers learn of a failure only through the returned value.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean saveLayout(Binary binary) {
        try {
            // saveSetup runs before setByteArray, so if it throws, the Binary keeps its earlier
            // content and false is returned.
            binary.setByteArray(saveSetup());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
