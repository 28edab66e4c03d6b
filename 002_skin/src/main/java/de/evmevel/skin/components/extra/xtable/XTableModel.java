/*
 * A read-only table model over data handed in through init: a list of row IDs that fixes the row
 * order, a map from row ID to an array of cell values, and a column model that supplies the column
 * count. A lookup goes from row index to row ID to the row's array. A missing row or a null cell
 * gives an empty XTableCellValue.
 */
package de.evmevel.skin.components.extra.xtable;

import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class XTableModel extends AbstractTableModel {
	
	protected Vector<String> rowIDs;
	private Map<String, XTableCellValue[]> rowData;
	
	private TableColumnModel columnModel;
	
	public void init(Vector<String> rowIds, Map<String, XTableCellValue[]> rowData, TableColumnModel columnModel) {
		this.rowIDs = rowIds;
		this.rowData = rowData;
		this.columnModel = columnModel;
	}

	public int getRowCount() {
		// The row count is the size of the map, not of the ID list; an index past the list's end
		// is served as an empty cell by getValueAt.
		return rowData.size();
	}


	public int getColumnCount() {
		return columnModel.getColumnCount();
	}


	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex >= rowIDs.size()) return new XTableCellValue(null);
		return getValueAt(getRowID(rowIndex), columnIndex);
	}

	public Object getValueAt(String rowid, int columnIndex) {

		XTableCellValue valueAt = null;
		XTableCellValue[] rowValues = rowData.get(rowid);
		if (rowValues == null)
			return new XTableCellValue(null);
		
		// A column index past the end of the row's array returns null, not an empty cell. A null
		// slot is filled in place, so later calls get that same object back.
		if (rowValues.length > columnIndex) {
			valueAt = rowValues[columnIndex];
			if (valueAt == null) { 
				valueAt = new XTableCellValue(null);
				rowValues[columnIndex] = valueAt;
			}
		}

		return valueAt;
	}
	
	public String getRowID(int rowIndex) {
		if (rowIndex > (rowIDs.size() - 1)) return null;
		return this.rowIDs.get(rowIndex);
	}
	
	public int getRowIndex(String rowID) {
		return this.rowIDs.indexOf(rowID);
	}

}
