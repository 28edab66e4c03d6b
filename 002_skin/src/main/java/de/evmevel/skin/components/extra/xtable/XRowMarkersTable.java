package de.evmevel.skin.components.extra.xtable;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class renders a JTable in such a fashion that it looks like the row
 * headers of a JTable that is placed within a JScrollPane. To use this class,
 * simply create an instance of it passing the JTable for which you wish to
 * render row headers. Then use the setRowHeaderView() on the scroll pane to set
 * the row header.
 */
public class XRowMarkersTable extends JTable {

	/**
	 * Instantiates a new adapter.
	 * @param table
	 *            the JTable for which this class will render row headers.
	 */
	public XRowMarkersTable(final JTable table) {
		super();

		// Use the existing table's row height ...
		table.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				if ("rowHeight".equals(event.getPropertyName())) {
					// JTable fires "rowHeight" with an Integer value; copying it keeps each marker
					// row level with the target table's rows.
					int i = ((Integer) event.getNewValue()).intValue();

					setRowHeight(i);
				}
			}
		});

		// When the target table is repopulated, update the display at once:
		table.getModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {

				// The model set below drops its listeners, so this listener is the only way row
				// count changes in the target table reach this table.
				revalidate();
			}
		});

		// Attach our table to the row selection model of the existing table so
		// that users sees the same results:
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Sharing one selection model means selecting a marker selects that row in the target
		// table, and the other way round.
		setSelectionModel(table.getSelectionModel());

		// Avoid stealing focus:
		setFocusable(false);

		// Table header: no reordering:
		getTableHeader().setReorderingAllowed(false);

		// Narrow preferred viewport size:
		setPreferredScrollableViewportSize(new Dimension(10, 0));

		// Fit in with any background colour:
		setBackground(Color.white);
		setGridColor(Color.white);
		setShowGrid(true);

		// Use a custom table model that makes visible the size
		// of the target table but always renders null objects:
		setModel(new TableModel() {

			// The row count is read from the target table on every call, so no row data is copied
			// or kept here.
			public int getRowCount() {
				return table.getRowCount();
			}

			public int getColumnCount() {
				return 1;
			}

			public String getColumnName(int columnIndex) {
				return "";
			}

			public Class getColumnClass(int columnIndex) {
				return null;
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				return null;
			}

			public void setValueAt(Object value, int rowIndex, int columnIndex) {
			}

			// Listeners are discarded, so this model never sends events of its own.
			public void addTableModelListener(TableModelListener l) {
			}

			public void removeTableModelListener(TableModelListener l) {
			}
		});

		// Render the single column with the row marker renderer at a fixed
		// width:
		TableColumn rowHeaderColumn = getColumnModel().getColumn(0);
		// Minimum, preferred and maximum width are all 11 pixels, so with AUTO_RESIZE_OFF the
		// marker column cannot be resized.
		rowHeaderColumn.setCellRenderer(new XRowMarker());
		rowHeaderColumn.setMinWidth(11);
		rowHeaderColumn.setPreferredWidth(11);
		rowHeaderColumn.setMaxWidth(11);
	}
}
