package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.xtable.ITableCellWidget;
import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;
import de.evmevel.skin.components.helper.XLogicalFormatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * A check box whose checked state is exchanged as a logical string through XLogicalFormatter. It
 * can also serve as a table cell editor inside a PBrowse.
 */
public class PToggleBox extends JCheckBox implements IFieldLevelWidget, ITableCellWidget {

	/*** delegate for all watteles widget tasks */
	protected IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, this.listenerList);

	private String format = "yes/no";
	private XLogicalFormatter formatter = new XLogicalFormatter();

	/** needed for tab-navigation */
	private PBrowseColumn parentColumn;

	// **************************************************************************************************
	// Widget methods
	// **************************************************************************************************
	/** Returns the initial X-position of the widget. */
	public int getLeft() {
		return wd.getLeft();
	}

	/** Sets the initial X-position of the widget. */
	public void setLeft(int left) {
		wd.setLeft(left);
	}

	/** Return the initial Y-position of the widget. */
	public int getTop() {
		return wd.getTop();
	}

	/** Sets the initial Y-position of the widget. */
	public void setTop(int top) {
		wd.setTop(top);
	}

	/** Returns the width of the widget. */
	public int getWidthPixels() {
		return wd.getWidthPixels();
	}

	/** Sets the width of the widget. */
	public void setWidthPixels(int widthPixels) {
		wd.setWidthPixels(widthPixels);
	}

	/** Returns the Height of this widget. */
	public int getHeightPixels() {
		return wd.getHeightPixels();
	}

	/** Sets the Height of this widget. */
	public void setHeightPixels(int heightPixels) {
		wd.setHeightPixels(heightPixels);
	}

	/** Returns if the widget is visible or not. */
	public boolean isWidgetVisible() {
		return wd.isWidgetVisible();
	}

	/** Sets the visibility of the widget */
	public void setWidgetVisible(boolean widgetVisible) {
		wd.setWidgetVisible(widgetVisible);
	}

	/** Returns the delimiter used to seperate the list items. */
	public String getDelimiter() {
		return wd.getDelimiter();
	}

	/** Sets the delimiter to seperate the list items. */
	public void setDelimiter(String delimiter) {
		wd.setDelimiter(delimiter);
	}

	/** returns the label if any */
	public String getLabelText() {
		return wd.getLabelText();
	}

	/** Sets the label of the widget. The label can be null. */
	public void setLabelText(String labelText) {
		wd.setLabelText(labelText);
	}

	/** get the labels font */
	public Font getLabelFont() {
		return wd.getLabelFont();
	}

	/** Set the labels font */
	public void setLabelFont(Font font) {
		wd.setLabelFont(font);
	}

	/** Get the labels foreground color */
	public Color getLabelForeground() {
		return wd.getLabelForeground();
	}

	/** Set the labels foreground color */
	public void setLabelForeground(Color fg) {
		wd.setLabelForeground(fg);
	}

	/** Get the labels background color */
	public Color getLabelBackground() {
		return wd.getLabelBackground();
	}

	/** Set the labels background color */
	public void setLabelBackground(Color bg) {
		wd.setLabelBackground(bg);
	}

	/** Adds the given child */
	public void addChild(Object child) {
		wd.addChild(child);

	}

	/** Removes the given child */
	public void removeChild(Object child) {
		wd.removeChild(child);
	}

	/** Returns the JComponent of the widget. */
	public JComponent getJComponent() {
		return wd.getJComponent();
	}

	/** Returns the Label of the widget if any otherwise null. */
	public JLabel getJLabel() {
		return wd.getJLabel();
	}

	/** brings this widget to top */
	public void toTop() {
		wd.toTop();
	}

	/** Forces the JLabel and WidgetComponent text to be recalculated. */
	public void updateWidget() {
		wd.updateWidget();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getDragActions() {
		return wd.getDragActions();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDragActions(int dragActions) {
		wd.setDragActions(dragActions);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getDropActions() {
		return wd.getDropActions();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDropActions(int dropActions) {
		wd.setDropActions(dropActions);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDragSource() {
		return wd.isDragSource();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDragSource(boolean dragSource) {
		wd.setDragSource(dragSource);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDropTarget() {
		return wd.isDropTarget();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDropTarget(boolean DropTarget) {
		wd.setDropTarget(DropTarget);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getDropFlavors() {
		return wd.getDropFlavors();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDropFlavors(int dropDataFlavors) {
		wd.setDropFlavors(dropDataFlavors);
	}

	/**
	 * {@inheritDoc}
	 */
	public void putDragData(int dataType, String data) {
		wd.putDragData(dataType, data);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addDnDListener(IDnDListener dnDListener) {
		wd.addDnDListener(dnDListener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeDnDListener(IDnDListener dnDListener) {
		wd.removeDnDListener(dnDListener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void startDrag() {
		wd.startDrag();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAnchors(int anchors) {
		wd.setAnchors(anchors);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getAnchors() {
		return wd.getAnchors();
	}

	/**
	 * {@inheritDoc}
	 */
	public AnchorLayout.AnchorConstraints getAnchorConstraints() {
		return wd.getAnchorConstraints();
	}

	/**
	 * Returns the JPopupMenu of this widget.
	 */
	public JPopupMenu getPopupMenu() {
		return wd.getPopupMenu();
	}

	/**
	 * Returns the PopupListener of the widget.
	 */
	public PopupListener getPopupListener() {
		return wd.getPopupListener();
	}

	/**
	 * Returns the TabPosition of the widget.
	 */
	public int getTabPosition() {
		return wd.getTabPosition();
	}

	/**
	 * Sets the TabPosition of the widget.
	 */
	public void setTabPosition(int tabPosition) {
		wd.setTabPosition(tabPosition);
	}

	// **************************************************************************************************
	/** Constructor for use inside a browse column; TAB moves focus to the next or previous cell. */
	public PToggleBox(PBrowseColumn parentColumn) {

		this();

		this.parentColumn = parentColumn;
		this.addKeyListener(parentColumn.editorTabListener);
	}

	// *************************************************************
	/**
	 * Constructor. Creates a PToggleBox.
	 */
	public PToggleBox() {
		super();
		// Non-opaque so the parent background, such as a table cell, shows through.
		this.setOpaque(false);
	}

	// *************************************************************************
	/** Paints the box and, if the parent browse has focus highlighting enabled, a gray border. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The gray frame is drawn only for boxes that are created inside a browse column and only
		// after the normal painting, so it lies on top of the box.
		if (this.parentColumn != null) {
			PBrowse table = (PBrowse) this.parentColumn.getTable();
			if (table != null) {
				if (table.isFocusHighlightEnabled()) {
					g.setColor(Color.LIGHT_GRAY);
					// The rectangle is shrunk by one pixel so the right and bottom edges stay
					// inside the component.
					g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
				}
			}
		}
	}

	// *************************************************************
	/**
	 * Returns a String representation of the selected state of the toggle box, as produced by the
	 * logical formatter.
	 */
	public String getInputValue() {
		return formatter.valueToString(this.isSelected());
	}

	// *************************************************************
	/** Sets the selected state of this toggle box to given inputvalue; unparsable values deselect it. */
	public void setInputValue(String inputValue) {
		boolean selected = false;
		try {
			// Any failure in parsing, a null result or a non-Boolean result leaves the box
			// unchecked instead of throwing.
			selected = ((Boolean) formatter.stringToValue(inputValue)).booleanValue();
		} catch (Exception e) {
		}
		this.setSelected(selected);
	}

	/** Returns the type of the content "logical". Cannot be changed. */
	public String getDataType() {
		return "logical";
	};

	/** The data type cannot be changed. */
	public void setDataType(String dataType) {
	}

	/**
	 * returns the currently defined format
	 */
	public String getFormat() {
		return this.format;
	}

	/**
	 * Sets the format string.
	 * 
	 * @param format
	 *          the format to store
	 */
	public void setFormat(String format) {
		// The stored format is not passed to the formatter in this class; only getFormat reads it
		// back.
		this.format = format;
	}

}
