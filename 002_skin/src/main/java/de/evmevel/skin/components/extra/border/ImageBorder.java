/*
 * Paints a border around a component from eight icons held in one array, ordered by the compass
 * constants below. The four edge icons are tiled along each side starting at the inset corner. The
 * four corner icons are then drawn at the component's corners. The border reports equal insets on
 * all sides and declares itself opaque.
 */
package de.evmevel.skin.components.extra.border;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

/**
 * Border painted from eight icons: four corner icons and four edge icons
 * that are tiled along the sides.
 */
public class ImageBorder extends EmptyBorder {

  /**
   * Each constant is an index into icons and matches the order of the constructor's parameters,
   * going clockwise from the top-left corner.
   */
  public static final int NORTH_WEST = 0;

  public static final int NORTH = 1;

  public static final int NORTH_EAST = 2;

  public static final int EAST = 3;

  public static final int SOUTH_EAST = 4;

  public static final int SOUTH = 5;

  public static final int SOUTH_WEST = 6;

  public static final int WEST = 7;

  private Icon[] icons;

  public ImageBorder(int dim,
                     Icon northWest,
                     Icon north,
                     Icon northEast,
                     Icon east,
                     Icon southEast,
                     Icon south,
                     Icon southWest,
                     Icon west) {
    // The single dim value becomes all four insets, so the right and bottom offsets used while
    // painting both equal dim.
    super(dim, dim, dim, dim);
    icons = new Icon[] {northWest, north, northEast, east, southEast, south, southWest, west };
  }

  public boolean isBorderOpaque() {
    return true;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    // Positions come from the component's own size, not from the width and height passed in. For
    // example, with a component width of 100 and dim 8, dx is 92, so the east column and the right
    // corners start 8 pixels from the right edge.
    int dx = c.getWidth() - right;
    int dy = c.getHeight() - bottom;
    int northSize = icons[NORTH].getIconWidth();
    int southSize = icons[SOUTH].getIconWidth();
    int westSize = icons[WEST].getIconHeight();
    int eastSize = icons[EAST].getIconHeight();

    // Top border
    for (int i = left; i < c.getWidth(); i += northSize)
      icons[NORTH].paintIcon(c, g, i, 0);

    // Right side
    for (int i = top; i < c.getHeight(); i += eastSize)
      icons[EAST].paintIcon(c, g, dx, i);

    // Bottom border
    for (int i = left; i < c.getWidth(); i += southSize)
      icons[SOUTH].paintIcon(c, g, i, dy);

    // Left side
    for (int i = top; i < c.getHeight(); i += westSize)
      icons[WEST].paintIcon(c, g, 0, i);

    // Corners
    icons[NORTH_WEST].paintIcon(c, g, 0, 0);
    icons[NORTH_EAST].paintIcon(c, g, dx, 0);
    icons[SOUTH_EAST].paintIcon(c, g, dx, dy);
    icons[SOUTH_WEST].paintIcon(c, g, 0, dy);
  }

}
