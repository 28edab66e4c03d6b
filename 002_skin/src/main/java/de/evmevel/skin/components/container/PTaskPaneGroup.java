/*
 * Makes an XTaskPanelGroup usable as a field-level widget by forwarding every IFieldLevelWidget
 * call (geometry, visibility, label, drag and drop, anchors, popup menu, tab position) to one
 * delegate built by DelegateFactory. The delegate keeps all of that state, and this class holds
 * nothing but the delegate reference. Only addChild and removeChild add behaviour of their own:
 * besides informing the delegate, they insert or take out a field-level child's Swing component in
 * the group's content.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.xwidgets.XTaskPanelGroup;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * Each getter and setter below passes its argument unchanged to wd and returns the delegate's
 * result unchanged, so validation, defaults and events are whatever the delegate provides.
 */
@SuppressWarnings("serial")
public class PTaskPaneGroup extends XTaskPanelGroup implements
		IFieldLevelWidget {
	/**
	 * Created in the field initializer with this component and its inherited listenerList, so DnD
	 * listeners registered through the delegate go into the list this component already owns. It
	 * is not reassigned anywhere in this class.
	 */
	private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(
			this, listenerList);

	@Override
	public int getLeft() {
		return wd.getLeft();
	}

	@Override
	public void setLeft(int datapoint) {
		wd.setLeft(datapoint);
	}

	@Override
	public int getTop() {
		return wd.getTop();
	}

	@Override
	public void setTop(int datapoint) {
		wd.setTop(datapoint);
	}

	@Override
	public int getWidthPixels() {
		return wd.getWidthPixels();
	}

	@Override
	public void setWidthPixels(int datapoint) {
		wd.setWidthPixels(datapoint);
	}

	@Override
	public int getHeightPixels() {
		return wd.getHeightPixels();
	}

	@Override
	public void setHeightPixels(int datapoint) {
		wd.setHeightPixels(datapoint);
	}

	@Override
	public boolean isWidgetVisible() {
		return wd.isWidgetVisible();
	}

	@Override
	public void setWidgetVisible(boolean datapoint) {
		wd.setWidgetVisible(datapoint);
	}

	@Override
	public String getDelimiter() {
		return wd.getDelimiter();
	}

	@Override
	public void setDelimiter(String datapoint) {
		wd.setDelimiter(datapoint);
	}

	@Override
	public String getLabelText() {
		return wd.getLabelText();
	}

	@Override
	public void setLabelText(String datapoint) {
		wd.setLabelText(datapoint);
	}

	@Override
	public Font getLabelFont() {
		return wd.getLabelFont();
	}

	@Override
	public void setLabelFont(Font datapoint) {
		wd.setLabelFont(datapoint);
	}

	@Override
	public Color getLabelForeground() {
		return wd.getLabelForeground();
	}

	@Override
	public void setLabelForeground(Color datapoint) {
		wd.setLabelForeground(datapoint);
	}

	@Override
	public Color getLabelBackground() {
		return wd.getLabelBackground();
	}

	@Override
	public void setLabelBackground(Color datapoint) {
		wd.setLabelBackground(datapoint);
	}

	/**
	 * The delegate is told first, then the Swing content is updated, so the delegate's record of
	 * children and the panel's component tree change together; an object that is not an
	 * IFieldLevelWidget never enters the component tree.
	 */
	@Override
	public void addChild(Object child) {
		wd.addChild(child);
		// widgets are placed in the group's content, a menu stays with the delegate
		if (child instanceof IFieldLevelWidget)
			add(((IFieldLevelWidget) child).getJComponent());
	}

	@Override
	public void removeChild(Object child) {
		wd.removeChild(child);
		// Mirrors addChild: only a field-level widget's component is pulled out of the panel, and
		// Container.remove ignores a component that is not a child of this panel.
		if (child instanceof IFieldLevelWidget)
			remove(((IFieldLevelWidget) child).getJComponent());
	}

	@Override
	public JComponent getJComponent() {
		return wd.getJComponent();
	}

	@Override
	public JLabel getJLabel() {
		return wd.getJLabel();
	}

	@Override
	public void toTop() {
		wd.toTop();
	}

	@Override
	public void updateWidget() {
		wd.updateWidget();
	}

	@Override
	public int getDragActions() {
		return wd.getDragActions();
	}

	@Override
	public void setDragActions(int dragActions) {
		wd.setDragActions(dragActions);
	}

	@Override
	public int getDropActions() {
		return wd.getDropActions();
	}

	@Override
	public void setDropActions(int dropActions) {
		wd.setDropActions(dropActions);
	}

	@Override
	public boolean isDragSource() {
		return wd.isDragSource();
	}

	@Override
	public void setDragSource(boolean enable) {
		wd.setDragSource(enable);
	}

	@Override
	public boolean isDropTarget() {
		return wd.isDropTarget();
	}

	@Override
	public void setDropTarget(boolean enable) {
		wd.setDropTarget(enable);
	}

	@Override
	public int getDropFlavors() {
		return wd.getDropFlavors();
	}

	@Override
	public void setDropFlavors(int flavor) {
		wd.setDropFlavors(flavor);
	}

	@Override
	public void putDragData(int flavor, String data) {
		wd.putDragData(flavor, data);
	}

	@Override
	public void addDnDListener(IDnDListener l) {
		wd.addDnDListener(l);
	}

	@Override
	public void removeDnDListener(IDnDListener l) {
		wd.removeDnDListener(l);
	}

	@Override
	public void startDrag() {
		wd.startDrag();
	}

	@Override
	public void setAnchors(int a) {
		wd.setAnchors(a);
	}

	@Override
	public int getAnchors() {
		return wd.getAnchors();
	}

	@Override
	public AnchorLayout.AnchorConstraints getAnchorConstraints() {
		return wd.getAnchorConstraints();
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return wd.getPopupMenu();
	}

	@Override
	public PopupListener getPopupListener() {
		return wd.getPopupListener();
	}

	@Override
	public int getTabPosition() {
		return wd.getTabPosition();
	}

	@Override
	public void setTabPosition(int tabPosition) {
		wd.setTabPosition(tabPosition);
	}
}
