package de.evmevel.skin.components.extra.xtable;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class XTable extends JTable {
	private int rowStart; // Beginn for fireTableRowsInserted in the
							// table model. -1 means that update is not
							// necessary.

	/**
	 * Stores the row IDs in ascending order. We store it explizitly because the
	 * map is in no designated order.
	 */
	private Vector<String> rowIDs = new Vector<String>();

	/**
	 * stores the row data. The key is the row ID. The value stores the cell
	 * values for each column. The index of such cell value corresponds to the
	 * column model index of the respective column.
	 */
	private Map<String, XTableCellValue[]> rowData = new HashMap<String, XTableCellValue[]>();

	/** if the table is set to read-only, cells can't be edited */
	private boolean readOnly;

	/** The model containing the table data. */
	private XTableModel xDataModel;

	/** For XTable.UI_LASTCOL_AS_ROW type: true if rows should be doubled. */
	private boolean[] doubleLines = new boolean[0];

	/**
	 * first column indentation special (in Pixel)
	 */
	private int indentSpecial = 0;

	/**
	 * Default rendering.
	 */
	public static final int UI_DEFAULT = 0;

	/**
	 * Special rendering with second row for last column
	 */
	public static final int UI_LASTCOL_AS_ROW = 1;

	/**
	 * Current UI subtype.
	 */
	private int currentSubtype = UI_DEFAULT;

	private TableUI myUI = null;

	/**
	 * Insets for cell rendering
	 */
	private Insets cellInsets = new Insets(0, 4, 0, 4);

	/**
	 * Insets for header rendering
	 */
	private Insets headerInsets = null;

	/**
	 * Column that's hidden because it's for special renderer with two rows per
	 * cell.
	 */
	ColumnHideout lastColHideout;

	private int hiddenColumnsCount = 0;

	private int hiddenColumn = -1;

	public XTable() {
		super();
		// xDataModel must exist before empty(), which initialises it with the shared rowIDs and
		// rowData before it is installed.
		xDataModel = new XSortableTableModel(this);
		empty();

		setModel(xDataModel);
		lastColHideout = new ColumnHideout();
	}

	public void columnWasHidden() {
		hiddenColumnsCount++;
		resetColumnSizes();
		repaint();
	}

	public void hiddenColumnShown() {
		hiddenColumnsCount--;
		resetColumnSizes();
		repaint();
	}

	public int getHiddenColumnsCount() {
		return hiddenColumnsCount;
	}

	public void resetColumnSizes() {
		TableColumn col;

		TableColumnModel cm = getColumnModel();
		// The first hiddenColumnsCount columns are skipped, so hidden columns are taken to sit at
		// the front of the column model.
		for (int i = hiddenColumnsCount; i < cm.getColumnCount(); i++) {
			try {
				col = cm.getColumn(i);
				col.setWidth(col.getPreferredWidth());
			} // getColumn maybe throws Exception if column was deleted/shown
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Insets getCellInsets() {
		return cellInsets;
	}

	public void setCellInsets(int top, int left, int bottom, int right) {
		this.cellInsets = new Insets(top, left, bottom, right);
	}

	public Insets getHeaderInsets() {
		return headerInsets;
	}

	public void setHeaderInsets(int top, int left, int bottom, int right) {
		this.headerInsets = new Insets(top, left, bottom, right);
	}

	public int getRowCount() {
		// The count comes from the map; newRow, insertRowBefore and removeRow keep rowIDs and
		// rowData the same size.
		return rowData == null ? 0 : rowData.size();
	}

	public void empty() {
		int oldRowCount = (rowIDs == null) ? -1 : rowIDs.size();
		rowIDs.clear();
		rowData.clear();
		rowStart = -1;
		xDataModel.init(rowIDs, rowData, getColumnModel());
		// The delete event is fired only if rows existed, e.g. 5 old rows give
		// fireTableRowsDeleted(0, 4).
		if (oldRowCount > 0)
			xDataModel.fireTableRowsDeleted(0, oldRowCount - 1);
	}

	public boolean isCellEditable(int row, int col) {
		try {
			XTableColumn column = (XTableColumn) getColumnModel().getColumn(
					col);
			// A read-only cell value wins over the table and column flags. Any exception, such as
			// a null cell value, makes the cell not editable.
			if (((XTableCellValue) xDataModel.getValueAt(row, col))
					.isReadOnly()) {
				return false;
			} else
				return !readOnly && !column.isReadOnly();
		} catch (Exception e) {
			return false;
		}
	}

	public void addColumn(XTableColumn column) {
		// The model index is the column count before adding, which matches the index of this
		// column's value in each rowData array.
		int newId = super.getColumnCount();
		column.setModelIndex(newId);
		column.setIdentifier(new Integer(newId));

		super.addColumn(column);
		column.setTable(this);
		updateHiddenColumn();
	}

	public void removeColumn(XTableColumn column) {
		super.removeColumn(column);
		updateHiddenColumn();
	}

	public XTableColumn getFirstColumn() {
		if (super.getColumnCount() > 0)
			return (XTableColumn) getColumnModel().getColumn(0);
		else
			return null;
	}

	public void insertRowBefore(String refRowID, String newRowID, String texts[]) {
		if (rowIDs.contains(newRowID))
			return;

		// The array is sized to the current column count. More texts than columns throws; fewer
		// leaves trailing nulls. Empty strings are stored as null, and the caller's array is
		// changed in place.
		XTableCellValue[] cellValues = new XTableCellValue[getColumnCount()];
		for (int i = 0; i < texts.length; i++) {
			if (texts[i].length() == 0)
				texts[i] = null;
			cellValues[i] = new XTableCellValue(texts[i]);
		}

		int refRowIndex = getRowIndex(refRowID);
		// An unknown refRowID inserts nothing and gives no error.
		if (refRowIndex >= 0) {
			rowData.put(newRowID, cellValues);
			rowIDs.insertElementAt(newRowID, rowIDs.indexOf(refRowID));
			((XSortableTableModel) xDataModel).rowsChanged();
			// rowStart marks the first row added since the last updateRows(); no insert event is
			// fired until updateRows() is called.
			if (rowStart == -1) {
				rowStart = rowData.size() - 1;
			}
			setDoublelines(); // recalculate double lines
		}
	}

	public boolean newRow(String rowID, String texts[]) {
		if (rowIDs.contains(rowID))
			return false;

		XTableCellValue[] cellValues = new XTableCellValue[getColumnCount()];
		for (int i = 0; i < texts.length; i++) {
			if (texts[i].length() == 0)
				texts[i] = null;
			cellValues[i] = new XTableCellValue(texts[i]);
		}

		rowData.put(rowID, cellValues);
		rowIDs.add(rowID);
		((XSortableTableModel) xDataModel).rowsChanged();
		if (rowStart == -1) {
			rowStart = rowData.size() - 1;
		}
		setDoublelines(); // recalculate double lines
		return true;
	}

	public void updateRows() {
		// The pending start is copied and reset before firing, so rows added by listeners start a
		// new batch. E.g. 3 rows plus 2 new ones give rowStart 3 and rowEnd 4. With nothing
		// pending no insert event is fired.
		int rowStart = this.rowStart;
		int rowEnd = rowData.size() - 1;
		this.rowStart = -1;
		if (rowStart != -1)
			xDataModel.fireTableRowsInserted(rowStart, rowEnd);
		setDoublelines(); // recalculate double lines
	}

	/**
	 * Removes the row from the table.
	 * 
	 * @param rowID
	 *            the row ID as specified for newRow().
	 */
	public void removeRow(String rowID) {
		int rowNumber = getRowIndex(rowID);
		if (rowNumber < 0) {
			System.err.println("** Can't delete row " + rowID
					+ ". Row not found.");

			return;
		}
		// Both structures are updated before the event, so listeners see the new row count.
		rowIDs.remove(rowID);
		((XSortableTableModel) xDataModel).rowsChanged();
		rowData.remove(rowID);
		xDataModel.fireTableRowsDeleted(rowNumber, rowNumber);
		setDoublelines(); // Initiate recalculation of double row heights
	}

	/**
	 * Gets the ID of the specified row.
	 * 
	 * @param row
	 *            the row whose ID to return.
	 * @return the requested ID.
	 */
	public String getRowIDAt(int row) {
		return ((XSortableTableModel) xDataModel).getRowID(row);
	}

	/**
	 * Returns the row number of the row with the specified row ID.
	 * 
	 * @return the row number of the requested row or -1 if the row ID is not
	 *         available in this table.
	 */
	public int getRowIndex(String rowID) {
		return ((XSortableTableModel) xDataModel).getRowIndex(rowID);
	}

	/**
	 * Returns <CODE>true</CODE> if all cells in the table are in state
	 * read-only.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * <CODE>true</CODE> sets all cells in a table to be read only,
	 * <CODE>false</CODE> to independently set the read only mode for each cell.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (readOnly && isEditing())
			removeEditor();
	}

	/**
	 * Sets the XTable subtype (UI_DEFAULT or UI_LASTCOL_AS_ROW).
	 */
	public void setSubtype(int subtype) {
		switch (subtype) {
		case UI_LASTCOL_AS_ROW:
			setSpecialLastColumnUI();
			break;
		default:
			setDefaultUI();
		}
	}

	boolean isDoubleline(int row) {
		// Rows beyond the array count as single lines.
		if (doubleLines != null && doubleLines.length > row) {
			return doubleLines[row];
		} else {
			return false;
		}
	}

	void fixHeight(boolean isDoubleline, int row) {
		if (getSubtype() == UI_LASTCOL_AS_ROW) {
			// Double-line rows get twice the table's row height, e.g. 16 becomes 32.
			int h = getRowHeight();
			if (isDoubleline)
				setRowHeight(row, h * 2);
			else
				setRowHeight(row, h);
		} else {
			setRowHeight(row, rowHeight);
		}
	}

	void setDoublelines() {
		setDoublelines(0);
	}

	void setDoublelines(int firstRow) {
		setDoublelines(firstRow, getModel().getRowCount());
	}

	void setDoublelines(int firstRow, int lastRow) {
		if (doubleLines == null) {
			return;
		}
		if (getSubtype() != UI_LASTCOL_AS_ROW) {
			return;
		}

		// calculate, if neccessary:
		if (lastRow < firstRow)
			return;
		if (firstRow > getModel().getRowCount())
			return;
		// A new array resets every flag, so rows outside firstRow..lastRow stay single until they are
		// recalculated.
		if (doubleLines.length != getModel().getRowCount()) {
			// row count changed: reinit doubleLines
			doubleLines = new boolean[getModel().getRowCount()];
		}
		// The default callers pass the row count as lastRow, so it is clamped to the last index.
		lastRow = Math.min(lastRow, doubleLines.length - 1);
		for (int i = firstRow; i <= lastRow; i++) {
			Object last = getModel().getValueAt(i,
					getModel().getColumnCount() - 1);
			// A row is doubled when its last column has a non-empty string value.
			doubleLines[i] = last != null && last.toString() != null
					&& !last.toString().equals("");
			fixHeight(doubleLines[i], i);
		}
	}

	public TableUI getUI() {
		if (myUI == null)
			return super.getUI();
		return myUI;
	}

	public void setUI(TableUI ui) {
		myUI = ui;
		super.setUI(ui);
	}

	private void setSpecialLastColumnUI() {
		setUI(new XTableUI());
		// Setting a uniform row height clears the per-row heights left by an earlier subtype.
		setRowHeight(super.getRowHeight());

		// The subtype is set first, because setDoublelines returns early unless it is
		// UI_LASTCOL_AS_ROW.
		currentSubtype = UI_LASTCOL_AS_ROW;
		setDoublelines();
		if (getColumnCount() > 0)
			updateHiddenColumn();
	}

	private void updateHiddenColumn() {
		if (getSubtype() == UI_LASTCOL_AS_ROW) {
			// The hidden column is moved only when the index of the last column has changed. The
			// hidden column is given width 0 and is drawn by getCellRect as a second line.
			if (hiddenColumn != getColumnCount() - 1) {
				if (getColumnCount() > 0) {
					lastColHideout.set(getColumnModel().getColumn(
							getColumnCount() - 1));
					hiddenColumn = getColumnCount() - 1;
				} else {
					lastColHideout.resetColumn();
					hiddenColumn = -1;
				}
			}
		} else {
			lastColHideout.resetColumn();
			hiddenColumn = -1;
		}
	}

	private void setDefaultUI() {
		setUI(new BasicTableUI());
		currentSubtype = UI_DEFAULT;
		updateHiddenColumn();
	}

	public int getSubtype() {
		return currentSubtype;
	}

	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		Rectangle res = super.getCellRect(row, column, includeSpacing);
		if (getSubtype() == UI_LASTCOL_AS_ROW) {
			if (isDoubleline(row)) {
				// Example: a double row 40 high gives halves of 20. The last cell starts at y +
				// 21; with first.x 0, indent 10 and the second-last column at x 200 with width
				// 100, it gets x 10 and width 290.
				res.height /= 2;
				if (column == getColumnCount() - 1) {
					Rectangle first = super.getCellRect(row, 0, includeSpacing);
					Rectangle last = super.getCellRect(row,
							getColumnCount() - 2, includeSpacing);

					res.y = res.y + res.height + 1; // 1 = inter-Cell-Height
					res.x = first.x + getIndentSpecial();
					res.width = last.x + last.width - getIndentSpecial();
				}
			}
		}
		return res;
	}

	/**
	 * hide/show "last column"
	 */
	private class ColumnHideout {
		TableColumn myColumn = null;
		int minWidth, preferredWidth, width;

		public void set(TableColumn column) {
			// Any column hidden earlier is restored before the widths of the new one are saved.
			resetColumn();
			myColumn = column;
			width = myColumn.getWidth();
			preferredWidth = myColumn.getPreferredWidth();
			minWidth = myColumn.getMinWidth();
			// The minimum is lowered first, otherwise JTable would keep the width at the old
			// minimum.
			myColumn.setMinWidth(0);
			myColumn.setPreferredWidth(0);
			myColumn.setWidth(0);
		}

		public void resetColumn() {
			if (myColumn != null) {
				myColumn.setMinWidth(minWidth);
				myColumn.setPreferredWidth(preferredWidth);
				myColumn.setWidth(width);
				myColumn = null;
			}
		}
	}

	/**
	 * @return Returns the indentSpecial.
	 */
	public int getIndentSpecial() {
		return indentSpecial;
	}

	public void setIndentSpecial(int newIndentSpecial) {
		indentSpecial = newIndentSpecial;
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (getSubtype() == UI_LASTCOL_AS_ROW) {
			setDoublelines();
		}
	}
}
