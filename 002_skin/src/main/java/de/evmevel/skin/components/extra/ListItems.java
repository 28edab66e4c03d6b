package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.helper.Helper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.ListModel;

/**
 * The list-item logic that PSelectionList and PComboBox share: items given as a delimited string
 * (each text is screen and input value at once) or as alternating screen/input value pairs,
 * joined back the same way, found by input value, and the icons shown beside them keyed by name.
 * The delimiter is one character.
 */
public class ListItems {

	private Map<String, Icon> icons; // icons keyed by trimmed name

	/** Adds one item per delimited text, e.g. "a,b" gives the items a and b. */
	public static void addItems(String listItems, String delimiter, Consumer<ListItemModel> model) {
		// Each item uses the same text as both its screen value and its input value.
		String[] itemArray = listItems.split("\\" + delimiter);

		// The backslash makes a delimiter such as "|" or "." match literally. split drops trailing
		// empty texts, so "a,b," gives two items, while "" gives one empty item.
		for (int i = 0; i < itemArray.length; i++) {
			String value = itemArray[i];
			model.accept(new ListItemModel(itemArray[i], value));
		}
	}

	/**
	 * Adds one item per screen value / input value pair, e.g. "Yes,Y,No,N" gives two items. An odd
	 * count is rejected when the last item is reached, after the items before it were added.
	 */
	public static void addPairs(String listItemPairs, String delimiter, Consumer<ListItemModel> model) {
		// Trailing empty texts are dropped before the count is checked. So "Yes,Y,No," counts as
		// odd and fails at No, after Yes/Y was added.
		String[] pairArray = listItemPairs.split("\\" + delimiter);

		// Turn the first two elements into a list item model, then create two more list item models from
		// the last two, etc.
		for (int i = 0; i < pairArray.length; i += 2) {
			if (i + 1 == pairArray.length) {
				throw new IllegalArgumentException("Can't set list item PAIRS. I obtained "
				    + pairArray.length
				    + " value(s) but an even number of values is needed.\n"
				    + "   key value pairs: "
				    + listItemPairs + "\n" + "   delimiter:       " + delimiter + "\n");

			}

			// += 2 each time, so we can access (i+1) without worrying about
			// going out of the array bounds.
			pairArray[i + 1] = pairArray[i + 1].trim();
			// Only the input value is trimmed. "A , B" gives the screen value "A " and the input
			// value "B".
			model.accept(new ListItemModel(pairArray[i], pairArray[i + 1]));
		}
	}

	/** All items joined by the delimiter: their input values, or screen/input value pairs. */
	public static String join(ListModel model, String delimiter, boolean pairs) {
		StringBuilder tmpString = new StringBuilder();
		// With items (Yes,Y) and (No,N), pairs give "Yes,Y,No,N" and no pairs give "Y,N". An empty
		// model gives "". Every element must be a ListItemModel.
		for (int i = 0; i < model.getSize(); i++) {
			ListItemModel item = (ListItemModel) model.getElementAt(i);
			if (pairs) {
				tmpString.append(item.getScreenValue()).append(delimiter);
			}
			tmpString.append(item.getInputValue());
			// No delimiter follows the last item.
			if (i < model.getSize() - 1) {
				tmpString.append(delimiter);
			}
		}
		return tmpString.toString();
	}

	/** The index of the item with the input value; the last one if several have it, -1 if none. */
	public static int indexOf(ListModel model, String inputValue) {
		int found = -1;
		// The search does not stop at a match, which is why the last match wins.
		for (int index = 0; index < model.getSize(); index++) {
			if (((ListItemModel) model.getElementAt(index)).getInputValue().equals(inputValue)) {
				found = index;
			}
		}
		return found;
	}

	/** returns the specified icon for the given key */
	public Icon getIcon(String key) {
		// No icon was set yet; the map is created by the first setIcon.
		if (this.icons == null)
			return null;
		// Keys are trimmed the same way as in setIcon, so lookups match keys that were stored with
		// extra text.
		key = Helper.trimProgressName(key);
		return icons.get(key);
	}

	/** Sets an icon using the specified key */
	public void setIcon(String key, Icon icon) {
		if (this.icons == null)
			this.icons = new HashMap<String, Icon>();
		key = Helper.trimProgressName(key);
		this.icons.put(key, icon);
	}
}
