package de.evmevel.skin.components.extra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

/** A canvas to draw shapes onto an icon. */
public class CanvasIcon
    implements Icon
{
    /**
     * Shapes are painted in insertion order, so later shapes cover earlier ones.
     */
    private Vector shapes = new Vector();
    private int width = 100;
    private int height = 100;
    private Color background = Color.white;

   /** Returns the nominal width of the painter's icon. */
    public int getIconWidth()
    { return width; }

   /** Sets the nominal width of the painter's icon. */
    public void setIconWidth(int desiredWidth)
    { this.width = desiredWidth; }

   /** Returns the nominal height of the painter's icon. */
    public int getIconHeight()
    { return height; }

   /** Sets the nominal height of the painter's icon. */
    public void setIconHeight(int desiredHeight)
    { this.height = desiredHeight; }

   /** Returns the background color. */
    public Color getBackground()
    { return background; }

   /** Sets the background color. */
    public void setBackground(Color  desiredBGColor)
    { this.background = desiredBGColor; }

    /** Adds a line to this icon. */
   public void drawLine(Color c, int x1, int y1, int x2, int y2)
   { shapes.add(new Line(c, x1, y1, x2, y2)); }

    /** Adds an oval outline to this icon. */
   public void drawOval(Color c, int x, int y, int width, int height)
   { shapes.add(new Oval(c, x, y, width, height, false)); }

    /** Adds an filled oval to this icon. */
   public void fillOval(Color c, int x, int y, int width, int height)
   { shapes.add(new Oval(c, x, y, width, height, true)); }

    /** Adds an rectangle outline to this icon. */
   public void drawRect(Color c, int x, int y, int width, int height)
   { shapes.add(new Rectangle(c, x, y, width, height, false)); }

    /** Adds an filled rectangle to this icon. */
   public void fillRect(Color c, int x, int y, int width, int height)
   { shapes.add(new Rectangle(c, x, y, width, height, true)); }

    /** Adds a string to this icon. */
   public void drawString(Color c, int x, int y, String text)
   { shapes.add(new Text(c, x, y, text)); }

   /** Removes all shapes. */
   public void clean()
   { shapes = new Vector(); }

   /**Paints the icon to the given graphics. */
   public void paintIcon(Component comp, Graphics g, int x, int y)
   {
	g.setColor(background);
	// The background is filled one pixel short of width and height, matching the outline
	// rectangles below.
	g.fillRect(x, y, width-1, height-1);

        // Shape coordinates are relative to the icon origin; each shape adds the paint offset x/y
        // itself.
        Enumeration e = shapes.elements();
	while(e.hasMoreElements())
	{((Shape)e.nextElement()).paintTo(g, x, y);}
   }

    /**
     * Each shape keeps its own color and sets it on the Graphics before drawing, so shapes never
     * inherit the previous color.
     */
    private abstract class Shape
    {
        private Color color;

        public Shape(Color c)
        { this.color = c; }

        protected void setColor(Graphics g)
        { g.setColor(color); }

        public abstract void paintTo(Graphics g, int x, int y);
    }

    private class Line extends Shape
    {
	private int x1;
	private int y1;
	private int x2;
	private int y2;

	public Line(Color c, int x1, int y1, int x2, int y2)
	{
	    super(c);
	    this.x1 = x1;
	    this.y1 = y1;
	    this.x2 = x2;
	    this.y2 = y2;
	}

        public void paintTo(Graphics g, int x, int y)
        {
            setColor(g);
	    g.drawLine(x+x1, y+y1, x+x2, y+y2);
        }
    }

    private class Oval extends Shape
    {
        private int x;
	private int y;
	private int width;
	private int height;
        private boolean fill;

	public Oval(Color c, int x, int y, int width, int height, boolean fill)
	{
	    super(c);
	    this.x = x;
	    this.y = y;
	    this.width = width;
	    this.height = height;
            this.fill = fill;
	}

        /**
         * Filled ovals use the full size while outlines subtract one, because AWT outlines cover
         * width+1 by height+1 pixels; both then cover the same area.
         */
        public void paintTo(Graphics g, int x, int y)
        {
            setColor(g);
            if(fill)
            {g.fillOval(x+this.x, y+this.y, this.width, this.height);}
            else
            { g.drawOval(x+this.x, y+this.y, this.width-1, this.height-1);}
        }
    }

    private class Rectangle extends Shape
    {
        private int x;
	private int y;
	private int width;
	private int height;
        private boolean fill;

	public Rectangle(Color c, int x, int y, int width, int height, boolean fill)
	{
	    super(c);
	    this.x = x;
	    this.y = y;
	    this.width = width;
	    this.height = height;
            this.fill = fill;
	}

        /**
         * As with ovals, outlines shrink by one so a 10x10 outline and a 10x10 fill cover the same
         * 10x10 pixels.
         */
        public void paintTo(Graphics g, int x, int y)
        {
            setColor(g);
            if(fill)
            {g.fillRect(x+this.x, y+this.y, this.width, this.height);}
            else
            { g.drawRect(x+this.x, y+this.y, this.width-1, this.height-1);}
        }
    }

    private class Text extends Shape
    {
        private int x;
	private int y;
	private String text;

	public Text(Color c, int x, int y, String text)
	{
	    super(c);
	    this.x = x;
	    this.y = y;
	    this.text = text;
	}

        /**
         * The y position is the text baseline, so text at y=0 is drawn above the icon.
         */
        public void paintTo(Graphics g, int x, int y)
        {
            setColor(g);
	    g.drawString(text, x+this.x, y+this.y);
        }
    }
}
