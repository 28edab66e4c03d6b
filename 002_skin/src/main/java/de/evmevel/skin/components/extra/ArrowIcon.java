package de.evmevel.skin.components.extra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** A simple combobox arrow icon with size preserving. 
 */
public class ArrowIcon
    implements Icon
{
    /**
     * The defaults 11x6 are only used for painting; the no-arg icon reports 0x0 because direction
     * stays 0.
     */
    private int width = 11;
    private int height = 6;
    private int direction;
    private Color color = Color.gray;


    /** Create a pseudo icon with size 0/0.*/
    public ArrowIcon()
    {
    }

    /** Create an arrow icon.
     *  @param dir The direction (1 = up, 3 = right, 5 = down).
     *  @param size The size in pixels.
     */
    public ArrowIcon(int dir, int size)
    {
	this(dir, size, null);
    }

    /** Create an arrow icon.
     *  @param dir The direction (1 = up, 3 = right, 5 = down).
     *  @param size The size in pixels.
     *  @param color The color or null (defaults to gray).
     */
    public ArrowIcon(int dir, int size, Color color)
    {
	// Make the size uneven to look better
	if ((size % 2) == 0)
	{ size--; }

	// Up and down arrows are wide and flat, others tall and narrow. Example: size 12 becomes 11,
	// giving 11x6 for up/down and 6x11 for right.
	if ((dir == 1) || (dir == 5))
	{
	    this.width = size;
	    this.height = (size+1)/2; 
	}
	else
	{
	    this.height = size;
	    this.width = (size+1)/2;
	}
	this.direction = dir;

	if(color != null)
	{this.color = color;}
    }

    /** Set a new direction.
     *  @param newdirection The new direction (1 = up, 3 = right, 5 = down).
     */
    public void setDirection(int newdirection)
    {direction = newdirection;}

    public int getIconWidth()
    {return (direction == 0) ? 0 : width;}

    public int getIconHeight()
    {return (direction == 0) ? 0 : height;}

    /**
     * Only directions 1, 5 and 3 paint anything; any other value draws nothing but still reports
     * its size unless it is 0.
     */
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
	g.setColor(color);

	// Coordinates are inclusive pixel positions, hence the -1; with width 11 at x=0 the tip sits
	// at 5 and the far edge at 10.
	int halfWidth = x + (width-1)/2;
	int endWidth = x + width-1;
	int halfHeight = y + (height-1)/2;
	int endHeight = y + height-1;

	if(direction == 1) // top
	{
	    g.fillPolygon(new int[]{x,halfWidth,endWidth},
			  new int[]{endHeight,y,endHeight},
			  3);
	}
	else if(direction == 5) // down
	{
	    g.fillPolygon(new int[]{x,halfWidth,endWidth},
			  new int[]{y,endHeight,y},
			  3);
	}
	else if(direction == 3) // right
	{
	    g.fillPolygon(new int[]{x,endWidth,x},
			  new int[]{y,halfHeight,endHeight},
			  3);
	}
    }
}
