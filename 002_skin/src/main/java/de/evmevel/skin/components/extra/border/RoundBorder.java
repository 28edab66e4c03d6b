package de.evmevel.skin.components.extra.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.Border;

public class RoundBorder implements Border {

  protected int etchType;

  protected int radius;

  protected Color highlight;

  protected Color shadow;

  public static final int PLAIN = 0;

  public static final int RAISED = 1;

  public static final int LOWERED = 2;

  /**
   * Creates a border where roundRadius defaults to 10 and etchType defaults to LOWERED.
   */

  public RoundBorder() {
    this(LOWERED, 10);
  }

  /**
   * Creates a border with the given etchType and arc radius; highlight and shadow are derived from the component background.
   * 
   * @param type
   * @param arc
   */
  public RoundBorder(int type, int arc) {
    this(type, arc, null, null);
  }

  /**
   * Creates a border where roundRadius defaults to 20 and where highlight and shadow is set to the given colors.
   * 
   * @param etchType
   * @param hi
   * @param shadow
   */
  public RoundBorder(int etchType, Color hi, Color shadow) {
    this(etchType, 20, hi, shadow);
  }

  /**
   * Creates a border with the given etchType and arc radius where highlight and shadow is set to the given colors.
   * 
   * @param etchType
   * @param arc
   * @param hi
   * @param shadow
   */
  public RoundBorder(int etchType, int arc, Color hi, Color shadow) {
    this.etchType = etchType;
    radius = arc;
    highlight = hi;
    this.shadow = shadow;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    int w = width;
    int h = height;
    int r = radius;

    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Translating lets all drawing below use coordinates relative to the border's origin; the
    // closing translate undoes it for later painting.
    g.translate(x, y);

    // LOWERED draws the shadow outline first and the highlight over it, while RAISED draws the
    // shadow edges first and the highlight outline last, so the two types swap which colour lands
    // on top.
    if (etchType == LOWERED) {
      g.setColor(getShadowColor(c));
      g.drawRoundRect(0, 0, w - 2, h - 2, 2 * r, 2 * r);
    }
    // PLAIN falls through to the shadow colour, so with equal highlight and shadow colours it
    // gives a single-colour round line.
    g.setColor(etchType == LOWERED ? getHighlightColor(c) : getShadowColor(c));
    // Paint the straight edges (left, top, bottom, right)
    g.drawLine(1, h - r - 2, 1, r + 1);
    g.drawLine(r + 1, 1, w - r - 2, 1);
    g.drawLine(r, h - 1, w - r - 1, h - 1);
    g.drawLine(w - 1, h - r - 1, w - 1, r);
    // Paint the arcs
    g.drawArc(1, 1, 2 * r, 2 * r, 90, 90);
    g.drawArc(1, h - 2 * r - 1, 2 * r, 2 * r, 180, 90);
    g.drawArc(w - 2 * r - 1, h - 2 * r - 1, 2 * r, 2 * r, -90, 90);
    g.drawArc(w - 2 * r - 1, 1, 2 * r, 2 * r, 0, 90);
    if (etchType == RAISED) {
      g.setColor(getHighlightColor(c));
      g.drawRoundRect(0, 0, w - 2, h - 2, 2 * r, 2 * r);
    }

    g.translate(-x, -y);
  }

  public Insets getBorderInsets(Component c) {
    // The inset is radius times cos 45° plus 2, truncated; for radius 10 that is 7.07 + 2, giving
    // 9.
    int inset = (int) (radius * Math.cos(Math.PI / 4d) + 2d);
    return new Insets(inset, inset, inset, inset);
  }

  public Insets getBorderInsets(Component c, Insets insets) {
    int inset = (int) (radius * Math.cos(Math.PI / 4d) + 2d);
    insets.bottom = insets.right = insets.top = insets.left = inset;
    return insets;
  }

  public boolean isBorderOpaque() {
    return false;
  }

  public int getEtchType() {
    return etchType;
  }

  public Color getHighlightColor(Component c) {
    // With no highlight colour set, it is derived from the component background each time it is
    // painted.
    return (highlight != null) ? highlight : c.getBackground().brighter();
  }

  /**
   * Returns the stored colour, which is null when the colours are derived from the background.
   */
  public Color getHighLightColor() {
    return highlight;
  }

  public Color getShadowColor(Component c) {
    return (shadow != null) ? shadow : c.getBackground().darker();
  }

  public Color getShadowColor() {
    return shadow;
  }
}
