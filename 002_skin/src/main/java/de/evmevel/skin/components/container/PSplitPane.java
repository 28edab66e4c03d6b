/*
 * A split pane that acts as a field-level widget: widget, label, drag-and-drop, anchor, popup and
 * child calls go to a per-instance delegate, while divider behaviour is handled here. The
 * overridden setDividerLocation is the one path for moving the divider; it clamps to both minimum
 * sizes and, while a side is collapsed, only stores the request. The resize listener and the
 * minimum-size setters re-apply the current location through it, and collapsing saves and later
 * restores divider size and position. Disabling the pane records and disables its children, and
 * enabling restores what was recorded.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class PSplitPane extends JSplitPane implements IFieldLevelWidget {

	/**
	 * Built in the instance initializer from this pane and its listenerList; receives all the
	 * widget calls forwarded below.
	 */
	private final IFieldLevelWidgetDelegate wd;

	{
		wd = DelegateFactory.createDelegate(this, listenerList);
	}

	/**
	 * Maps each child, or the view inside a child scroll pane, to its enabled flag at the last
	 * disable; emptied again on enable.
	 */
	private HashMap enabledStates = new HashMap();
	/**
	 * Minimum pixel extent of the left or top side along the split axis; 0 turns this clamp off.
	 */
	private int minSizeLeft = 0;
	private int minSizeRight = 0;
	private int resizeWeightPercent = 0;
	/**
	 * Divider size and location saved when a side is collapsed; -1 until the first collapse.
	 */
	private int savedDividerSize = -1;
	private int savedDividerPosition = -1;
	private int collapsedIdx = 0; /* 0 = not collapsed , 1 = collapsed left component, 2 = collapsed right component */
	private boolean dividerEnabled = true;
	/**
	 * Mouse listeners taken off the divider while it is disabled and put back when it is enabled.
	 */
	private ArrayList<MouseListener> dividerMouseListeners;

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
	public java.awt.Color getLabelForeground() {
		return wd.getLabelForeground();
	}

	@Override
	public void setLabelForeground(final java.awt.Color foreground) {
		wd.setLabelForeground(foreground);
	}

	@Override
	public java.awt.Color getLabelBackground() {
		return wd.getLabelBackground();
	}

	@Override
	public void setLabelBackground(final java.awt.Color background) {
		wd.setLabelBackground(background);
	}

	@Override
	public void addChild(final Object child) {
		wd.addChild(child);
	}

	@Override
	public void removeChild(final Object child) {
		wd.removeChild(child);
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
	public void setAnchors(final int anchor) {
		wd.setAnchors(anchor);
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
	public void setTabPosition(final int position) {
		wd.setTabPosition(position);
	}

	public PSplitPane() {
		super();

		this.setBorder(BorderFactory.createEmptyBorder());

		// Re-applies the location through the clamping setter against the new size: with a right
		// minimum of 100 and divider size 10, shrinking from 600 to 400 pixels pulls a divider at
		// 350 back to 290.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent e) {
				/*
				 * dispatch latest component size to update divider
				 */
				PSplitPane.this.setDividerLocation(PSplitPane.this.getDividerLocation());
			}
		});
	}

	@Override
	public void setEnabled(final boolean flag) {

		// Children are touched only on a real state change, so a second disable does not overwrite
		// the recorded flags with false.
		if (this.isEnabled() && !flag) {
			enabledStates.clear();

			for (int i = 0; i < this.getComponentCount(); i++) {
				Component comp = this.getComponent(i);

				// For a scroll pane the viewed component is disabled instead of the scroll pane
				// itself; labels and empty viewports keep their state.
				if (comp instanceof JScrollPane) {
					comp = ((JScrollPane) comp).getViewport().getView();
				}

				if ((comp != null) && !(comp instanceof JLabel)) {
					enabledStates.put(comp, comp.isEnabled());
					comp.setEnabled(false);
				}
			}
		} else if (!this.isEnabled() && flag) {
			for (int i = 0; i < this.getComponentCount(); i++) {
				Component comp = this.getComponent(i);

				if (comp instanceof JScrollPane) {
					comp = ((JScrollPane) comp).getViewport().getView();
				}

				// Only components recorded at disabling are restored, each to its own earlier
				// flag, so a child that was already disabled stays disabled.
				if ((comp != null) && enabledStates.containsKey(comp)) {
					comp.setEnabled(((Boolean) enabledStates.get(comp)).booleanValue());
				}
			}
			enabledStates.clear();
		}

		// Called last, because both branches above test the state the pane had before this call.
		super.setEnabled(flag);
	}

	public void setDividerEnabled(final boolean flag) {
		// A repeated call with the same flag does nothing, so the saved listener list is not
		// replaced by an empty one.
		if (dividerEnabled != flag) {
			dividerEnabled = flag;
			// The cast fails for a UI that is not a basic split-pane UI; the flag above is still
			// updated.
			try {
				BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI()).getDivider();
				divider.setEnabled(flag);

				if (!flag) {
					// Each mouse listener is removed and kept, so the divider gets no mouse button
					// events until it is enabled again.
					dividerMouseListeners = new ArrayList<MouseListener>();

					for (MouseListener ml : divider.getMouseListeners()) {
						dividerMouseListeners.add(ml);
						divider.removeMouseListener(ml);
					}
				} else {
					for (int i = 0; i < dividerMouseListeners.size(); i++) {
						divider.addMouseListener(dividerMouseListeners.get(i));
					}
				}
			} catch (Exception e) {
				// UI without a basic divider: leave the divider as it is
			}
		}
	}

	public boolean isDividerEnabled() {
		return dividerEnabled;
	}

	@Override
	public void setLeftComponent(Component comp) {
		// A field-level widget is unwrapped to the Swing component it reports, and the pane is
		// validated so the new side is laid out at once.
		if (comp instanceof IFieldLevelWidget) {
			comp = ((IFieldLevelWidget) comp).getJComponent();
		}
		super.setLeftComponent(comp);
		this.validate();
	}

	@Override
	public void setRightComponent(Component comp) {
		if (comp instanceof IFieldLevelWidget) {
			comp = ((IFieldLevelWidget) comp).getJComponent();
		}
		super.setRightComponent(comp);
		this.validate();
	}

	// für die Default-Ausrichtung des Dividers bei Resize
	// (i.e. setResizeWeight(0.5/1.0))
	public void setResizeWeightPercent(final int resizeWeight) {
		// Rejects values outside 0..100 before changing anything; 50 becomes a resize weight of
		// 0.5, and 100 gives all extra space to the left or top side.
		if ((resizeWeight < 0) || (resizeWeight > 100)) {
			throw new IllegalArgumentException("RESIZE-WEIGHT has to be 0 <= RESIZE-WEIGHT <= 100");
		}
		this.resizeWeightPercent = resizeWeight;
		this.setResizeWeight(resizeWeight / 100.0);
	}

	public int getResizeWeightPercent() {
		return resizeWeightPercent;
	}

	// garantierte minimale Breite des linken Fensterteils
	public void setMinSizeLeft(final int newMinSize) {
		// Re-applies the current location so the new bound takes effect without waiting for a
		// resize.
		this.minSizeLeft = newMinSize;
		this.setDividerLocation(this.getDividerLocation());
	}

	public int getMinSizeLeft() {
		return minSizeLeft;
	}

	// garantierte minimale Breite des rechten Fensterteils
	public void setMinSizeRight(final int newMinSize) {
		this.minSizeRight = newMinSize;
		this.setDividerLocation(this.getDividerLocation());
	}

	public int getMinSizeRight() {
		return minSizeRight;
	}

	@Override
	public void setDividerLocation(int proportionalLocation) {
		// Without a parent the location goes to the superclass unchanged: no clamping, and nothing
		// is stored.
		if ((this.getParent() != null)) {
			// While a side is collapsed the request is only remembered, so resizes and
			// minimum-size changes cannot move the hidden divider; expanding applies the stored
			// value.
			if (this.getCollapsedIndex() != 0) {
				this.savedDividerPosition = proportionalLocation;
				return;
			}

			if (minSizeRight > 0) {
				// Worked case: a horizontal pane 500 wide with minSizeRight 100 and divider size
				// 10 allows at most 390, so a request of 450 becomes 390.
				int curAvailwidth = (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? getWidth() : getHeight();
				int maxAllowedProportionalLocation = curAvailwidth - minSizeRight - this.getDividerSize();
				if (proportionalLocation >= maxAllowedProportionalLocation) {
					proportionalLocation = maxAllowedProportionalLocation;
				}
			}

			// The left bound is checked last and wins a conflict: with minSizeLeft 400 in the case
			// above, the divider ends at 400.
			if ((minSizeLeft > 0) && (proportionalLocation <= minSizeLeft)) {
				proportionalLocation = minSizeLeft;
			}
		}

		super.setDividerLocation(proportionalLocation);
	}

	public void setCollapsedIndex(final int collapsedIdx) {
		// Accepts 0 for expanded, 1 for the left side hidden and 2 for the right side hidden; an
		// unchanged value does nothing.
		if ((collapsedIdx < 0) || (collapsedIdx > 2)) {
			throw new IllegalArgumentException("Value must be >= 0 and <= 2");
		}

		if (this.collapsedIdx != collapsedIdx) {
			this.applyNewCollapsedIndex(collapsedIdx);
		}
	}

	public int getCollapsedIndex() {
		return this.collapsedIdx;
	}

	private void applyNewCollapsedIndex(final int newIdx) {
		// With either side missing, only the index is updated at the end, and no divider state is
		// saved or restored.
		if ((leftComponent != null) && (rightComponent != null)) {
			// Saved only when leaving the expanded state, so switching straight from one collapsed
			// side to the other keeps the values from before the first collapse.
			if (this.collapsedIdx == 0) { // until now not collapsed at all
				this.savedDividerSize = this.getDividerSize();
				this.savedDividerPosition = this.getDividerLocation();
				this.setDividerSize(0);
			}

			// The side hidden so far is shown first, so a switch from 1 to 2 never leaves both
			// sides hidden.
			if (this.collapsedIdx == 1) {
				leftComponent.setVisible(true);
			} else if (this.collapsedIdx == 2) {
				rightComponent.setVisible(true);
			}

			if (newIdx == 1) {
				leftComponent.setVisible(false);
				this.validate();
			} else if (newIdx == 2) {
				rightComponent.setVisible(false);
				this.validate();
			} else {
				this.setDividerSize(this.savedDividerSize);
				// The index is cleared first so setDividerLocation moves the divider to the saved
				// position instead of only storing it again.
				this.collapsedIdx = newIdx;
				this.setDividerLocation(this.savedDividerPosition);
				this.validate();
			}
		}

		this.collapsedIdx = newIdx;
	}
}
