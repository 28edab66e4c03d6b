/*
 * Sorts a list of row ID strings by one column's values, reading each cell through the table's
 * XTableModel and comparing with Helper.compareTableCells. A header state of 1 sorts ascending;
 * any other state sorts descending by swapping the two operands.
 */
package de.evmevel.skin.components.extra.xtable;

import de.evmevel.skin.components.helper.Helper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class XTableSorter {
	private XTable table;
	
	public XTableSorter(XTable table) {
		this.table = table;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void sort(final XTableColumn aColumn, List rows) {
		// The model index is used, so the sort follows the data column even after the column has
		// been moved in the view.
		final int colIndex = aColumn.getModelIndex();
		Comparator comparator = null;
		boolean ascending = (aColumn.getHeaderState() == 1);
		
		if (ascending) {
			comparator = new Comparator() {
				public int compare(Object obj1, Object obj2) {
					XTableModel model = (XTableModel)table.getModel();
					Object o1 = model.getValueAt((String) obj1, colIndex);
					Object o2 = model.getValueAt((String) obj2, colIndex);
					return Helper.compareTableCells(aColumn, (XTableCellValue)o1, (XTableCellValue)o2);
				}
			};
		} else {
			comparator = new Comparator() {
				public int compare(Object obj1, Object obj2) {
					XTableModel model = (XTableModel)table.getModel();
					Object o1 = model.getValueAt((String) obj1, colIndex);
					Object o2 = model.getValueAt((String) obj2, colIndex);
					return Helper.compareTableCells(aColumn, (XTableCellValue)o2, (XTableCellValue)o1);
				}
			};
		}
		// Collections.sort is stable, so rows that compare equal keep their previous order.
		Collections.sort(rows, comparator);
	}
}
