/*
 * Checks PComboBox through its public setters: parsing a plain item list and screen/input pairs,
 * selecting by input value, which changes fire value-changed listeners, and its use as the cell
 * editor of a PBrowse. Each test builds its own combo box. The editor test runs on the event
 * dispatch thread inside a shown frame.
 */
package de.evmevel.skin.components.fieldlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.evmevel.skin.components.extra.xtable.XTableCellValue;
import de.evmevel.skin.components.fieldlevel.child.PBrowseColumn;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PComboBoxTest {

	@Test
	void listItemsAndPairsAreParsedAndSelectedByInputValue() {
		PComboBox cb = new PComboBox();
		// Three plain items, and the first becomes the selection, so getInputValue gives "a"
		// without any setInputValue call.
		cb.setListItems("a,b,c");
		assertEquals(3, cb.getItemCount());
		assertEquals("a", cb.getInputValue());
		assertEquals("a,b,c", cb.getListItems());

		// The delimiter is set before the pairs because the pair string is split by it. Parts
		// alternate screen value then input value, and the padded " N " comes back trimmed.
		cb.setDelimiter("|");
		cb.setListItemPairs("Yes|Y|No| N ");
		assertEquals("Yes|Y|No|N", cb.getListItemPairs());
		// getItemModel looks up by input value, so "N" maps to the screen value "No".
		assertEquals("No", cb.getItemModel("N").getScreenValue());
		cb.setInputValue("N");
		assertEquals("N", cb.getInputValue());
		// An input value that is not among the pairs clears the selection, so the getter gives
		// null rather than the earlier "N".
		cb.setInputValue("X");
		assertNull(cb.getInputValue());

		// the selection stays when the pairs are replaced and still hold it
		cb.setInputValue("Y");
		cb.setListItemPairs("Maybe|M|Yes|Y");
		assertEquals("Y", cb.getInputValue());

		// Three parts cannot form screen/input pairs, so an odd count is refused.
		assertThrows(IllegalArgumentException.class, () -> cb.setListItemPairs("Yes|Y|No"));
	}

	@Test
	void onlyTheUsersChoiceFiresValueChanged() {
		PComboBox cb = new PComboBox();
		cb.setListItemPairs("Yes,Y,No,N");
		List<String> seen = new ArrayList<>();
		// The listener records the input value as it is at the moment each event fires.
		cb.addValueChangedListener(e -> seen.add(cb.getInputValue()));
		// A value set from code fires nothing. Only setSelectedIndex, as a user's choice would,
		// fires the event, and by then the listener already sees index 0's input value "Y".
		cb.setInputValue("N");
		assertEquals(List.of(), seen);
		cb.setSelectedIndex(0);
		assertEquals(List.of("Y"), seen);
	}

	@Test
	void asBrowseCellEditorTheEditedCellGetsTheChosenInputValue() throws Exception {
		JFrame frame = new JFrame();
		try {
			// invokeAndWait runs the Swing work on the event dispatch thread and rethrows a
			// failing assertion from there, wrapped, so the test still fails.
			SwingUtilities.invokeAndWait(() -> {
				PBrowse browse = new PBrowse();
				PBrowseColumn column = new PBrowseColumn();
				browse.addColumn(column);
				column.setListItemPairs("Yes,Y,No,N");
				// The row's single cell holds the input value "Y" for the column's pairs.
				browse.newRow("r1", "Y");
				browse.updateRows();
				frame.getContentPane().add(browse.getJComponent());
				frame.setSize(300, 200);
				frame.setVisible(true);

				browse.editCellAt(0, 0);
				PComboBox editor = (PComboBox) browse.getEditorComponent();
				assertEquals("Y", editor.getInputValue());
				// Choosing index 1 ("No") ends editing by itself and writes the input value "N",
				// not the screen value, into the cell value of the model.
				editor.setSelectedIndex(1);

				assertFalse(browse.isEditing());
				assertEquals("N", ((XTableCellValue) browse.getModel().getValueAt(0, 0)).getInputValue());
			});
		} finally {
			// dispose also runs on the event dispatch thread, and the finally block makes sure it
			// runs when an assertion has failed.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
