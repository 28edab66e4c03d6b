/*
 * Converts between input strings and typed values, adds and removes field-level widgets in Swing
 * containers, and orders table cells for sorting. valueToInput and inputToValue pick a formatter
 * by data type name through getFormatter. compareTableCells builds on inputToValue and on the
 * ranks in dataTypes.
 */
package de.evmevel.skin.components.helper;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.container.PFrame;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.extra.xtable.XTableCellValue;
import de.evmevel.skin.components.extra.xtable.XTableColumn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

//+--------------------------------------------------------------------------------------------------------------------|
//| Helper
//|--------------------------------------------------------------------------------------------------------------------|
/**
 * Die Klasse Helper hat keine eigene Oberklasse und unterstützt verschiedene
 * elementare Aufgaben.
 * 
 */
public class Helper {
	/**
	 * A type name's position in this list is its sort rank when cells of different types are
	 * compared. A name not in the list gets index -1 and sorts before all listed types.
	 */
	private static final Vector dataTypes = new Vector();
	static {
		// definiere die Sortierreihenfolge fuer die zu vergleichenden Datentypen
		dataTypes.add("logical");
		dataTypes.add("decimal");
		dataTypes.add("integer");
		dataTypes.add("date");
		dataTypes.add("datetime");
		dataTypes.add("character");
	}

	// Formatter
	// =========
	private static JFormattedTextField.AbstractFormatter getFormatter(String dataType) {
		// A new formatter of each kind is built on every call. "character" and any unknown type
		// get null, which callers treat as plain text.
		XLogicalFormatter logFmt = new XLogicalFormatter();
		XNumericFormatter numFmt = new XNumericFormatter();
		XTimeFormatter timeFmt = new XTimeFormatter();

		if ("logical".equals(dataType)) {
			return logFmt;
		}
		if ("decimal".equals(dataType) || "integer".equals(dataType)) {
			return numFmt;
		}
		if ("date".equals(dataType) || "datetime".equals(dataType)) {
			return timeFmt;
		}
		return null;
	}

	/**
	 * A null value gives null, and a ParseException or ClassCastException from the formatter also
	 * gives null. Without a formatter, toString is used.
	 */
	public static String valueToInput(Object value, String dataType) {
		if (value == null) {
			return null;
		}
		JFormattedTextField.AbstractFormatter formatter = getFormatter(dataType);
		if (formatter != null) {
			try {
				return formatter.valueToString(value);
			}
			catch (ParseException ex) {
				return null;
			}
			catch (ClassCastException ex) {
				return null;
			}
		}
		return value.toString();
	}

	/**
	 * Empty input means null for every type except "character", which returns "" unchanged. A
	 * failed parse reaches the caller as a ParseException.
	 */
	public static Object inputToValue(String input, String dataType) throws ParseException {
		if (input == null) {
			return null;
		}
		if (!"character".equals(dataType) && input.length() == 0) {
			// leere Eingabe ergibt fuer alle Typen ausser CHARACTER null
			return null;
		}
		JFormattedTextField.AbstractFormatter formatter = getFormatter(dataType);
		if (formatter != null) {
			return formatter.stringToValue(input);
		}
		return input;
	}

	public static String trimProgressName(String name) {
		return name.trim().toUpperCase();
	}

	/**
	 * Windows are never added. A delegate adds its JComponent, using its anchor constraints if the
	 * target is a PFrame or has an AnchorLayout and index 0 otherwise. Its label, if it has one,
	 * also goes to index 0, followed by updateWidget. Any other component goes to index 0.
	 */
	public static void addChildTo(Object handle, Container component) {
		if (handle instanceof Component) {
			Component child = (Component) handle;
			if (child instanceof Window) {
				return; // windows are not added as children
			}
			if (child instanceof IFieldLevelWidgetDelegate) {
				IFieldLevelWidgetDelegate dlg = (IFieldLevelWidgetDelegate) child;
				JComponent jComponent = dlg.getJComponent();
				if ((component instanceof PFrame) || (component.getLayout() instanceof AnchorLayout)) {
					component.add(jComponent, dlg.getAnchorConstraints());
				} else {
					component.add(jComponent, 0);
				}
				JLabel label = dlg.getJLabel();
				if (label != null) {
					component.add(label, 0);
					dlg.updateWidget();
				}
			} else if (child instanceof Component) {
				component.add(child, 0);
			}
			child.invalidate();
			component.validate();
			component.repaint();
		}
	}

	/**
	 * A delegate's label and its component are each removed from their own parent. Components
	 * without a parent are skipped, and any exception is swallowed.
	 */
	public static void removeChild(Object handle) {
		try {
			if (handle instanceof Component) {
				Component child = (Component) handle;
				if (child instanceof IFieldLevelWidgetDelegate) {
					IFieldLevelWidgetDelegate dlg = (IFieldLevelWidgetDelegate) child;
					JComponent jComponent = dlg.getJComponent();
					Component label = dlg.getJLabel();
					if (label != null) {
						Container component = label.getParent();
						if (component != null) {
							component.remove(label);
						}
					}
					Container component = jComponent.getParent();
					if (component != null) {
						component.remove(jComponent);
						component.invalidate();
						component.repaint();
					}
				} else {
					Container component = child.getParent();
					if (component != null) {
						component.remove(child);
						component.invalidate();
						component.repaint();
					}
				}
			}
		}
		catch (Exception ex) {
			; // bei remove von Componenten darf keine Exception gehen!
		}
	}

	/**
	 * Returns -1, 0 or 1 from the ranks in dataTypes, so "logical" sorts before "character".
	 */
	private static int compareDataTypes(String dt1, String dt2) {
		int idx1 = dataTypes.indexOf(dt1);
		int idx2 = dataTypes.indexOf(dt2);

		if (idx1 == idx2) {
			return 0;
		} else if (idx1 < idx2) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * A cell without its own data type uses the column's. Cells of different types are ordered by
	 * type rank alone. Otherwise equal input strings compare as 0, and a null input sorts first.
	 */
	public static int compareTableCells(XTableColumn column, XTableCellValue iv1, XTableCellValue iv2) {
		String columnDataType = column.getDataType();
		String iv1DataType = iv1.getDataType();
		String iv2DataType = iv2.getDataType();

		if (iv1DataType == null) {
			iv1DataType = columnDataType;
		}
		if (iv2DataType == null) {
			iv2DataType = columnDataType;
		}
		if (iv1DataType.equals(iv2DataType) == false) {
			return compareDataTypes(iv1DataType, iv2DataType);
		}

		String str1, str2;
		str1 = iv1.getInputValue();
		str2 = iv2.getInputValue();
		if ((str1 == null && str2 == null)
				|| (str1 != null && str1.equals(str2))) {
			return 0;
		}
		if (str1 == null) {
			return -1;
		}
		if (str2 == null) {
			return 1;
		}

		// If the first parse throws, the message goes to stderr and the second parse is not
		// attempted, so both values stay null and the cells compare as equal.
		Object obj1 = null;
		Object obj2 = null;
		try {
			obj1 = Helper.inputToValue(str1, iv1DataType);
			obj2 = Helper.inputToValue(str2, iv1DataType);
		}
		catch (ParseException ex) {
			System.err.println(ex.getMessage());
		}

		if (obj1 == null && obj2 == null) {
			return 0;
		}
		if (obj1 == null) {
			return -1;
		}
		if (obj2 == null) {
			return 1;
		}

		// Text is compared ignoring case and false sorts before true. Other types use the parsed
		// values' own compareTo.
		if ("character".equals(iv1DataType)) {
			return ((String) obj1).compareToIgnoreCase((String) obj2);
		}
		if ("logical".equals(iv1DataType)) {
			boolean obj1b = ((Boolean) obj1).booleanValue();
			boolean obj2b = ((Boolean) obj2).booleanValue();
			if (obj1b == obj2b) {
				return 0;
			}
			return (obj1b == false) ? -1 : 1;
		}
		return ((Comparable) obj1).compareTo((Comparable) obj2);
	}

	// joins the array elements, separated by the given string
	public static String arrayToString(Object[] arr, String chr) {
		// For {"a", "b"} and ",", the loop adds "a," and then the last element "b". An empty array
		// gives e = -1 and an empty string.
		StringBuilder tmp = new StringBuilder();
		int e = arr.length - 1;
		for (int i = 0; i < e; i++) {
			tmp.append(arr[i]).append(chr);
		}
		if (e > -1) {
			tmp.append(arr[e]);
		}
		return tmp.toString();
	}

	/**
	 * The writer is closed after its text is read, and an IOException from closing is ignored.
	 */
	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		String tmp = sw.toString();
		pw.close();
		try {
			sw.close();
		}
		catch (IOException ex) {
		}
		return tmp;
	}

}
