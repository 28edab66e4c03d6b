package de.evmevel.skin.components.extra.xtable;

import de.evmevel.skin.components.extra.ArrowIcon;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header renderer of a table column with its own font, colours and alignment, and a sort state
 * shown as an arrow: 0 none, 1 ascending (up), 5 descending (down), the directions of ArrowIcon.
 */
public class XTableHeader extends DefaultTableCellRenderer {

	private ArrowIcon arrow = new ArrowIcon();
	private int state;
	/**
	 * Null when the look and feel has no such entry; setHeaderInsets allows for that.
	 */
	private Border border = UIManager.getBorder("TableHeader.cellBorder");

	public XTableHeader() {
		setFont(UIManager.getFont("TableHeader.font"));
		setBackground(UIManager.getColor("TableHeader.background"));
		setForeground(UIManager.getColor("TableHeader.foreground"));
		setHorizontalAlignment(SwingConstants.CENTER);
		// LEADING puts the text before the arrow icon.
		setHorizontalTextPosition(SwingConstants.LEADING);
		setIcon(arrow);
		setBorder(border);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The same component is returned for every column, and only the text differs. Font,
		// colours, alignment and sort arrow are shared by every column this instance renders.
		setText(value == null ? "" : value.toString());
		return this;
	}

	/** A SwingConstants horizontal alignment (LEFT, CENTER, RIGHT). */
	public int getAlignment() {
		return getHorizontalAlignment();
	}

	public void setAlignment(int align) {
		setHorizontalAlignment(align);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		// The state is passed on unchecked as an ArrowIcon direction.
		arrow.setDirection(state);
	}

	/** Space between the header's border and its text; null for none (the table's default). */
	public void setHeaderInsets(Insets insets) {
		if (insets == null) {
			setBorder(border);
			return;
		}
		Border inner = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
		setBorder(border == null ? inner : BorderFactory.createCompoundBorder(border, inner));
	}
}
