/*
 * A table UI that paints the part of an XTable inside the clip and supports doubleline rows, which
 * are split into an upper and a lower half. paint works out the row and column range from the
 * clip, then paintGrid draws the lines and paintCells draws the cells, and both ask the table
 * which rows are doubleline. In a doubleline row, the vertical lines in the lower half are covered
 * over and a middle horizontal line is drawn. The last column's cells are painted only in
 * doubleline rows. A column being dragged is painted last, at its drag offset.
 */
package de.evmevel.skin.components.extra.xtable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class XTableUI extends BasicTableUI {


	public void paint(Graphics g, JComponent c) {
		Rectangle r1 = g.getClipBounds();
		
		// The table's size, placed at 0,0, is tested against the clip, because clip coordinates
		// are in the table's own space.
		Rectangle r2 = table.getBounds();
		r2.y=0;
		r2.x=0;
		if(table.getRowCount() <= 0 || table.getColumnCount() <= 0
				|| !r2.intersects(r1))
			return;
		
		Point ul1 = r1.getLocation();
		Point lr1 = new Point((r1.x + r1.width) - 1, (r1.y + r1.height) - 1);
		// A clip corner outside the rows gives -1, which is widened to the first or last row; for
		// example, a clip reaching below the last row gives rmax = row count - 1.
		int rmin = table.rowAtPoint(ul1);
		int rmax = table.rowAtPoint(lr1);
		if(rmin == -1)
			rmin = 0;
		if(rmax == -1)
			rmax = table.getRowCount() - 1;
		boolean ltr = table.getComponentOrientation().isLeftToRight();
		// In right-to-left layout the lower-right corner holds the lowest column index, so the two
		// corners are swapped.
		int cmin = table.columnAtPoint(ltr ? ul1 : lr1);
		int cmax = table.columnAtPoint(ltr ? lr1 : ul1);
		if(cmin == -1)
			cmin = 0;
		if(cmax == -1)
			cmax = table.getColumnCount() - 1;
		// The grid is drawn first; cells are then painted into rectangles without the column
		// margin, so lines in the margins stay visible.
		paintGrid(g, rmin, rmax, cmin, cmax);
		paintCells(g, rmin, rmax, cmin, cmax);
		
	}

	private void paintGrid(Graphics g, int r1, int r2, int c1, int c2) {
		
		g.setColor(table.getGridColor());
		// r covers everything from the top-left painted cell to the bottom-right one, margins
		// included.
		Rectangle r = table.getCellRect(r1, c1, true);
		r = r.union(table.getCellRect(r2, c2, true));
		if(table.getShowVerticalLines()) {
			paintVerticalLines(g, c1, c2, r);
			// Must run after the vertical lines, because it paints over them in the table
			// background colour.
			fixGridForDoublelines(g,r1,r2,c1,c2,r);
		}
		if(table.getShowHorizontalLines())
			paintHorizontalLines(g, r1, r2, r);
		
	}

	// Clears the vertical grid lines in the lower half of doubleline rows
	private void fixGridForDoublelines(Graphics g, int r1,
			int r2, int c1, int c2, Rectangle r) {
		
		g.setColor(table.getBackground());
		
		// rowTop starts at the first painted row's top and adds each row's height. Example: a
		// doubleline row of height 30 at top 60 has its lower half filled from y 74 for 15 pixels.
		int totalColumnC = r.x + r.width;
		int rowTop = r.y;
		int rowCenterY = 0;
		int rowBottom = 0;
		
		for(int row = r1; row <=r2; row++) {
			if (((XTable)table).isDoubleline(row)) {
			rowCenterY = table.getRowHeight(row)/2;
			rowBottom = rowTop + rowCenterY; 
			g.fillRect(r.x, rowBottom -1 , totalColumnC-1, rowCenterY);
			rowTop = rowBottom + rowCenterY;
			}else{
				rowTop += table.getRowHeight(row);
			}

		}
	}


	
	private void paintHorizontalLines(Graphics g, int r1, int r2, Rectangle r) {
		g.setColor(table.getGridColor());
		int totalColumnC = r.x + r.width;
		int rowTop = r.y;
		int rowCenterY = 0;
		int rowBottom = 0;
		
		for(int row = r1; row <=r2; row++) {
		
			if (((XTable)table).isDoubleline(row)) {
				rowCenterY = table.getRowHeight(row)/2;
				rowBottom = rowTop + rowCenterY; 
				// The middle line of a doubleline row, on the first pixel row of the area where
				// the vertical lines were covered.
				g.drawLine(r.x, rowBottom - 1, totalColumnC - 1, rowBottom -1);
				rowTop = rowBottom + rowCenterY;
			} else { 
				rowTop += table.getRowHeight(row);
			}
			// The bottom line of every row, one pixel above the next row's top.
			g.drawLine(r.x, rowTop - 1, totalColumnC-1, rowTop-1);
		}
	}
	
	private void paintVerticalLines(Graphics g, int c1, int c2, Rectangle r) {
		TableColumnModel cm = table.getColumnModel();
		int ar = r.y + r.height;
		// Left-to-right: each line sits on a column's last pixel, found by adding widths from the
		// left edge.
		if(table.getComponentOrientation().isLeftToRight()) {
			int cl = r.x;
			for(int column = c1; column <= c2; column++) {
				cl += cm.getColumn(column).getWidth();
				g.drawLine(cl - 1, 0, cl-1, ar - 1);
			}
		} else {
			// Right-to-left: widths are subtracted from the right edge, and the line for column c2
			// is drawn on its own left pixel.
			int cl = (r.x + r.width);
			for(int column = c1; column < c2; column++) {
				cl -= cm.getColumn(column).getWidth();
				g.drawLine(cl - 1, 0, cl-1, ar - 1);
			}
			cl -= cm.getColumn(c2).getWidth();
			g.drawLine(cl, 0, cl, ar - 1);
		}
	}

	private void paintCells(Graphics g, int r1, int r2, int c1, int c2) {
		
		JTableHeader header = table.getTableHeader();
		TableColumn draggedColumn = header != null ? header.getDraggedColumn() : null;
		
		// The last column is painted only for doubleline rows
		if (c2 == table.getColumnCount() - 1) {
			// Example: with 5 columns and a clip that reaches the right edge, c2 becomes 3, and
			// column 4 is then painted only in rows where isDoubleline is true.
			c2--;
		}
		
		// Paints columns c1 through the reduced c2 in every row, skipping the dragged column.
		paintCellsOrg(g, r1, r2, c1, c2, draggedColumn);
		for(int row = r1; row <=r2; row++) {
			if (((XTable)table).isDoubleline(row)) {
				paintCell(g, table.getCellRect(row, c2+1, false), row, c2 + 1);
			} 
		}
		
		if(draggedColumn != null)
			paintDraggedArea(g, r1, r2, draggedColumn, header.getDraggedDistance());
		// Removes the renderer components added during this paint, so the renderer pane keeps no
		// references between paints.
		rendererPane.removeAll();
	}

	private void paintCellsOrg(Graphics g, int r1, int r2, int c1, int c2, TableColumn draggedColumn) {
		TableColumnModel cm = table.getColumnModel();
		int columnMargin = cm.getColumnMargin();
		
		if(table.getComponentOrientation().isLeftToRight()) {
			for(int row = r1; row <= r2; row++) {
				Rectangle r = table.getCellRect(row, c1, false);
				for(int column = c1; column <= c2; column++) {
					TableColumn aColumn = cm.getColumn(column);
					int s = aColumn.getWidth();
					// Each cell is as wide as its column minus the margin, while x moves on by the
					// full width, which leaves the margin free for grid lines.
					r.width = s - columnMargin;
					if(aColumn != draggedColumn)
						paintCell(g, r, row, column);
					r.x += s;
				}

			}

		} else {
			for(int row = r1; row <= r2; row++) {
				Rectangle r = table.getCellRect(row, c1, false);
				// Right-to-left: the first column's rectangle comes from the table, and each later
				// column is placed by moving x left by its own width.
				TableColumn draggingColumn = cm.getColumn(c1);
				if(draggingColumn != draggedColumn) {
					r.width = draggingColumn.getWidth() - columnMargin;
					paintCell(g, r, row, c1);
				}
				for(int column = c1 + 1; column <= c2; column++) {
					TableColumn aColumn = cm.getColumn(column);
					int width = aColumn.getWidth();
					r.width = width - columnMargin;
					r.x -= width;
					if(aColumn != draggedColumn)
						paintCell(g, r, row, column);
				}

			}

		}
	}

	/**
	 * Finds the view index of the given column by identity, or returns -1 if the column is not in
	 * the model.
	 */
	private int viewIndexForColumn(TableColumn aColumn) {
		TableColumnModel cm = table.getColumnModel();
		for(int column = 0; column < cm.getColumnCount(); column++)
			if(cm.getColumn(column) == aColumn)
				return column;
		return -1;
	}

	private void paintDraggedArea(Graphics g, int r1, int r2, TableColumn draggedColumn, int dragOffset) {
		int column = viewIndexForColumn(draggedColumn);
		Rectangle r = table.getCellRect(r1, column, true);
		r = r.union(table.getCellRect(r2, column, true));
		// Fills the column's old place with the parent's background, then fills the shifted place
		// with the table's background before the cells are painted there.
		g.setColor(table.getParent().getBackground());
		g.fillRect(r.x, r.y, r.width, r.height);
		r.x += dragOffset;
		g.setColor(table.getBackground());
		g.fillRect(r.x, r.y, r.width, r.height);
		if(table.getShowVerticalLines()) {
			g.setColor(table.getGridColor());
			int x1 = r.x;
			int y1 = r.y;
			int x2 = (x1 + r.width) - 1;
			int y2 = (y1 + r.height) - 1;
			// Vertical lines on both sides of the dragged column; the left one lies one pixel
			// outside it.
			g.drawLine(x1 - 1, y1, x1 - 1, y2);
			g.drawLine(x2, y1, x2, y2);
		}
		for(int row = r1; row <= r2; row++) {
			r = table.getCellRect(row, column, false);
			r.x += dragOffset;
			paintCell(g, r, row, column);
			if(table.getShowHorizontalLines()) {
				
				g.setColor(table.getGridColor());
				
				r = table.getCellRect(row, column, true);
				r.x += dragOffset;
				int x1 = r.x;
				int y1 = r.y;
				int x2 = (x1 + r.width) - 1;
				int y2 = (y1 + r.height) - 1;
				g.drawLine(x1, y2, x2, y2);
			}
		}

	}

	private void paintCell(Graphics graphics, Rectangle cellRect, int rowIndex, int columnIndex) {
		
		// The cell being edited is not rendered; the editor component is only moved to the cell's
		// rectangle and validated, and as a child of the table it paints itself.
		if(table.isEditing() && table.getEditingRow() == rowIndex && table.getEditingColumn() == columnIndex) {
			
			Component component = table.getEditorComponent();
			component.setBounds(cellRect);
			component.validate();
		} else {
			TableCellRenderer renderer = table.getCellRenderer(rowIndex, columnIndex);
			Component component = table.prepareRenderer(renderer, rowIndex, columnIndex);
			component.setSize(cellRect.width, cellRect.height);
			component.getBackground();
			component.invalidate();
			
			// The final true tells the renderer pane to validate the component before painting it.
			rendererPane.paintComponent(graphics, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
		}
		
	}

}
