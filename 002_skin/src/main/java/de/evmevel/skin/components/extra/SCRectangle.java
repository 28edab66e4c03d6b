/*
 * Draws a rounded rectangle by hand: paintComponent fills the background, then paintBorderRect
 * strokes the border over it. Each setter stores its value and calls repaint, so the next paint
 * uses it.
 */
package de.evmevel.skin.components.extra;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A rectangle with an optionally rounded border of a given width and colour, filled with a
 * background colour.
 */
public class SCRectangle extends JComponent {

	private int borderWidth = 1;
	/**
	 * Starts at 0, which gives square corners. The round-rect calls take an arc diameter, so the
	 * radius is doubled there.
	 */
	private int borderRadius;
	private Color borderColor = Color.BLACK;
	private Color bgColor1;

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		repaint();
	}

	public int getBorderRadius() {
		return borderRadius;
	}

	public void setBorderRadius(int borderRadius) {
		this.borderRadius = borderRadius;
		repaint();
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		repaint();
	}

	public Color getBgColor1() {
		return bgColor1;
	}

	public void setBgColor1(Color bgColor1) {
		this.bgColor1 = bgColor1;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		// Works on a copy of the Graphics, so the antialiasing hint and the stroke do not carry
		// over to later painting. The copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (bgColor1 != null) {
			g2.setColor(bgColor1);
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), 2 * borderRadius, 2 * borderRadius);
		}
		paintBorderRect(g2);
		g2.dispose();
	}

	/** Draws the border inside the bounds; nothing with a width of 0. */
	protected void paintBorderRect(Graphics2D g2) {
		if (borderWidth <= 0 || borderColor == null) {
			return;
		}
		g2.setColor(borderColor);
		g2.setStroke(new BasicStroke(borderWidth));
		// A stroke is centred on its path, so the path is moved in by half the width and shrunk by
		// the whole width to keep the stroke inside the bounds. For example, width 4 on 100x50
		// gives a 96x46 path at (2,2), and the stroke covers 0 to 100.
		int half = borderWidth / 2;
		g2.drawRoundRect(half, half, getWidth() - borderWidth, getHeight() - borderWidth, 2 * borderRadius, 2 * borderRadius);
	}
}
