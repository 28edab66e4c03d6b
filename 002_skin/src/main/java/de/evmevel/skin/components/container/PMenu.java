/*
 * A JMenu that works in one of three modes: a plain sub menu, a stand-alone menu bar, or a popup
 * menu. Which of menuBar and popupMenu is set decides the mode. getJMenuBar and getJPopupMenu
 * switch modes through setMenuType. Item adding and removing, and visibility, are routed to
 * whichever holder is active. showPopup switches to popup mode and works out a location when none
 * is given.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.IWindowDelegate;
import de.evmevel.skin.components.fieldlevel.PTree;
import de.evmevel.skin.components.fieldlevel.child.PTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class PMenu extends JMenu
{
	/**
	 * Values returned by getMenuType and accepted by setMenuType; any other value passed to
	 * setMenuType changes nothing.
	 */
	public static final int MENU_TYPE_SUB_MENU  = 0;
	public static final int MENU_TYPE_POPUP_MENU  = 1;
	public static final int MENU_TYPE_MENU_BAR  = 2;

	/**
	 * At most one of menuBar and popupMenu is non-null, because each setMenuType branch clears the
	 * other; both null means plain sub menu mode.
	 */
	private JMenuBar  menuBar = null;
	private JPopupMenu popupMenu = null;
	
	/**
	 * Only applied to the popup, each time getJPopupMenu is called.
	 */
	private boolean lightWeightEnabled = true;
	
	
	/**
	 * Gives the bar's height in menu bar mode and -1 in either other mode.
	 */
	public int getHeightPixels()
	{
		if ( menuBar != null )
			return menuBar.getHeight();
		else
			return -1;
	}

	public boolean isVisible()
	{
		if ( menuBar != null )
			return menuBar.isVisible();
		else if ( popupMenu != null )
			return popupMenu.isVisible();
		else
			return super.isVisible();
	}

	/**
	 * Showing or hiding a bar changes the window's layout, so the enclosing window is asked to
	 * update itself afterwards.
	 */
	public void setVisible(boolean visible)
	{
		if ( menuBar != null )
		{
			menuBar.setVisible(visible);
			updateWindow();
		}
		else if ( popupMenu != null )
			popupMenu.setVisible(visible);
		else
			super.setVisible(visible);
	}

	/**
	 * Walks up from the menu bar to the enclosing window and lets it update itself.
	 */
	private void updateWindow()
	{
		// The walk starts at the bar and climbs parents until the first IWindowDelegate, which is
		// updated; if the bar has no such ancestor, nothing happens.
		Container oneCont = menuBar;
		do
		{
			oneCont = oneCont.getParent();
			if ( oneCont == null )
				break;
			if ( oneCont instanceof IWindowDelegate )
			{
				((IWindowDelegate)oneCont).updateWidget();
				break;
			}
		} while ( true );
	}

	public int getMenuType()
	{
		if ( menuBar != null )
			return MENU_TYPE_MENU_BAR;
		else if ( popupMenu != null )
			return MENU_TYPE_POPUP_MENU;
		else
			return MENU_TYPE_SUB_MENU;
	}

	public void setMenuType(int menuType)
	{
		// The null check makes repeated calls, such as every getJMenuBar, do nothing once the bar
		// exists, so components are copied only the first time.
		if ( menuType == MENU_TYPE_MENU_BAR && menuBar == null )
		{
			// The text is set before measuring, so the preferred size read next reflects that
			// text.
			setText("X");
			menuBar = new JMenuBar();
			Dimension dim = null;
			// Any exception from measuring is swallowed; the bar then keeps its own default
			// preferred size.
			try
			{
				dim = getPreferredSize();
			}
			catch(Exception e)
			{
				dim = null;
			}
			if ( dim != null )
				menuBar.setPreferredSize(dim);
			popupMenu = null;

			// Adding an AWT component to a new container removes it from its old parent, so the
			// menu's existing items move into the bar.
			Component[] c = getMenuComponents();
			for ( int i = 0; i < c.length; i++ )
			{
				menuBar.add(c[i]);
			}
		}
		else if ( menuType == MENU_TYPE_POPUP_MENU && popupMenu == null )
		{
			menuBar = null;
			// Popup mode reuses the JMenu's own popup menu, so items already added to the menu
			// stay visible in it.
			popupMenu = getPopupMenu();
		}
		else if ( menuType == MENU_TYPE_SUB_MENU )
		{
			menuBar = null;
			popupMenu = null;
		}
			
	}

	public void setLightWeightEnabled(boolean lightWeightEnabled)
	{
		this.lightWeightEnabled = lightWeightEnabled;
	}

	public boolean isLightWeightEnabled()
	{
		return lightWeightEnabled;
	}

	public JMenuBar getJMenuBar()
	{
		// Calling this getter switches the menu into bar mode as a side effect.
		setMenuType(MENU_TYPE_MENU_BAR);
		return menuBar;
	}

	public JPopupMenu getJPopupMenu()
	{
		setMenuType(MENU_TYPE_POPUP_MENU);
		popupMenu.setLightWeightPopupEnabled(lightWeightEnabled);
		return popupMenu;
	}

	/**
	 * JMenuItems go through the overridden add so they land in the active holder; other components
	 * use JMenu's own add.
	 */
	public void addChild(Object comp)
	{
		if ( comp instanceof JMenuItem )
			add((JMenuItem)comp);
		else if ( comp instanceof Component )
			super.add((Component)comp);
	}

	public void removeChild(Object comp)
	{
		if ( comp instanceof JMenuItem )
			remove((JMenuItem)comp);
		else if ( comp instanceof Component )
			super.remove((Component)comp);
	}
	/*
	 * (non-Javadoc)
	 * @see javax.swing.JMenu#add(javax.swing.JMenuItem)
	 */
	public JMenuItem add(JMenuItem item)
	{
		// In menu bar mode the result stays null; revalidate makes the bar lay out the new item.
		JMenuItem rc = null;
		if ( menuBar != null )
		{
			menuBar.add(item);
			menuBar.revalidate();
		}
		else if ( popupMenu != null )
			rc = popupMenu.add(item);
		else
			rc = super.add(item);
		return rc;
	}
	/*
	 * (non-Javadoc)
	 * @see javax.swing.JMenu#remove(javax.swing.JMenuItem)
	 */
	public void remove(JMenuItem item)
	{
		if ( menuBar != null )
		{
			menuBar.remove(item);
			menuBar.revalidate();
		}
		else if ( popupMenu != null )
			popupMenu.remove(item);
		else
			super.remove(item);
	}
	/**
	 * 
	 * @param invoker
	 * @param x
	 * @param y
	 */
	public void showPopup(Object invoker, int x, int y)
	{
		Component component = null;
		// Getting the popup also switches the menu into popup mode.
		JPopupMenu popup = getJPopupMenu();

		if ( invoker instanceof Component )
			component = (Component)invoker;

		// Only when both coordinates are negative is a location computed; one negative value is
		// passed through unchanged.
		if ( x < 0 && y < 0 )
		{
			PTree tree = null;
			if ( invoker instanceof PTree )
				tree = (PTree)invoker;
			if ( invoker instanceof PTreeNode )
				tree = ((PTreeNode)invoker).getPTree();

			if ( tree != null )
			{
				component = tree;
				Point p = tree.getPreferredPopupLocation();
				x = p.x;
				y = p.y;
			}
			else if ( invoker instanceof Component )
			{
				component = (Component)invoker;
				Dimension dim = popup.getPreferredSize();
				// The popup is centred on the invoker, but never closer than 10 to its top-left
				// corner. For example, a 300x200 invoker and a 100x80 popup give x=100 and y=60,
				// while a 50-wide invoker gives (50-100)/2=-25, which becomes 10.
				x = Math.max((component.getWidth() - dim.width)/2, 10);
				y = Math.max((component.getHeight() - dim.height)/2, 10);
			}
		}

		// If the invoker is not a Component and no tree was found, nothing is shown.
		if ( component != null )
		{
			popup.show(component, x, y);
		}
	}
}
