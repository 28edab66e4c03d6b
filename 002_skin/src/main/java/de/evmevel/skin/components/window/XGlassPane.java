/*
 * Transparent overlay used as a window's glass pane. It never claims mouse input, and once
 * evaluation mode is switched on it paints faint shapes and a text banner, scaled and centred,
 * over the window's contents.
 */
package de.evmevel.skin.components.window;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.JPanel;

public class XGlassPane
extends JPanel
{

	private AttributedString evaString;
	
	public XGlassPane() {
		setLayout(null);
		// Non-opaque, so super.paint fills no background and the content underneath stays visible.
		setOpaque(false);
		
		evaString = new AttributedString("Skin-Client  -  Evaluation Version");
		evaString.addAttribute(TextAttribute.SIZE, new Float(48f));
		evaString.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_ULTRABOLD);
	}
	
	/**
	 * Static and only ever set to true, so after setEvaluationMode every glass pane paints the
	 * overlay for the rest of the run.
	 */
	private static boolean evaluationMode = false;

	public static void setEvaluationMode() {
		evaluationMode = true;
	}
	
	/**
	 * Reporting no point as inside keeps mouse events going to the components below.
	 */
	public boolean contains(int x, int y) {
		return false;
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (! evaluationMode) return;
		
		Graphics2D g2 = (Graphics2D)g;
		
		double scale1 = getWidth() / 975.;
		double scale2 = getHeight() / 486.;
		// Taking the smaller ratio fits the drawing without distortion; for example, a 1950x486
		// pane gives ratios 2 and 1, so the scale is 1.
		double scale = (scale2 < scale1) ? scale2 : scale1;
				
		g2.translate((getWidth() - 775. * scale) / 2., (getHeight() - 426. * scale) / 2.);
		g2.scale(scale, scale);
	
		g2.setColor(new Color(0,0,255,20));
		
		Polygon threeLines = new Polygon();
		threeLines.addPoint(0, 0);
		threeLines.addPoint(0, 386);
		threeLines.addPoint(106, 386);
		threeLines.addPoint(106, 0);
		g2.fillPolygon(threeLines);

		Polygon diagonalLine = new Polygon();
		diagonalLine.addPoint(122, 386);
		diagonalLine.addPoint(199, 149);
		diagonalLine.addPoint(295, 149);
		diagonalLine.addPoint(255, 292);
		diagonalLine.addPoint(353, 292);
		diagonalLine.addPoint(249, 0);
		diagonalLine.addPoint(364, 0);
		diagonalLine.addPoint(484, 386);
		g2.fillPolygon(diagonalLine);
		

		Polygon leftRing = new Polygon();
		double xr = 121.;
		double xm = 654.;
		double ym = 121.;
		// Traces the right half of a radius-121 circle around (654,121), top then bottom, one
		// point per x step; the radius-23 arc at (642,126) below is traced bottom then top as an
		// inner edge of the same outline.
		for (double x = xm; x <= xm + xr; x += 1.) {
			leftRing.addPoint((int) x, (int)(ym - Math.pow(Math.pow(xr, 2.) - Math.pow(x - xm, 2.), 0.5)));
		}
		for (double x = xm + xr; x >= xm; x -= 1.) {
			leftRing.addPoint((int) x, (int)(ym + Math.pow(Math.pow(xr, 2.) - Math.pow(x - xm, 2.), 0.5)));
		}
		leftRing.addPoint(605, 242);
		leftRing.addPoint(605, 386);
		leftRing.addPoint(498, 386);
		leftRing.addPoint(498, 149);
		
		double xr2 = 23.;
		double xm2 = 642.;
		double ym2 = 126.;
		for (double x = xm2; x <= xm2 + xr2; x += 1.) {
			leftRing.addPoint((int) x, (int)(ym2 + Math.pow(Math.pow(xr2, 2.) - Math.pow(x - xm2, 2.), 0.5)));
		}
		for (double x = xm2 + xr2; x >= xm2; x -= 1.) {
			leftRing.addPoint((int) x, (int)(ym2 - Math.pow(Math.pow(xr2, 2.) - Math.pow(x - xm2, 2.), 0.5)));
		}
		
		leftRing.addPoint(498, 103);
		leftRing.addPoint(498, 0);
		leftRing.addPoint(605, 0);
		g2.fillPolygon(leftRing);
		
		// These hints affect only the text drawn next; the polygons above are filled without them.
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// A baseline at y 430 puts the banner below the 386-unit-high shapes.
		g2.drawString(evaString.getIterator(), 0, 430);

	}
}
