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
    super(dim, dim, dim, dim);
    // Icons are stored in compass order, so each index matches the constant of the same name
    // (NORTH is 1, SOUTH is 5).
    icons = new Icon[] {northWest, north, northEast, east, southEast, south, southWest, west };
  }

  /**
   * Reports opaque, so every icon is expected to cover its whole tile.
   */
  public boolean isBorderOpaque() {
    return true;
  }

  /**
   * Paints relative to the component's full size rather than the passed width and height, and
   * ignores x and y.
   */
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    // Right and bottom strips start one inset in from the far edges; with a 100-pixel width and
    // dim 8, dx is 92.
    int dx = c.getWidth() - right;
    int dy = c.getHeight() - bottom;
    // The tile step along each side is the icon size; a zero-sized edge icon never advances the
    // loop.
    int northSize = icons[1].getIconWidth();
    int southSize = icons[5].getIconWidth();
    int westSize = icons[7].getIconHeight();
    int eastSize = icons[3].getIconHeight();

    // Top border
    for (int i = left; i < c.getWidth(); i += northSize)
      icons[1].paintIcon(c, g, i, 0);

    // Right side
    for (int i = top; i < c.getHeight(); i += eastSize)
      icons[3].paintIcon(c, g, dx, i);

    // Bottom border
    for (int i = left; i < c.getWidth(); i += southSize)
      icons[5].paintIcon(c, g, i, dy);

    // Left side
    for (int i = top; i < c.getHeight(); i += westSize)
      icons[7].paintIcon(c, g, 0, i);

    // Corners
    icons[0].paintIcon(c, g, 0, 0);
    // Corners are painted after the tiled edges so they cover any tile that ran into a corner.
    icons[2].paintIcon(c, g, dx, 0);
    icons[4].paintIcon(c, g, dx, dy);
    icons[6].paintIcon(c, g, 0, dy);
  }

}
