package de.evmevel.skin.components.delegate;

import de.evmevel.skin.components.extra.PopupListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * This interface defines methods implemented by a widget delegate.
 */
public interface IWidgetDelegate 
{
	/**
	 * The delimiter used by delegates until setDelimiter is called.
	 */
	public static final String DEFAULT_DELIMITER = ",";
	/**
	 * Adds a child representation.
	 */
	public abstract void addChild(Object representation);

	/**
	 * Removes a child representation.
	 */
	public abstract void removeChild(Object representation);

	/**
	 * Returns the widget's x coordinate.
	 * 
	 * @return positive integer
	 */
	public abstract int getLeft();

	/**
	 * Sets the widget's x coordinate.
	 * 
	 * @param x
	 *            positive integer
	 */
	public abstract void setLeft(int x);

	/**
	 * Return the widget's y coordinate.
	 * 
	 * @return positive integer
	 */
	public abstract int getTop();

	/**
	 * Sets the widget's y coordinate.
	 * 
	 * @param y
	 *            positive integer
	 */
	public abstract void setTop(int y);

	/**
	 * Get the widget's width.
	 * 
	 * @return positive integer
	 */
	public abstract int getWidthPixels();

	/**
	 * Sets the widget's width.
	 * 
	 * @param widthPixels
	 *            positive integer
	 */
	public abstract void setWidthPixels(int widthPixels);

	/**
	 * Returns the widget's height.
	 * 
	 * @return positive integer
	 */
	public abstract int getHeightPixels();

	/**
	 * Sets the widget's height.
	 * 
	 * @param heightPixels
	 *            positive integer
	 */
	public abstract void setHeightPixels(int heightPixels);

	/**
	 * Sets the widget's visibility.
	 * 
	 * @param widgetVisible
	 */
	public abstract void setWidgetVisible(boolean widgetVisible);

	/**
	 * Returns the widget's visibility.
	 * 
	 * @return boolean
	 */
	public abstract boolean isWidgetVisible();

	/**
	 * Updates the widget. The overall layout is revalidated and repainted.
	 */
	public abstract void updateWidget();

	/**
	 * Returns the delimiter for the return string of getSelectedValue.
	 */
	public abstract String getDelimiter();

	/**
	 * Sets the delimiter for the return string of getSelectedValue.
	 */
	public abstract void setDelimiter(String delimiter);

	/**
	 * Brings the widget to the top of the z-order.
	 */
	public abstract void toTop();

	/**
	 * The Swing component that holds the widget's geometry. Window delegates return null here.
	 */
	public JComponent getJComponent();
	
	/**
	 * Null when no popup menu is attached.
	 */
	public JPopupMenu getPopupMenu();
	
	/**
	 * Null when no popup menu is attached.
	 */
	public PopupListener getPopupListener();
}
