package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IValueChangedListener;
import de.evmevel.skin.components.event.ValueChangedEvent;
import de.evmevel.skin.components.extra.ItemRenderer;
import de.evmevel.skin.components.extra.ListItemModel;
import de.evmevel.skin.components.extra.ListItems;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A Jlist of which each item consists of a pair of a
 * screenvalue and a inputvalue.
 * <p>
 * Items are separated by delimiter.
 */
public class PSelectionList extends JList implements IFieldLevelWidget, IDestructor, IIconProvider {

	/**
	 * The list shows itself inside this scroll pane, which is handed to the delegate as the
	 * component that gets placed on screen.
	 */
	private JScrollPane scrollPane = new JScrollPane(this);

	// delegate for all watteles widget tasks
	private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this,
	    this.listenerList, scrollPane, 2);

	private DefaultListModel model = new DefaultListModel();
	private ListCellRenderer cellRenderer = new ItemRenderer(this);

	private boolean refreshingList = false;
	private boolean settingInputValue = false;
	private String lastInputValue = null;

	// enables the list's DnD, if getSelectedIndex was != -1 on MousePress()
	private DnDAwareMouseObserver dndAwareMouseObserver = new DnDAwareMouseObserver();

	private ListItems items = new ListItems(); // icons keyed by trimmed name

	/** Saves index of list item selected at MousePressed in DnDAwareMouseObserver */
	private int dndSelectionOverride = -1;

	// *******************************************************************************************
	/** Returns the initial X-position of the widget. */
	@Override
	public int getLeft() {
		return wd.getLeft();
	}

	/** Sets the initial X-position of the widget. */
	@Override
	public void setLeft(int left) {
		wd.setLeft(left);
	}

	/** Return the initial Y-position of the widget. */
	@Override
	public int getTop() {
		return wd.getTop();
	}

	/** Sets the initial Y-position of the widget. */
	@Override
	public void setTop(int top) {
		wd.setTop(top);
	}

	/** Returns the width of the widget. */
	@Override
	public int getWidthPixels() {
		return wd.getWidthPixels();
	}

	/** Sets the width of the widget. */
	@Override
	public void setWidthPixels(int widthPixels) {
		wd.setWidthPixels(widthPixels);
	}

	/** Returns the Height of this widget. */
	@Override
	public int getHeightPixels() {
		return wd.getHeightPixels();
	}

	/** Sets the Height of this widget. */
	@Override
	public void setHeightPixels(int heightPixels) {
		wd.setHeightPixels(heightPixels);
	}

	/** Returns if the widget is visible or not. */
	@Override
	public boolean isWidgetVisible() {
		return wd.isWidgetVisible();
	}

	/** Sets the visibility of the widget */
	@Override
	public void setWidgetVisible(boolean widgetVisible) {
		wd.setWidgetVisible(widgetVisible);
	}

	/** Returns the delimiter used to seperate the list items. */
	@Override
	public String getDelimiter() {
		return wd.getDelimiter();
	}

	/** Sets the delimiter to seperate the list items. */
	@Override
	public void setDelimiter(String delimiter) {
		wd.setDelimiter(delimiter);
	}

	/** returns the label if any */
	@Override
	public String getLabelText() {
		return wd.getLabelText();
	}

	/** Sets the label of the widget. The label can be null. */
	@Override
	public void setLabelText(String labelText) {
		wd.setLabelText(labelText);
	}

	/** get the labels font */
	@Override
	public Font getLabelFont() {
		return wd.getLabelFont();
	}

	/** Set the labels font */
	@Override
	public void setLabelFont(Font font) {
		wd.setLabelFont(font);
	}

	/** Get the labels foreground color */
	@Override
	public Color getLabelForeground() {
		return wd.getLabelForeground();
	}

	/** Set the labels foreground color */
	@Override
	public void setLabelForeground(Color fg) {
		wd.setLabelForeground(fg);
	}

	/** Get the labels background color */
	@Override
	public Color getLabelBackground() {
		return wd.getLabelBackground();
	}

	/** Set the labels background color */
	@Override
	public void setLabelBackground(Color bg) {
		wd.setLabelBackground(bg);
	}

	/** Adds the given child */
	@Override
	public void addChild(Object child) {
		wd.addChild(child);

	}

	/** Removes the given child */
	@Override
	public void removeChild(Object child) {
		wd.removeChild(child);
	}

	/** Returns the JComponent of the widget. */
	@Override
	public JComponent getJComponent() {
		return wd.getJComponent();
	}

	/** Returns the Label of the widget if any otherwise null. */
	@Override
	public JLabel getJLabel() {
		return wd.getJLabel();
	}

	/** brings this widget to top */
	@Override
	public void toTop() {
		wd.toTop();
	}

	/** Forces the JLabel and WidgetComponent text to be recalculated. */
	@Override
	public void updateWidget() {
		wd.updateWidget();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDragActions() {
		return wd.getDragActions();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDragActions(int dragActions) {
		wd.setDragActions(dragActions);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDropActions() {
		return wd.getDropActions();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDropActions(int dropActions) {
		wd.setDropActions(dropActions);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDragSource() {
		return wd.isDragSource();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDragSource(boolean dragSource) {
		wd.setDragSource(dragSource);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDropTarget() {
		return wd.isDropTarget();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDropTarget(boolean DropTarget) {
		wd.setDropTarget(DropTarget);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDropFlavors() {
		return wd.getDropFlavors();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDropFlavors(int dropDataFlavors) {
		wd.setDropFlavors(dropDataFlavors);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putDragData(int dataType, String data) {
		wd.putDragData(dataType, data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addDnDListener(IDnDListener dnDListener) {
		wd.addDnDListener(dnDListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeDnDListener(IDnDListener dnDListener) {
		wd.removeDnDListener(dnDListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startDrag() {
		wd.startDrag();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAnchors(int anchors) {
		wd.setAnchors(anchors);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getAnchors() {
		return wd.getAnchors();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AnchorLayout.AnchorConstraints getAnchorConstraints() {
		return wd.getAnchorConstraints();
	}

	/**
	 * Returns the JPopupMenu of this widget.
	 */
	@Override
	public JPopupMenu getPopupMenu() {
		return wd.getPopupMenu();
	}

	/**
	 * Returns the PopupListener of the widget.
	 */
	@Override
	public PopupListener getPopupListener() {
		return wd.getPopupListener();
	}

	/**
	 * Returns the TabPosition of the widget.
	 */
	@Override
	public int getTabPosition() {
		return wd.getTabPosition();
	}

	/**
	 * Sets the TabPosition of the widget.
	 */
	@Override
	public void setTabPosition(int tabPosition) {
		wd.setTabPosition(tabPosition);
	}

	// ****************************************************************************************
	/** Creates a new PSelectionList */
	public PSelectionList() {
		super();
		this.setModel(model);
		this.setCellRenderer(this.cellRenderer);

		this.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Selection events caused by setInputValue's clear and select steps do not fire a
				// value change.
				if (!settingInputValue) {
					fireValueChanged();
				}
			}
		});

		addMouseListener(dndAwareMouseObserver);
		addMouseMotionListener(dndAwareMouseObserver);
	}

	/** Deletes reference to itself within the wattele hierarchy */
	@Override
	public void destructor() {
		Helper.removeChild(this);
	}

	// =========================================================================================
	/**
	 * Modified SelectionModel. Answers setSelectionInterval(int,int) conditionally with regard to DnD.
	 */
	@Override
	protected ListSelectionModel createSelectionModel() {
		return new DnDAwareSelectionModel();
	}

	// =========================================================================================
	/**
	 * Wraps the listener for the scrollpane. Listens to the scrollpane's move events and forwards
	 * them to the original listener.
	 */
	@Override
	public void addComponentListener(final ComponentListener componentListener) {
		super.addComponentListener(componentListener);
		// scrollPane is still null when the superclass constructor registers listeners, because
		// field initialisers run later.
		if (this.scrollPane != null) {
			this.scrollPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					// The event is re-sourced to the list so listeners see this widget, not the
					// scroll pane that actually moved.
					e.setSource(PSelectionList.this);
					componentListener.componentMoved(e);
				}
			});
		}
	}

	// =========================================================================================
	/**
	 * Adds a ValueChangedListener.
	 * 
	 * @param l
	 *          The ValueChangeListener to add.
	 */
	public void addValueChangedListener(IValueChangedListener l) {
		this.listenerList.add(IValueChangedListener.class, l);
	}

	/**
	 * Removes a ValueChangedListener.
	 * 
	 * @param l
	 *          The ValueChangeListener to remove.
	 */
	public void removeValueChangedListener(IValueChangedListener l) {
		this.listenerList.remove(IValueChangedListener.class, l);
	}

	/**
	 * Fires a ValueChangedEvent to each valueChangedListener.
	 */
	protected void fireValueChanged() {
		String inputValue = this.getInputValue();
		// Listeners are only told when the joined input value really differs from the last one
		// seen; null counts as equal only to null.
		if (this.lastInputValue != null && this.lastInputValue.equals(inputValue)
		    || this.lastInputValue == null && inputValue == null) {
			// value hasn't changed
			return;
		}
		this.lastInputValue = inputValue;
		Object[] listeners = this.listenerList.getListenerList();
		ValueChangedEvent vce = null;
		// The EventListenerList array alternates class and listener, so pairs are walked by steps
		// of two. One event object is created lazily and shared by all matching listeners.
		for (int i = 0; i <= listeners.length - 2; i += 2) {
			if (listeners[i] == IValueChangedListener.class) {
				if (vce == null) {
					vce = new ValueChangedEvent(this);
				}
				((IValueChangedListener) listeners[i + 1]).valueChanged(vce);
			}
		}
	}

	// =========================================================================================
	/** Returns all list items joined by the delimiter. */
	public String getListItems() {

		return ListItems.join(this.model, this.wd.getDelimiter(), false);
	}

	// =========================================================================================
	/** Sets the listitems of the selectionlist */
	public void setListItems(String listItems) {

		// Existing items are dropped before the string is parsed, so a failing split leaves the
		// list empty.
		this.model.removeAllElements();
		ListItems.addItems(listItems, this.wd.getDelimiter(), this.model::addElement);

		this.revalidate();
	}

	// =========================================================================================
	/** Returns all screen value / input value pairs joined by the delimiter. */
	public String getListItemPairs() {
		return ListItems.join(this.model, this.wd.getDelimiter(), true);
	}

	// =========================================================================================
	/** Sets the listitempairs of the selectionlist */
	public void setListItemPairs(String listItemPairs) {

		String delimiter = this.wd.getDelimiter();

		// Save select input values
		String selectedItems = getInputValue();

		// Marks the list as being rebuilt while the old selection is carried over to the new
		// items.
		refreshingList = true;

		// The incoming string alternates screen value and input value, e.g. "Yes,Y,No,N" with
		// delimiter "," gives two items. An odd count is rejected before the rest of the list is
		// built, which leaves the model partly filled.
		this.model.removeAllElements(); // Remove all elements of the model.
		try {
			ListItems.addPairs(listItemPairs, delimiter, this.model::addElement);
		} catch (IllegalArgumentException e) {
			// The flag is reset before throwing so a rejected string does not leave the list
			// marked as refreshing.
			refreshingList = false;
			throw e;
		}

		// Restore select input values
		setInputValue(selectedItems);

		refreshingList = false;

		revalidate();
	}

	/**
	 * Returns true if more than one Item may be selected at a time.
	 */
	public boolean isMultiple() {
		// Any mode other than single selection counts as multiple, including single-interval
		// selection.
		return (this.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Controls whether more than one Item may be selected at one time.
	 */
	public void setMultiple(boolean multiple) {
		this.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
		    : ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Gets the input value or values delimited by the defined delimiter.
	 */
	public String getInputValue() {
		String delimiter = this.wd.getDelimiter();
		StringBuilder tmpString = new StringBuilder();
		Object[] selectedItems = getSelectedValues();
		int limit = selectedItems.length - 1;
		if (limit >= 0) {
			for (int i = 0; i < limit; ++i)
				tmpString.append(((ListItemModel) selectedItems[i]).getInputValue()).append(delimiter);
			if (limit > -1)
				tmpString.append(((ListItemModel) selectedItems[limit]).getInputValue());
			return tmpString.toString();
		} else
			return null;
	}

	/**
	 * Sets the value of the input field
	 * 
	 * @param inputValue
	 *          delimited input values.
	 */
	public void setInputValue(String inputValue) {
		String delimiter = this.wd.getDelimiter();

		// Recording the value before the selection changes is what makes the later selection
		// events compare equal and so fire no ValueChangedEvent for a programmatic set.
		this.lastInputValue = inputValue;
		if (inputValue == null) {
			setSelectedIndex(-1);
			return;
		}
		// The delimiter is escaped with a backslash so that a single character such as "|" or "."
		// is matched literally by split instead of acting as a regex operator. This only holds for
		// a one-character delimiter.
		String[] inputParts = inputValue.split("\\" + delimiter);

		// translate inputvalues into Selectionindexes
		int[] selectionIndexes = new int[inputParts.length];
		for (int i = 0; i < selectionIndexes.length; ++i) {
			String inputValueToSelect = inputParts[i];
			// If several items share the same input value, the last matching index wins. A part
			// that matches no item leaves its slot at -1, which selects nothing.
			selectionIndexes[i] = ListItems.indexOf(this.model, inputValueToSelect);
		}
		// Suppresses the selection listener while the old selection is cleared and the new one is
		// selected index by index, so no event fires for the intermediate states.
		settingInputValue = true;

		// clears previous selection before selecting those calculated above
		getSelectionModel().clearSelection();

		setSelectedIndices(selectionIndexes);
		settingInputValue = false;
	}

	// =========================================================================================
	/** returns the specified icon for the given key */
	@Override
	public Icon getIcon(String key) {
		return items.getIcon(key);
	}

	/** Sets an icon using the specified key */
	@Override
	public void setIcon(String key, Icon icon) {
		items.setIcon(key, icon);
	}

	// =========================================================================================
	/**
	 * Modified SelectionModel. Answers setSelectionInterval(int,int) conditionally with regard to DnD.
	 */
	private class DnDAwareSelectionModel extends DefaultListSelectionModel {
		@Override
		public void setSelectionInterval(int index0, int index1) {
			// In single selection mode, while a left-button press is in progress on a selected
			// item, selection changes to any other index are ignored so that dragging the selected
			// item does not move the selection. Multi-selection is passed through unchanged.
			if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
				if (PSelectionList.this.dndSelectionOverride <= -1
				    || index0 == PSelectionList.this.dndSelectionOverride) {
					super.setSelectionInterval(index0, index1);
				}
			} else
				super.setSelectionInterval(index0, index1);
		}
	}

	// =========================================================================================
	/**
	 * Enables DnD of list items if getSelectedIndex was != -1 on MousePress()
	 */
	private class DnDAwareMouseObserver implements MouseListener, MouseMotionListener {
		@Override
		public void mouseClicked(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				// enables DnD
				PSelectionList.this.dndSelectionOverride = PSelectionList.this.getSelectedIndex();
			} else {
				PSelectionList.this.dndSelectionOverride = -1;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// disables DnD
			PSelectionList.this.dndSelectionOverride = -1;
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseExited(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// A move with no button held ends any override that a missed release left behind.
			if (e.getButton() <= 0) {
				PSelectionList.this.dndSelectionOverride = -1;
			}
		}
	}

}
