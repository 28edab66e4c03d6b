/*
 * Hands out Swing borders chosen by a numeric kind and a round-corner flag. The shared lowered
 * round border and the two default shadow borders are created on the first request. Later calls
 * return those same static instances, while the colored variants are built fresh on each call.
 */
package de.evmevel.skin.components.extra.border;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class XBorderFactory {

  private static RoundBorder roundBorder;

  private static ShadowBorder loweredShadowBorder, raisedShadowBorder;

  public static final int ROUND_EDGE_RADIUS = 4;

  /**
   * 
   * @param c -
   *          Farbe des flachen Borders (Art 1)
   * @param hydrodruckorderCnst -
   *          Art des Borders
   * @param hasRoundEdge -
   *          abgerundete Ecken
   * @return Border
   */
  public static Border getBorder(Color c, int hydrodruckorderCnst, boolean hasRoundEdge) {
    // With round corners, kind 1 gives a plain border that uses color c for both highlight and
    // shadow, and any other kind gives the shared lowered border.
    if (hasRoundEdge) {
      if (hydrodruckorderCnst == 1)
        return new RoundBorder(RoundBorder.PLAIN, ROUND_EDGE_RADIUS, c, c);
      if (roundBorder == null)
        roundBorder = new RoundBorder(RoundBorder.LOWERED, ROUND_EDGE_RADIUS);
      return roundBorder;
    }

    if (hydrodruckorderCnst == 1)
      return BorderFactory.createLineBorder(c, 1);
    else if (hydrodruckorderCnst == 2)
      return BorderFactory.createEtchedBorder();

    // Kinds other than 1 and 2 become a gap of kind minus 2 pixels, with a lowered shadow outside
    // it and a raised shadow inside it. For example, kind 5 leaves a 3-pixel gap.
    int theInset = hydrodruckorderCnst - 2;
    Border theEmptyBorder = BorderFactory.createEmptyBorder(theInset, theInset, theInset, theInset);
    return BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(createLoweredShadowBorder(), theEmptyBorder), createRaisedShadowBorder());
  }

  public static ShadowBorder createLoweredShadowBorder() {
    if (loweredShadowBorder == null)
      loweredShadowBorder = new ShadowBorder(1);
    return loweredShadowBorder;
  }

  public static ShadowBorder createRaisedShadowBorder() {
    if (raisedShadowBorder == null)
      raisedShadowBorder = new ShadowBorder(0);
    return raisedShadowBorder;
  }

  public static ShadowBorder createRaisedShadowBorder(Color hi, Color lo) {
    return new ShadowBorder(0, hi, lo);
  }
}
