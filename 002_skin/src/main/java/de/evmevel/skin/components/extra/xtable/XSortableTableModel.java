package de.evmevel.skin.components.extra.xtable;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.TableColumnModel;

/**
 * Sortable table model
 */
public class XSortableTableModel extends XTableModel {

	private Vector sortedRowIDs = new Vector();
	private XTableSorter sorter;
	private XTable table;

	public XSortableTableModel(XTable table) {
		this.table = table;
	}

	public void init(Vector rowIDs, Map rowData, TableColumnModel columnModel) {
		super.init(rowIDs, rowData, columnModel);
		sortedRowIDs.clear();
	}

	public String getRowID(int row) {
		if (row > rowIDs.size() - 1)
			return null;
		// The sorted list is used only when it reaches this row; otherwise rows come in insertion
		// order from rowIDs.
		if (sortedRowIDs.size() > row) {
			return (String) sortedRowIDs.get(row);
		} else {
			return rowIDs.get(row);
		}
	}

	public int getRowIndex(String rowID) {
		// A sorted list whose size differs from the row count is out of date, so insertion order
		// applies.
		if (sortedRowIDs.size() != getRowCount())
			return super.getRowIndex(rowID);

		return sortedRowIDs.indexOf(rowID);
	}

	public List getRowIDList() {
		if (sortedRowIDs.size() == getRowCount())
			return sortedRowIDs;

		// The list handed to the sorter is rebuilt from insertion order whenever its size no
		// longer matches the row count.
		sortedRowIDs.clear();
		sortedRowIDs.addAll(rowIDs);
		return sortedRowIDs;
	}

	/**
	 * Rows were added or removed, so the sorted order is out of date: rows come in insertion order
	 * until the table is sorted again.
	 */
	public void rowsChanged() {
		sortedRowIDs.clear();
	}

	/*
	 * Sort the table by the selected column. Header state 0 means unsorted.
	 */
	public void sortByColumn(XTableColumn column) {
		if (sorter == null)
			sorter = new XTableSorter(table);
		if (column.getHeaderState() == 0) {
			// Clearing makes getRowID and getRowIndex fall back to insertion order.
			sortedRowIDs.clear();
		} else {
			sorter.sort(column, getRowIDList());
		}

		fireTableDataChanged();
	}
}
