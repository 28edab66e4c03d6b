/*
 * Makes an XTaskPanel usable as a field-level widget by forwarding every position, size, label,
 * drag-and-drop, anchor, popup and tab-position accessor to one delegate from DelegateFactory, so
 * the panel holds none of that state itself. Only child handling has its own logic: addChild and
 * removeChild first move PTaskPaneGroup children into or out of the panel's Swing hierarchy, then
 * pass every child, whatever its type, on to the delegate.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.xwidgets.XTaskPanel;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * Has no constructor of its own, so XTaskPanel's no-argument construction applies and the delegate
 * comes from the field initializer below.
 */
public class PTaskPane extends XTaskPanel implements IFieldLevelWidget {

	/**
	 * Holds all widget state for this pane; the delegate is given both this pane and the
	 * listenerList inherited from Swing.
	 */
	private IFieldLevelWidgetDelegate wd =  DelegateFactory.createDelegate(this, listenerList);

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
	public void setWidthPixels(int widthPixels) {
		wd.setWidthPixels (widthPixels);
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
	public void setWidgetVisible(boolean widgetVisible) {
		wd.setWidgetVisible(widgetVisible);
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
	public void setLabelForeground(Color labelForeground) {
		wd.setLabelForeground(labelForeground);
	}
	public Color getLabelBackground() {
		return wd.getLabelBackground();
	}
	public void setLabelBackground(Color labelBackground) {
		wd.setLabelBackground(labelBackground);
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
	public void updateWidget () { wd.updateWidget(); }

	//////////////// DnD Helper //////////////////////////////////////////////////////////////////////////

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
	public void setDropFlavors(int dropFlavors) {
		wd.setDropFlavors(dropFlavors);
	}
	public void putDragData(int columnId, String value) {
		wd.putDragData(columnId, value);
	}
	public void addDnDListener(IDnDListener l) {
		wd.addDnDListener(l);
	}
	public void removeDnDListener(IDnDListener l) {
		wd.removeDnDListener(l);
	}
	public void startDrag() {
		wd.startDrag();
	}

	/**
	 * Anchor values live only in the delegate, and the AnchorLayout constraints returned just
	 * below are read from it too.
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
	public JPopupMenu getPopupMenu() {
		return wd.getPopupMenu();
	}
	public PopupListener getPopupListener() {
		return wd.getPopupListener();
	}
	public int getTabPosition() {
		return wd.getTabPosition();
	}
	public void setTabPosition(int tabPosition) {
		wd.setTabPosition(tabPosition);
	}


    /**
     * Only a PTaskPaneGroup becomes a Swing child of the panel, and it is added before the
     * delegate sees it; any other object, null included, skips the add and still reaches the
     * delegate.
     */
    public void addChild (Object objectItem) {
        if (objectItem instanceof PTaskPaneGroup) add ((PTaskPaneGroup)objectItem);
        wd.addChild(objectItem);
    }

	/**
	 * Mirrors addChild: a PTaskPaneGroup is removed from the panel first, then every object goes
	 * to the delegate; removing a group that is not a child of this panel leaves the Swing
	 * hierarchy unchanged.
	 */
	public void removeChild(Object objectItem)  {
		if (objectItem instanceof PTaskPaneGroup) remove ((PTaskPaneGroup)objectItem);
		wd.removeChild(objectItem);
	}
}
