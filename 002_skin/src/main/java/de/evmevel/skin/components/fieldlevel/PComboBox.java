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
import de.evmevel.skin.components.extra.xtable.ITableCellWidget;
import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * A combo box of which each item consists of a pair of a screen value and an input value, like
 * PSelectionList (whose list-item logic it shares), with an icon per item. It can also serve as
 * the cell editor of a browse column.
 */
public class PComboBox extends JComboBox implements IFieldLevelWidget, ITableCellWidget, IIconProvider, IDestructor {

	// delegate for all widget tasks
	private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, this.listenerList);

	/**
	 * Set as the combo box's model in the constructor; the item changes below go through it
	 * directly.
	 */
	private DefaultComboBoxModel model = new DefaultComboBoxModel();
	private ListItems items = new ListItems();

	/**
	 * True while the items are replaced, so the selection changes this causes fire no value
	 * change.
	 */
	private boolean refreshingList = false;
	/**
	 * The input value last reported or set; fireValueChanged reports only a change from it.
	 */
	private String lastInputValue = null;
	private boolean ignorePageUpDown = false;
	/**
	 * Character until setDataType is called.
	 */
	private String dataType = DataType.CHARACTER;
	private String format;

	// *******************************************************************************************
	public int getLeft() { return wd.getLeft(); }
	public void setLeft(int left) { wd.setLeft(left); }
	public int getTop() { return wd.getTop(); }
	public void setTop(int top) { wd.setTop(top); }
	public int getWidthPixels() { return wd.getWidthPixels(); }
	public void setWidthPixels(int widthPixels) { wd.setWidthPixels(widthPixels); }
	public int getHeightPixels() { return wd.getHeightPixels(); }
	public void setHeightPixels(int heightPixels) { wd.setHeightPixels(heightPixels); }
	public boolean isWidgetVisible() { return wd.isWidgetVisible(); }
	public void setWidgetVisible(boolean widgetVisible) { wd.setWidgetVisible(widgetVisible); }
	public String getDelimiter() { return wd.getDelimiter(); }
	public void setDelimiter(String delimiter) { wd.setDelimiter(delimiter); }
	public String getLabelText() { return wd.getLabelText(); }
	public void setLabelText(String labelText) { wd.setLabelText(labelText); }
	public Font getLabelFont() { return wd.getLabelFont(); }
	public void setLabelFont(Font font) { wd.setLabelFont(font); }
	public Color getLabelForeground() { return wd.getLabelForeground(); }
	public void setLabelForeground(Color fg) { wd.setLabelForeground(fg); }
	public Color getLabelBackground() { return wd.getLabelBackground(); }
	public void setLabelBackground(Color bg) { wd.setLabelBackground(bg); }
	public void addChild(Object child) { wd.addChild(child); }
	public void removeChild(Object child) { wd.removeChild(child); }
	public JComponent getJComponent() { return wd.getJComponent(); }
	public JLabel getJLabel() { return wd.getJLabel(); }
	public void toTop() { wd.toTop(); }
	public void updateWidget() { wd.updateWidget(); }
	public int getDragActions() { return wd.getDragActions(); }
	public void setDragActions(int dragActions) { wd.setDragActions(dragActions); }
	public int getDropActions() { return wd.getDropActions(); }
	public void setDropActions(int dropActions) { wd.setDropActions(dropActions); }
	public boolean isDragSource() { return wd.isDragSource(); }
	public void setDragSource(boolean dragSource) { wd.setDragSource(dragSource); }
	public boolean isDropTarget() { return wd.isDropTarget(); }
	public void setDropTarget(boolean dropTarget) { wd.setDropTarget(dropTarget); }
	public int getDropFlavors() { return wd.getDropFlavors(); }
	public void setDropFlavors(int dropFlavors) { wd.setDropFlavors(dropFlavors); }
	public void putDragData(int dataType, String data) { wd.putDragData(dataType, data); }
	public void addDnDListener(IDnDListener l) { wd.addDnDListener(l); }
	public void removeDnDListener(IDnDListener l) { wd.removeDnDListener(l); }
	public void startDrag() { wd.startDrag(); }
	public void setAnchors(int anchors) { wd.setAnchors(anchors); }
	public int getAnchors() { return wd.getAnchors(); }
	public AnchorLayout.AnchorConstraints getAnchorConstraints() { return wd.getAnchorConstraints(); }
	public JPopupMenu getPopupMenu() { return wd.getPopupMenu(); }
	public PopupListener getPopupListener() { return wd.getPopupListener(); }
	public int getTabPosition() { return wd.getTabPosition(); }
	public void setTabPosition(int tabPosition) { wd.setTabPosition(tabPosition); }

	// *******************************************************************************************
	/** Creates a new PComboBox */
	public PComboBox() {
		super();
		// The model is set before the item listener is added, so this causes no value change.
		this.setModel(model);
		// The Windows look draws no focus rectangle around a custom renderer, so it is drawn here.
		this.setRenderer(new ItemRenderer(this, "Windows".equals(UIManager.getLookAndFeel().getID())));
		this.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Selections made while the items are being replaced fire no value change.
				if (e.getStateChange() == ItemEvent.SELECTED && !refreshingList) {
					fireValueChanged();
				}
			}
		});
	}

	/** Creates the cell editor of a browse column; TAB moves to the next cell. */
	public PComboBox(PBrowseColumn parentColumn) {
		this();
		// The column's editorTabListener must already exist when this constructor runs.
		this.addKeyListener(parentColumn.editorTabListener);
	}

	/** Deletes reference to itself within the widget hierarchy */
	public void destructor() {
		Helper.removeChild(this);
	}

	// =========================================================================================
	public void addValueChangedListener(IValueChangedListener l) {
		// Value listeners sit in the same EventListenerList that was handed to the delegate.
		this.listenerList.add(IValueChangedListener.class, l);
	}

	public void removeValueChangedListener(IValueChangedListener l) {
		this.listenerList.remove(IValueChangedListener.class, l);
	}

	/** Fires a ValueChangedEvent to each listener when the input value differs from the last one. */
	protected void fireValueChanged() {
		String inputValue = this.getInputValue();
		// The comparison is null-safe. A change from null to null, or between equal values, is not
		// reported.
		if (this.lastInputValue != null && this.lastInputValue.equals(inputValue)
		    || this.lastInputValue == null && inputValue == null) {
			return;
		}
		this.lastInputValue = inputValue;
		Object[] listeners = this.listenerList.getListenerList();
		ValueChangedEvent vce = null;
		// The list holds class/listener pairs, hence the step of 2. Running front to back notifies
		// listeners in the order they were added. One event is made, and only if such a listener
		// exists.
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

	/** Sets the list items; each text is screen and input value. The first item gets selected. */
	public void setListItems(String listItems) {
		refreshingList = true;
		// Emptying the model clears its selection. DefaultComboBoxModel then selects the first
		// item added.
		this.model.removeAllElements();
		try {
			// The finally clears the flag even when adding fails; otherwise every later selection
			// would stay silent.
			ListItems.addItems(listItems, this.wd.getDelimiter(), this.model::addElement);
		} finally {
			refreshingList = false;
		}
		// One value change for the whole refill, fired only if the first item's input value
		// differs from the last one reported.
		fireValueChanged();
	}

	/** Returns all screen value / input value pairs joined by the delimiter. */
	public String getListItemPairs() {
		return ListItems.join(this.model, this.wd.getDelimiter(), true);
	}

	/** Sets the screen value / input value pairs; the selected input value is kept if it is still there. */
	public void setListItemPairs(String listItemPairs) {
		// Read before the model is emptied, since emptying loses the selection.
		String selected = getInputValue();
		refreshingList = true;
		this.model.removeAllElements();
		try {
			// An odd count throws after the items before it were added. The flag is still cleared,
			// but setInputValue is skipped.
			ListItems.addPairs(listItemPairs, this.wd.getDelimiter(), this.model::addElement);
		} finally {
			refreshingList = false;
		}
		// Reselects the old input value, or nothing when it is gone or nothing was selected. This
		// replaces the first item DefaultComboBoxModel picked and fires no value change.
		setInputValue(selected);
	}

	/** The item with the given input value, or null. */
	public ListItemModel getItemModel(String inputValue) {
		int index = ListItems.indexOf(this.model, inputValue);
		// If several items share the input value, the last one is returned.
		return index < 0 ? null : (ListItemModel) this.model.getElementAt(index);
	}

	/** The input value of the selected item, or null when none is selected. */
	public String getInputValue() {
		// Null right after the model is emptied, and after setInputValue found no matching item.
		ListItemModel item = (ListItemModel) getSelectedItem();
		return item == null ? null : item.getInputValue();
	}

	/** Selects the item with the given input value (none if no item has it); fires no value change. */
	public void setInputValue(String inputValue) {
		// Set first so that the SELECTED event from the line below finds no change and
		// fireValueChanged stays silent.
		this.lastInputValue = inputValue;
		// An index of -1 clears the selection.
		setSelectedIndex(inputValue == null ? -1 : ListItems.indexOf(this.model, inputValue));
		// Then the value actually selected is stored, null if no item had it, so the next user
		// change is compared against that.
		this.lastInputValue = getInputValue();
	}

	public Icon getIcon(String key) {
		// Looked up by name; ListItems trims the key the same way on set and get.
		return items.getIcon(key);
	}

	public void setIcon(String key, Icon icon) {
		items.setIcon(key, icon);
	}

	/** True when Page Up and Page Down are not handled by the combo box. */
	public boolean getIgnorePageUpDown() {
		// Only stored here; nothing in this class acts on Page Up or Page Down.
		return ignorePageUpDown;
	}

	public void setIgnorePageUpDown(boolean ignorePageUpDown) {
		this.ignorePageUpDown = ignorePageUpDown;
	}

	/** Data type and format are kept for the browse cell editor; the items are strings. */
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
