package de.evmevel.skin.components.extra.xtable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;

import org.junit.jupiter.api.Test;

/** The last-column-as-row subtype shows a row with text in its last column as a double line. */
class XTableTest {

	@Test
	void switchingAFilledTableToLastColumnAsRowDoublesItsRows() {
		XTable table = new XTable();
		table.addColumn(new PBrowseColumn());
		table.addColumn(new PBrowseColumn());
		table.newRow("a", new String[] { "first", "second line" });
		table.newRow("b", new String[] { "first", "" });
		table.updateRows();
		table.setSubtype(XTable.UI_LASTCOL_AS_ROW);
		assertEquals(2 * table.getRowHeight(), table.getRowHeight(0));
		assertEquals(table.getRowHeight(), table.getRowHeight(1));
	}
}
