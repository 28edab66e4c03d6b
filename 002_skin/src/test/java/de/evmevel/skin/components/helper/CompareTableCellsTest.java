/*
 * Checks Helper.compareTableCells, which orders two cell values for sorting. A cell's own data
 * type is used when it is set, and the column's data type otherwise.
 */
package de.evmevel.skin.components.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.components.extra.xtable.XTableCellValue;
import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;

import org.junit.jupiter.api.Test;

/** Sorting a browse compares cell values by their data type, the cell's own or the column's. */
class CompareTableCellsTest {

	/**
	 * Builds a cell from its input text. A null data type leaves the column's data type in charge.
	 */
	private static XTableCellValue cell(String input, String dataType) {
		XTableCellValue v = new XTableCellValue(input);
		v.setDataType(dataType);
		return v;
	}

	@Test
	void cellsCompareByTheColumnsDataType() {
		PBrowseColumn column = new PBrowseColumn();
		column.setDataType("integer");
		// Compared as integers, 9 is less than 10. A null input sorts before any value, and equal
		// inputs compare as 0.
		assertTrue(Helper.compareTableCells(column, cell("9", null), cell("10", null)) < 0);
		assertTrue(Helper.compareTableCells(column, cell(null, null), cell("1", null)) < 0);
		assertEquals(0, Helper.compareTableCells(column, cell("7", null), cell("7", null)));
	}

	@Test
	void aCellsOwnDataTypeWinsOverTheColumns() {
		PBrowseColumn column = new PBrowseColumn();
		// The column says integer, but each case below gives at least one cell its own type.
		column.setDataType("integer");
		// as text "9" comes after "10"
		assertTrue(Helper.compareTableCells(column, cell("9", "character"), cell("10", "character")) > 0);
		// logical sorts before integer
		assertTrue(Helper.compareTableCells(column, cell("9", null), cell("yes", "logical")) > 0);
	}
}
