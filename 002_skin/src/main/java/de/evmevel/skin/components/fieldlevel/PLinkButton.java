/*
 * An XLinkButton that works as a field-level widget. Each widget method it declares forwards to a
 * delegate that DelegateFactory builds from this button and its listenerList. Beyond that
 * forwarding it adds no fields, events or behavior. Layout, label, drag-and-drop, anchors, popup
 * menu, tab position and children are therefore stored and handled by the delegate.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.xwidgets.XLinkButton;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PLinkButton extends XLinkButton implements IFieldLevelWidget {

    /**
     * Field initializers run right after XLinkButton's constructor returns, so wd is null for any
     * overridden method reached from that constructor. It receives the inherited listenerList.
     */
    private IFieldLevelWidgetDelegate wd =
            DelegateFactory.createDelegate(this,
                                           listenerList);

    /**
     * Only runs the XLinkButton constructor; wd is assigned before this body completes.
     */
    public PLinkButton() {
        super();
    }

    // ----- implementation of the IFieldLevelWidget interface --------------

    /**
     * getLeft
     */
    public int getLeft() {
        // Position and size are read from and written to the delegate; the button keeps no
        // coordinates itself.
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
        // Visibility goes through the delegate under these widget-specific names, not through
        // setVisible.
        return wd.isWidgetVisible();
    }

    /**
     * setVisible
     */
    public void setWidgetVisible(boolean v) {
        wd.setWidgetVisible(v);
    }

    /**
     * The delimiter is stored by the delegate only.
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
        // Label text, font and colors are all held by the delegate.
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
     * child handling
     */
    public void addChild (Object child) {
        // Children are accepted as plain Object and passed on without checks.
        wd.addChild(child);
    }

    public void removeChild (Object child) {
        wd.removeChild(child);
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
        // Drag and drop actions, flavors, drag data, DnD listeners and startDrag are all handled
        // by the delegate.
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
     * Anchors are an int kept by the delegate; getAnchorConstraints returns the delegate's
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

}
