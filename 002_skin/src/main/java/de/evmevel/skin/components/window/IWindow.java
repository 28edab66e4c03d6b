/*
 * Declares the window operations shared by the dialog and frame wrappers. It combines the widget
 * properties of IWindowDelegate with common AWT and Swing window methods, so callers can position,
 * size, show and listen to either kind of window through one type.
 */
package de.evmevel.skin.components.window;

import de.evmevel.skin.components.delegate.IWindowDelegate;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JMenuBar;

/**
 * Each method here has the signature of a java.awt or javax.swing window method, so a class
 * extending JDialog, like PDialog, inherits them and only has to code the IWindowDelegate part.
 */
public interface IWindow extends IWindowDelegate
{
	public int getX();

	public int getY();

	public Point getLocation();

	public void setLocation(Point p);

	/**
	 * gets the insets of the window
	 */
	public Insets getInsets();

	public int getWidth();

	public int getHeight();

	public Dimension getSize();

	public void setSize(Dimension d);

	public Cursor getCursor();

	public void setCursor(Cursor cursor);

	public Container getContentPane();

	public void setContentPane(Container contentPane);

	public JMenuBar getJMenuBar();

	public void setJMenuBar(JMenuBar menubar);

	public void addMouseListener(MouseListener l);

	public void removeMouseListener(MouseListener l);

	public void addKeyListener(KeyListener l);

	public void removeKeyListener(KeyListener l);

	public boolean isVisible();

	public void setVisible(boolean visible);

	public Color getBackground();

	public void invalidate();

	public void validate();

	public void pack();
	
	public void addComponentListener(ComponentListener listener);

}
