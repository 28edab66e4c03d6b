/*
 * A table column that has its own header renderer and tracks whether it is visible or read-only;
 * hiding it collapses the column rather than removing it. setVisible(false) saves the widths,
 * label and view position into the inner StatusStore. It then sets every width to 0, moves the
 * column to the browse's locked-column index and notifies the table; setVisible(true) writes the
 * saved values back and moves the column again. While the column is hidden, the width and label
 * setters write into the saved values instead of the live column, so those changes appear when it
 * is shown. Header styling calls go to the shared renderer, and sort passes the work to the
 * table's sortable model.
 */
package de.evmevel.skin.components.extra.xtable;

import de.evmevel.skin.components.fieldlevel.PBrowse;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public abstract class XTableColumn extends TableColumn {
	
	protected XTable table;
	
	/**
	 * Renderer owned by this column and installed as its header renderer; the header font,
	 * colours, alignment and sort state are all held here.
	 */
	protected XTableHeader	xHeaderRenderer	= new XTableHeader();
	
	private boolean visible = true;
	private boolean readOnly;
	
	/**
	 * Saved layout, first filled in the constructor and refilled on every hide; its setters take
	 * the changes made while the column is hidden.
	 */
	private StatusStore storedStatus;
	
 	public XTableColumn() {
 		super();
		setHeaderValue("");
		this.setHeaderRenderer(xHeaderRenderer);
		// The table is not set yet at this point, so the position lookup inside store throws, the
		// error is swallowed, and position stays 0.
		storedStatus = new StatusStore(this);
		
 		// Every width change on this column raises a "width" property change, and each one is
 		// passed to the subclass hook fireWidthChanged.
 		addPropertyChangeListener( new PropertyChangeListener() {

 			public void propertyChange(PropertyChangeEvent evt) {
 				if (evt.getPropertyName().equals("width")) fireWidthChanged();
			}
		});
	}
	
 	/**
 	 * Walks the table's columns in view order and returns the column right after the one whose
 	 * identifier equals this column's. Returns null when there is no table or this column is the
 	 * last one. Every column in the model is cast to XTableColumn.
 	 */
 	public XTableColumn getNextColumn() {
 		
 		if (table != null) {
 			Enumeration<TableColumn> iter = table.getColumnModel().getColumns();
 			boolean identifierfound = false;
 			while (iter.hasMoreElements()) {
 				XTableColumn nextCol = (XTableColumn)iter.nextElement();
 				if (identifier.equals(nextCol.getIdentifier())) {
 					identifierfound = true;
 				} else {
 					if (identifierfound) return nextCol;
 				}
 			}
 		}
 		
 		return null;
 	}
 	
	public XTable getTable() {
		return table;
	}

	public void setTable(XTable table) {
		this.table = table;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * Nothing happens when the requested state equals the current one, so repeated calls neither
	 * save the layout again nor move the column again.
	 */
	public void setVisible(boolean visible) {
		
		if ((visible) && (!this.visible)) {
			// visible is set before restore so that restore's setter calls reach the live column
			// instead of writing back into the saved values.
			this.visible = true;
			storedStatus.restore(this);
			table.hiddenColumnShown();
		} else if ((!visible) && (this.visible)) {
			// The layout must be saved before the widths and label are zeroed below; otherwise
			// restore would bring back the zeros.
			storedStatus.store(this);
			// These calls run while visible is still true, so they change the live column rather
			// than the saved values; visible is cleared only after the move.
			this.setLabel("");
			this.setMinWidth(0);
			this.setMaxWidth(0);
			this.setPreferredWidth(0);
			this.setWidth(0);
			try {
				// Moves the column to the view index equal to the browse's locked-column count.
				// This needs the table to be a PBrowse; on failure the stack trace is printed and
				// hiding goes on.
				table.getColumnModel().moveColumn(table.getColumnModel().getColumnIndex(this.getIdentifier()), ((PBrowse)table).getNumLockedColumns());
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.visible = false;
			table.columnWasHidden();
		}
		
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	@Override
	public void setMaxWidth(int maxWidth) {
		// While the column is hidden, its live max width stays 0 and the new value is kept for the
		// next show.
		if (this.isVisible()) super.setMaxWidth(maxWidth);
		else storedStatus.setMaxWidth(maxWidth);
	}


	@Override
	public void setMinWidth(int minWidth) {
		if (isVisible()) super.setMinWidth(minWidth);
		else storedStatus.setMinWidth(minWidth);
	}


	@Override
	public void setPreferredWidth(int preferredWidth) {
		// While the column is hidden, the value is saved as both the preferred width and the plain
		// width.
		if (isVisible()) super.setPreferredWidth(preferredWidth);
		else {
			storedStatus.setPreferredWidth(preferredWidth);
			storedStatus.setWidth(preferredWidth);
		}
	}
	
	/**
	 * While the column is hidden, width changes are dropped entirely, which keeps the collapsed
	 * column at 0.
	 */
	public void setWidth(int width) {
		if (isVisible()) super.setWidth(width);
	}

	public String getLabel() {
		return this.getHeaderValue().toString();
	}
	
	public void setLabel(String label) {
		if (isVisible()) {
			this.setHeaderValue(label);
			try {
				// Repaints the header so the new label shows; a failure, such as a missing table
				// or header, is ignored.
				table.getTableHeader().repaint();
			} catch (Exception e) {}
		} else storedStatus.setLabel(label);
	}
	
	
	public Font getHeaderFont() {
		return xHeaderRenderer.getFont();
	}
	
	public void setHeaderFont(Font font) {
		xHeaderRenderer.setFont(font);
	}
	
	public Color getHeaderBackground() {
		return xHeaderRenderer.getBackground();
	}


	public void setHeaderBackground(Color background) {
		xHeaderRenderer.setBackground(background);
	}


	public Color getHeaderForeground() {
		return xHeaderRenderer.getForeground();
	}


	public void setHeaderForeground(Color foreground) {
		xHeaderRenderer.setForeground(foreground);
	}


	public int getHeaderAlignment() {
		return xHeaderRenderer.getAlignment();
	}


	public void setHeaderAlignment(int align) {
		xHeaderRenderer.setAlignment(align);
	}
	
	
	public int getHeaderState() {
		return xHeaderRenderer.getState();
	}


	/**
	 * The table must be set, because the header is fetched from it; revalidate and repaint make
	 * the new sort state visible in the header.
	 */
	public synchronized void setHeaderState(int state) {
		xHeaderRenderer.setState(state);
		JTableHeader header = table.getTableHeader();
		header.revalidate();
		header.repaint();		
	}
	
	/**
	 * The table's model must be an XSortableTableModel, which does the actual sorting for this
	 * column.
	 */
	public synchronized void sort() {
		((XSortableTableModel)getTable().getModel()).sortByColumn(this);
	}
	
	public abstract void setDataType(String datatype);
	
	public abstract String getDataType();
	
	public abstract void fireWidthChanged();

	
	// Remembers the column's layout while it is hidden, so it can be restored later
	private class StatusStore {
		
		private int width;
		private int preferredWidth;
		private int minWidth;
		private int maxWidth;
		private int position;
		private String label;
		
		public StatusStore(XTableColumn col) {
			store(col);
		}

		/**
		 * Copies the live column values; the view position is looked up by this column's
		 * identifier and is left as it was if the lookup fails.
		 */
		public void store(XTableColumn col) {
			width = col.getWidth();
			minWidth = col.getMinWidth();
			maxWidth = col.getMaxWidth();
			preferredWidth = col.getPreferredWidth();
			label = col.getLabel();
			try {
				position = table.getColumnModel().getColumnIndex(getIdentifier());
			} catch (Exception e) {}
		}
		
		public void restore(XTableColumn col) {
			col.setMinWidth(minWidth);
			col.setMaxWidth(maxWidth);
			col.setPreferredWidth(preferredWidth);
			col.setLabel(label);
			
			try {
				int col_index = table.getColumnModel().getColumnIndex(getIdentifier());
				// Example: with a saved index of 2 and 3 columns that the table counts as hidden,
				// the column moves to 2 + 3 - 1 = 4.
				int newpos = position + table.getHiddenColumnsCount() - 1;
				
				table.getColumnModel().moveColumn(col_index, newpos);
			} catch (Exception e) {}
		}
		
		public void setLabel(String label) {
			this.label = label;
		}

		public void setMaxWidth(int maxWidth) {
			this.maxWidth = maxWidth;
		}

		public void setMinWidth(int minWidth) {
			this.minWidth = minWidth;
		}

		public void setPreferredWidth(int preferredWidth) {
			this.preferredWidth = preferredWidth;
		}

		public void setWidth(int width) {
			this.width = width;
		}
	}
}
