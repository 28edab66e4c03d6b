/*
 * Makes a borderless, transparent, left-aligned button with a hand cursor that acts as a
 * hyperlink. Hovering over an enabled button brightens the foreground color and underlines the
 * text. If JComponent's getBaseline(int,int) is found by reflection, paint draws the underline
 * itself, using the mouseIn flag that the listener sets. Otherwise the listener swaps in an
 * HTML-underlined copy of the text.
 */
package de.evmevel.skin.components.extra.xwidgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class XLinkButton extends JButton {
	/**
	 * Blank 16x16 icon that setIcon uses in place of null, so the text starts at the same offset
	 * whether or not a real icon is set.
	 */
	private static Icon reserveIcon = new Icon() {
		public void paintIcon(Component c, Graphics g, int x, int y) {
		}
		public int getIconWidth() {
			return 16;
		}
		public int getIconHeight() {
			return 16;
		}
	};
	
	private Color fgNormalColor;
	private Color fgHoverColor;
	private String normalText;
	private String hoverText;
	
	/**
	 * Stays null when the reflective lookup fails, which selects the HTML text swap instead of the
	 * painted underline.
	 */
	private Method baseLineGetter = null;
	private boolean mouseIn = false;
	
	
	public XLinkButton() {
		super();
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setHorizontalAlignment(SwingConstants.LEFT);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setOpaque(false);
		setIcon(null);
		setMargin(new Insets(0, 4, 0, 4));

		try {
			baseLineGetter = JComponent.class.getDeclaredMethod("getBaseline", new Class[]{Integer.TYPE, Integer.TYPE});
		} catch (Exception e) {
			baseLineGetter = null;
		}

		// The hover color is derived once here, and a later setForeground by a caller is
		// overwritten with this color when the mouse exits.
		fgNormalColor = super.getForeground();
		fgHoverColor = fgNormalColor.brighter();
		
		addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}

			public void mouseEntered(MouseEvent e) {
				if (isEnabled()) {
					mouseIn = true;
					if (baseLineGetter == null)
						setText(hoverText);
					setForeground(fgHoverColor);
				}
			}

			// Unlike mouseEntered, this resets the state even when the button is disabled, so a
			// button disabled while hovered still returns to normal.
			public void mouseExited(MouseEvent e) {
				mouseIn = false;
				if (baseLineGetter == null)
					setText(normalText);
				setForeground(fgNormalColor);
			}
		});
	}

	public XLinkButton(String text) {
		this();
		setButtonText(text);
	}
	
	private int getBaselineX() {
		try {
			// Adding 1 puts the line just under the glyphs, and any failure returns 0, which paint
			// treats as no underline.
			return 1 + ((Integer)baseLineGetter.invoke(this, new Object[]{new Integer(getWidth()), new Integer(getHeight())})).intValue();
		} catch (Exception e ) {
    		return 0;
		}
	}
  	
	public void paint(Graphics g) {
    	super.paint(g);
    	if (mouseIn && baseLineGetter != null) {
    		g.setColor(getForeground());
			try {
                                int baseLineX = getBaselineX();
                                if (baseLineX > 0) {
                                        int lineX = getInsets().left;
                                        Icon icon = getIcon();
                                        if (icon != null)
                                                lineX += getIconTextGap() + icon.getIconWidth();
                                        
                                        // The line starts after the left inset, the icon and the
                                        // gap, and it ends at the end of the text or at the right
                                        // inset, whichever comes first.
                                        g.drawLine(lineX, baseLineX, Math.min(getWidth() - getInsets().right, getFontMetrics(getFont()).stringWidth(getText()) + lineX), baseLineX);
      				}
			} catch(Exception e) {}
    	}
  	}
	
	public void setIcon(Icon icon) {
		if (icon == null)
			icon = reserveIcon;
		super.setIcon(icon);
	}
	
	public void setButtonText(String text) {
		normalText = text;
		hoverText = "<HTML><U>" + text;
  		setText(normalText);		
	}
	
	public String getButtonText() {
		return normalText;
	}
}
