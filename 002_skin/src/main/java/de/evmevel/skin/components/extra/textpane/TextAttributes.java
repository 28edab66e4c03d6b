/*
 * Collects the font and paragraph attributes of one AttributeSet and narrows them against further
 * sets, so that only values shared by all of them survive and any field that differs becomes null.
 * The constructor seeds every field from the first set, then check() is called once for each
 * further set, and toString() renders the result, printing an empty string for each null field.
 */
package de.evmevel.skin.components.extra.textpane;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * text attributes to get the user input from a AttributeSet. Only unambiguous
 * attributes are handled, the others are ignored.
 *  
 * @see javax.swing.text.StyleConstants.FontConstants
 **/
public class TextAttributes {
	/**
	 * These FALSE initializers are always overwritten by the constructor; after check() a null
	 * field means the compared sets disagree on that attribute.
	 */
	private Boolean bold = Boolean.FALSE;
	private Boolean italic = Boolean.FALSE;
	private Boolean underline = Boolean.FALSE;
	private Integer fontSize;
	private String fontFamily;
	private Color foreground;
	private Integer alignment;

	private static final String UNKNOWN = "";
	private static final String TRUE = "TRUE";
	private static final String FALSE = "FALSE";

	/**
	 * only the valid fields for the input are filled.
	 */
	public TextAttributes(AttributeSet attr) {
		this.bold = getBoolean(attr, StyleConstants.Bold);
		this.italic = getBoolean(attr, StyleConstants.Italic);
		this.underline = getBoolean(attr, StyleConstants.Underline);
		// Like the boolean fields, these take the StyleConstants default when the attribute is
		// absent, and check() never revives a null.
		this.fontSize = Integer.valueOf(StyleConstants.getFontSize(attr));
		this.fontFamily = StyleConstants.getFontFamily(attr);
		this.foreground = StyleConstants.getForeground(attr);
		this.alignment = Integer.valueOf(StyleConstants.getAlignment(attr));
	}

	/**
	 * if the attribute is not set, it will return FALSE.
	 * @param styleConstant StyleConstants.Bold, StyleConstants.Italic, StyleConstants.Underline
	 */
	private Boolean getBoolean(AttributeSet attr, Object styleConstant) {
		Boolean result;
		
		// The cast assumes the attribute value is a Boolean; a value of any other type throws
		// ClassCastException.
		result = (Boolean) attr.getAttribute(styleConstant);
		if (result == null) {
			result = Boolean.FALSE;
		}
		return result;
	}

	/**
	 * reduces the fields that have differences to null.
	 */
	public void check(AttributeSet attr) {
		// Each comparison uses the StyleConstants getter, which supplies its default when attr
		// lacks the key, so a set without Bold matches a stored FALSE.
		if (this.bold != null) {
			if (this.bold.booleanValue() != StyleConstants.isBold(attr)) {
				this.bold = null;
			}
		}
		if (this.italic != null) {
			if (this.italic.booleanValue() != StyleConstants.isItalic(attr)) {
				this.italic = null;
			}
		}
		if (this.underline != null) {
			if (this.underline.booleanValue() != StyleConstants.isUnderline(attr)) {
				this.underline = null;
			}
		}
		if (this.fontSize != null) {
			if (this.fontSize.intValue() != StyleConstants.getFontSize(attr)) {
				this.fontSize = null;
			}
		}
		if (this.fontFamily != null) {
			if (this.fontFamily.equals(StyleConstants.getFontFamily(attr)) == false) {
				this.fontFamily = null;
			}
		}
		if (this.foreground != null) {
			// Color.equals also compares alpha, so two colours with equal RGB but different alpha
			// become null even though toString prints only RGB.
			if (this.foreground.equals(StyleConstants.getForeground(attr)) == false) {
				this.foreground = null;
			}
		}
		if (this.alignment != null) {
			if (this.alignment.intValue() != StyleConstants.getAlignment(attr)) {
				this.alignment = null;
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("font:").append(getString(this.fontFamily));
		buffer.append(",size:").append(getInteger(this.fontSize));
		buffer.append(",bold:").append(getBoolean(this.bold));
		buffer.append(",italic:").append(getBoolean(this.italic));
		buffer.append(",underline:").append(getBoolean(this.underline));
		buffer.append(",foreground:").append(getColor(this.foreground));
		buffer.append(",alignment:").append(getAlignment());
		
		return buffer.toString();
	}
	
	private String getBoolean(Boolean value) {
		if (value == null) {
			return UNKNOWN;
		}
		return value.booleanValue() ? TRUE : FALSE;
	}

	private String getInteger(Integer value) {
		if (value == null) {
			return UNKNOWN;
		}
		return value.toString();
	}
	
	private String getColor(Color value) {
		if (value == null) {
			return UNKNOWN;
		}
		{
			// Each component from 0 to 255 becomes two hex digits, so red 255, green 8 and blue 0
			// give "ff0800".
			StringBuffer buffer = new StringBuffer(6);
			buffer.append(toHex(value.getRed()));
			buffer.append(toHex(value.getGreen()));
			buffer.append(toHex(value.getBlue()));
			
			return buffer.toString();
		}
	}

	private String getString(String value) {
		if (value == null) {
			return UNKNOWN;
		}
		return value;
	}

	private String getAlignment() {
		if (this.alignment == null) {
			return UNKNOWN;
		}
		// An alignment value outside the four known constants prints as an empty string, the same
		// output as a null field.
		switch(this.alignment.intValue()) {
		case StyleConstants.ALIGN_LEFT:
			return "left";
		case StyleConstants.ALIGN_CENTER:
			return "center";
		case StyleConstants.ALIGN_RIGHT:
			return "right";
		case StyleConstants.ALIGN_JUSTIFIED:
			return "justified";
		default:
			return UNKNOWN;
		}
	}
	
    private static String toHex(int number) {
       String result = Integer.toHexString(number);
       // Single hex digits are left-padded to keep two characters per component, so 10 gives "a"
       // and then "0a"; Color components are never negative, so this check only catches 0 to 15.
       if (number<=0x0f) {
          result = "0" + result;
       }
       return result;
      }

}
