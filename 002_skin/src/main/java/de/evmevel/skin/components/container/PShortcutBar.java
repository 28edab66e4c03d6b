/*
 * Adapts a shortcut bar into a field-level widget that also holds tabs. Nearly all widget, label,
 * drag-and-drop, anchor and popup calls go straight to a per-instance delegate, which therefore
 * holds that widget state. Children added through addChild are passed to the delegate as well. Tab
 * frames are first placed as tabs that show the frame's scroll pane under its title, icon and
 * tooltip, and are then told which pane owns them. Methods ending in 1 take and return one-based
 * tab indices and shift them by one onto the zero-based calls of the superclass.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.xwidgets.XShortcutBar;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;
import de.evmevel.skin.interfaces.ITabbedPane;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PShortcutBar extends XShortcutBar implements IFieldLevelWidget, ITabbedPane {

	/**
	 * Receives every forwarded call; the instance initializer builds it from this component and
	 * its listenerList, so it exists before any constructor body of this class runs.
	 */
	private final IFieldLevelWidgetDelegate wd;

	{
		wd = DelegateFactory.createDelegate(this, listenerList);
	}

	@Override
	public int getTabPosition() {
		return wd.getTabPosition();
	}

	@Override
	public void setTabPosition(final int tabPosition) {
		wd.setTabPosition(tabPosition);
	}

	@Override
	public int getLeft() {
		return wd.getLeft();
	}

	@Override
	public void setLeft(final int left) {
		wd.setLeft(left);
	}

	@Override
	public int getTop() {
		return wd.getTop();
	}

	@Override
	public void setTop(final int top) {
		wd.setTop(top);
	}

	@Override
	public int getWidthPixels() {
		return wd.getWidthPixels();
	}

	@Override
	public void setWidthPixels(final int widthInPixels) {
		wd.setWidthPixels(widthInPixels);
	}

	@Override
	public int getHeightPixels() {
		return wd.getHeightPixels();
	}

	@Override
	public void setHeightPixels(final int heightInPixels) {
		wd.setHeightPixels(heightInPixels);
	}

	@Override
	public boolean isWidgetVisible() {
		return wd.isWidgetVisible();
	}

	@Override
	public void setWidgetVisible(final boolean visible) {
		wd.setWidgetVisible(visible);
	}

	@Override
	public String getDelimiter() {
		return wd.getDelimiter();
	}

	@Override
	public void setDelimiter(final String delimiter) {
		wd.setDelimiter(delimiter);
	}

	@Override
	public String getLabelText() {
		return wd.getLabelText();
	}

	@Override
	public void setLabelText(final String text) {
		wd.setLabelText(text);
	}

	@Override
	public Font getLabelFont() {
		return wd.getLabelFont();
	}

	@Override
	public void setLabelFont(final Font font) {
		wd.setLabelFont(font);
	}

	@Override
	public Color getLabelForeground() {
		return wd.getLabelForeground();
	}

	@Override
	public void setLabelForeground(final Color foreground) {
		wd.setLabelForeground(foreground);
	}

	@Override
	public Color getLabelBackground() {
		return wd.getLabelBackground();
	}

	@Override
	public void setLabelBackground(final Color background) {
		wd.setLabelBackground(background);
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
	public void setDragActions(final int actions) {
		wd.setDragActions(actions);
	}

	@Override
	public int getDropActions() {
		return wd.getDropActions();
	}

	@Override
	public void setDropActions(final int actions) {
		wd.setDropActions(actions);
	}

	@Override
	public boolean isDragSource() {
		return wd.isDragSource();
	}

	@Override
	public void setDragSource(final boolean enabled) {
		wd.setDragSource(enabled);
	}

	@Override
	public boolean isDropTarget() {
		return wd.isDropTarget();
	}

	@Override
	public void setDropTarget(final boolean enabled) {
		wd.setDropTarget(enabled);
	}

	@Override
	public int getDropFlavors() {
		return wd.getDropFlavors();
	}

	@Override
	public void setDropFlavors(final int flavors) {
		wd.setDropFlavors(flavors);
	}

	@Override
	public void putDragData(final int type, final String data) {
		wd.putDragData(type, data);
	}

	@Override
	public void addDnDListener(final IDnDListener l) {
		wd.addDnDListener(l);
	}

	@Override
	public void removeDnDListener(final IDnDListener l) {
		wd.removeDnDListener(l);
	}

	@Override
	public void startDrag() {
		wd.startDrag();
	}

	@Override
	public void setAnchors(final int anchors) {
		wd.setAnchors(anchors);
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
	public void addChild(final Object child) {
		// A tab frame gets a tab in this bar and is also registered with the delegate below; any
		// other child goes only to the delegate.
		if (child instanceof PTabFrame) {
			this.addTab((PTabFrame) child);
		}
		wd.addChild(child);
	}

	@Override
	public void removeChild(final Object child) {
	}

	private void addTab(final PTabFrame tab) {
		// The tab is added before the frame is linked, because the frame looks up its own index by
		// its scroll pane during setTabbedPane, and that lookup has to find this tab.
		super.addTab(tab.getTabTitle(), tab.getTabIcon(), tab.getTabToolTip(), tab.getScrollpane());
		tab.setTabbedPane(this);
	}

	public void setTitleAt1(final int idx, final String title) {
		// Converts one-based to zero-based: idx 1 addresses the first tab, index 0.
		super.setTitleAt(idx - 1, title);
	}

	public void setIconAt1(final int idx, final Icon icon) {
		// Same one-based shift as the title setter: idx 2 changes the icon of the second tab,
		// index 1.
		super.setIconAt(idx - 1, icon);
	}

	public void setToolTipTextAt1(final int idx, final String toolTipText) {
		super.setToolTipTextAt(idx - 1, toolTipText);
	}

	@Override
	public void setClosableAt(final int idx, final boolean closeable) {
	}

	public int getSelectedIndex1() {
		// Adds one to the zero-based selection, so the first tab reads as 1; a selection of -1
		// comes back as 0.
		return getSelectedIndex() + 1;
	}

	public void setSelectedIndex1(final int idx) {
		// idx 1 selects the first tab; idx 0 passes -1 to the superclass.
		setSelectedIndex(idx - 1);
	}
}
