package de.evmevel.skin.components.extra.xtable;

import java.awt.Color;
import java.awt.Font;

/**
 * The value of one table cell: its input value and what the cell may set apart from its column
 * (data type, format, renderer, read-only, colours, font). Null means "as the column".
 */
public class XTableCellValue {

	private String inputValue;
	private String dataType;
	private String format;
	private ITableCellWidget renderer;
	/**
	 * Unlike the other fields it has no unset value; it starts as false.
	 */
	private boolean readOnly;
	private Color background;
	private Color foreground;
	private Font font;

	/**
	 * Only the input value is given; every override starts unset.
	 */
	public XTableCellValue(String inputValue) {
		this.inputValue = inputValue;
	}

	public String getInputValue() {
		return inputValue;
	}

	/**
	 * The setters only store the value. They fire no event and repaint nothing.
	 */
	public void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public ITableCellWidget getRenderer() {
		return renderer;
	}

	public void setRenderer(ITableCellWidget renderer) {
		this.renderer = renderer;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** The input value, which a combo box cell editor compares with its items. */
	public String toString() {
		return inputValue;
	}
}
