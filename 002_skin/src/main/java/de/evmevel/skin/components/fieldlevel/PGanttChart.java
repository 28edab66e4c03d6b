package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Gantt chart field level widget
 * 
 */
public class PGanttChart extends JPanel implements IFieldLevelWidget {
    /**
     * Created without the extra argument that PFillIn passes to DelegateFactory. Every widget
     * method of this class forwards to this delegate.
     */
    private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(
            this, listenerList);

    /**
     * @return left
     */
    public int getLeft() {
        return wd.getLeft();
    }

    /**
     * @param left
     *            left
     */
    public void setLeft(final int left) {
        // Position and size are kept by the delegate, so the placement, labels, drag-and-drop and
        // anchors of this chart behave the same as in the other field level widgets that share the
        // delegate.
        wd.setLeft(left);
    }

    /**
     * @return top
     */
    public int getTop() {
        return wd.getTop();
    }

    /**
     * @param top
     *            top
     */
    public void setTop(final int top) {
        wd.setTop(top);
    }

    /**
     * @return widthPixels
     */
    public int getWidthPixels() {
        return wd.getWidthPixels();
    }

    /**
     * @return heightPixels
     */
    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    /**
     * @return visible
     */
    public boolean isWidgetVisible() {
        return wd.isWidgetVisible();
    }

    /**
     * @param visible
     *            visible
     */
    public void setWidgetVisible(final boolean visible) {
        // Widget visibility goes through the delegate, which may also show or hide the attached
        // label and children, not only this panel.
        wd.setWidgetVisible(visible);
    }

    /**
     * @return the delimiter
     */
    public String getDelimiter() {
        return wd.getDelimiter();
    }

    /**
     * @param delimiter
     *            delimiter
     */
    public void setDelimiter(final String delimiter) {
        wd.setDelimiter(delimiter);
    }

    /**
     * @return label
     */
    public String getLabelText() {
        return wd.getLabelText();
    }

    /**
     * @param text
     *            label
     */
    public void setLabelText(final String text) {
        wd.setLabelText(text);
    }

    /**
     * @return font
     */
    public Font getLabelFont() {
        return wd.getLabelFont();
    }

    /**
     * @param f
     *            font
     */
    public void setLabelFont(final Font f) {
        wd.setLabelFont(f);
    }

    /**
     * @return color
     */
    public Color getLabelForeground() {
        return wd.getLabelForeground();
    }

    /**
     * @param c
     *            color
     */
    public void setLabelForeground(final Color c) {
        wd.setLabelForeground(c);
    }

    /**
     * @return color
     */
    public Color getLabelBackground() {
        return wd.getLabelBackground();
    }

    /**
     * @param c
     *            color
     */
    public void setLabelBackground(final Color c) {
        wd.setLabelBackground(c);
    }

    /**
     * @param child
     *            child
     */
    public void addChild(final Object child) {
        // Child objects are registered with the delegate, not added directly to the panel's
        // component list.
        wd.addChild(child);
    }

    /**
     * @param child
     *            child
     */
    public void removeChild(final Object child) {
        wd.removeChild(child);
    }

    /**
     * @return JComponent
     */
    public JComponent getJComponent() {
        return wd.getJComponent();
    }

    /**
     * @return JLabel
     */
    public JLabel getJLabel() {
        return wd.getJLabel();
    }

    /**
     * Method brings widget and its inner components to front
     */
    public void toTop() {
        wd.toTop();
    }

    /**
     * Update widget
     */
    public void updateWidget() {
        wd.updateWidget();
    }

    /**
     * @return drag actions
     */
    public int getDragActions() {
        return wd.getDragActions();
    }

    /**
     * @param dragActions
     *            drag actions
     */
    public void setDragActions(final int dragActions) {
        wd.setDragActions(dragActions);
    }

    /**
     * @return dropActions
     */
    public int getDropActions() {
        return wd.getDropActions();
    }

    /**
     * @param dropActions
     *            dropActions
     */
    public void setDropActions(final int dropActions) {
        wd.setDropActions(dropActions);
    }

    /**
     * @return isDragSource
     */
    public boolean isDragSource() {
        return wd.isDragSource();
    }

    /**
     * @param isDragSource
     *            isDragSource
     */
    public void setDragSource(final boolean isDragSource) {
        wd.setDragSource(isDragSource);
    }

    /**
     * @return isDropTarget
     */
    public boolean isDropTarget() {
        return wd.isDropTarget();
    }

    /**
     * @param isDropTarget
     *            isDropTarget
     */
    public void setDropTarget(final boolean isDropTarget) {
        wd.setDropTarget(isDropTarget);
    }

    /**
     * @return dropFlavors
     */
    public int getDropFlavors() {
        return wd.getDropFlavors();
    }

    /**
     * @param dropFlavors
     *            dropFlavors
     */
    public void setDropFlavors(final int dropFlavors) {
        wd.setDropFlavors(dropFlavors);
    }

    /**
     * @param flavor
     *            flavor
     * @param data
     *            data
     */
    public void putDragData(final int flavor, final String data) {
        wd.putDragData(flavor, data);
    }

    /**
     * @param l
     *            l
     */
    public void addDnDListener(final IDnDListener l) {
        wd.addDnDListener(l);
    }

    /**
     * @param l
     *            l
     */
    public void removeDnDListener(final IDnDListener l) {
        wd.removeDnDListener(l);
    }

    /**
     * Method starts drag operation
     */
    public void startDrag() {
        wd.startDrag();
    }

    /**
     * @param mask
     *            mask
     */
    public void setAnchors(final int mask) {
        // The anchor mask is interpreted by the delegate and turned into AnchorLayout constraints,
        // returned by getAnchorConstraints.
        wd.setAnchors(mask);
    }

    /**
     * @return mask
     */
    public int getAnchors() {
        return wd.getAnchors();
    }

    /**
     * @return Anchor constraints
     */
    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
        return wd.getAnchorConstraints();
    }

    /**
     * @return JPopupMenu
     */
    public JPopupMenu getPopupMenu() {
        return wd.getPopupMenu();
    }

    /**
     * @return PopupListener
     */
    public PopupListener getPopupListener() {
        return wd.getPopupListener();
    }

    @Override
    public void setWidthPixels(int widthPixels) {
        // Width and height in pixels are stored through the delegate like the position setters
        // above, so layout code reading getWidthPixels sees the value set here.
        wd.setWidthPixels(widthPixels);
    }

    @Override
    public void setHeightPixels(int heightPixels) {
        wd.setHeightPixels(heightPixels);
    }

    /**
     * @return tabPosition
     */
    public int getTabPosition() {
        return wd.getTabPosition();
    }

    /**
     * @param pos
     *            pos
     */
    public void setTabPosition(final int pos) {
        // The tab position is held by the delegate, which decides the focus order among sibling
        // widgets.
        wd.setTabPosition(pos);
    }

    public void AddItem(int id, String name, String start, String end, Color c, String group, String tooltip,
            int barHeightFactor, int startSymbol, int endSymbol) {

    }

    public void AddGroup(int id, String name, String start, String end, Color c, String groupName, String tooltip,
            int row, int level) {

    }

    public void AddMileStone(int id, String name, String date, String groupName, String tooltip,
            int barHeightFactor, int symbol, int color) {

    }
}
