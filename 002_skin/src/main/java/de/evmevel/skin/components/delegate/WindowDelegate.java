/*
 * Adapts an IWindow to the widget delegate interface by making the window's content pane a
 * BorderLayout panel, with a PFrame content area in the center, a status bar to the south and,
 * once added, a toolbar to the north. Sizes are tracked as a content size rather than as the outer
 * window size. Programmatic size changes go through updateSize, which repacks the window. User
 * resizes are caught by a component listener that shifts the content size by the same delta and
 * notifies IPWindowListener listeners. addChild and removeChild send menus, toolbars and other
 * children to their places.
 */
package de.evmevel.skin.components.delegate;

import de.evmevel.skin.client.event.EventHandler;
import de.evmevel.skin.components.container.PFrame;
import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.event.IPWindowListener;
import de.evmevel.skin.components.event.PWindowEvent;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.XStatusBar;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.components.window.IWindow;
import de.evmevel.skin.components.window.PWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.EventListenerList;

/**
 * The WindowDelegate class defines an internal interface for accessing Skin
 * windows.
 */
public class WindowDelegate implements IWindowDelegate
{
  protected IWindow window;
  protected JPanel container = new JPanel(new BorderLayout());
  protected PFrame content = new PFrame();
  protected XStatusBar statusBar = new XStatusBar();
  protected JToolBar toolBar = null;
  protected String delimiter = ",";
  private EventListenerList listenerList = new EventListenerList();
  /**
   * True while the delegate itself repacks the window, so the resize listener ignores those
   * events; because it starts true, user resizes are ignored until updateSize has run once and set
   * it to false.
   */
  private boolean resizedByProgram = true;
  /**
   * Requested size of the content area, not of the window; it stays 0x0 until both width and
   * height are set, because updateSize does nothing while either is zero or negative.
   */
  private Dimension contentSize = new Dimension();
  /**
   * Window size recorded after the last repack, used as the baseline for measuring how far a user
   * resize moved.
   */
  private Dimension windowSize = new Dimension();
	/**
	 * Set only when the window is a PWindow; an embedded PWindow is then sized directly instead of
	 * through contentSize.
	 */
	private PWindow pWin = null;
	
	private PopupListener popupListener;
  
  /**
   * The PMenu objects last added as menu bar and as popup menu, kept so that removeChild can
   * recognise them by identity.
   */
  private PMenu menuBarDummy, popupMenuDummy;

  /**
   * Constructor. Creates a new delegate for the given IWindow<br>.
   * 
   * @param window
   *            Window that shall use the delegate.
   */
  public WindowDelegate(IWindow window)
  {
		this.window = window;
    window.setContentPane(container);
    
    window.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        if (resizedByProgram)
          return;
        
        Dimension newSize = e.getComponent().getSize();
        
        if (!newSize.equals(windowSize))
        {
          // Applies the user's change to the content size: for example, a window going from
          // 400x300 to 450x320 moves a 380x250 content size to 430x270, after which updateSize
          // repacks around it and listeners are told.
          int diffWidth = newSize.width - windowSize.width;
          int diffHeight = newSize.height - windowSize.height;
          windowSize = newSize;
          
          contentSize = new Dimension(contentSize.width + diffWidth, contentSize.height + diffHeight);	
          updateSize();
          fireWindowResized();
        }
      }
    });

    container.add(content, BorderLayout.CENTER);
    container.add(statusBar, BorderLayout.SOUTH);

		if (window instanceof PWindow)
		{
			pWin = (PWindow) window;
			pWin.setBasePanel(content);
		}
  }
	
	public void addPWindowListener(IPWindowListener windowListener)
    {
    listenerList.add(IPWindowListener.class, windowListener);
  }

  public void removePWindowListener(IPWindowListener windowListener)
    {
    listenerList.remove(IPWindowListener.class, windowListener);
  }

  private void fireWindowResized()
  {
    // EventListenerList keeps class/listener pairs, so even indices hold the class and the next
    // index holds the listener; with no listeners, last is -2 and the loop does not run. A single
    // event is created on first match and shared by all matching listeners.
    Object[] listeners = listenerList.getListenerList();
    PWindowEvent event = null;
    int last = listeners.length - 2;
    
    for (int i = 0; i <= last; i += 2)
    {
      if (listeners[i] == IPWindowListener.class)
      {
        if (event == null)
          event = new PWindowEvent(window);
          
        ((IPWindowListener) listeners[i + 1]).windowResized(event);
      }
    }
  }
  
  /**
   * Sets a given popup menu to listen to right mouse button clicks.
   */
  private void setPopupMenu(JPopupMenu popupMenu)
    {
		// The old listener is detached from both mouse and key events before a new one is
		// attached, so only one popup menu responds at a time; a null menu just clears it.
		if (popupListener != null)
		{
			window.removeMouseListener(popupListener);
      window.removeKeyListener(popupListener);
    }
    
		if (popupMenu != null)
		{
      popupListener = new PopupListener(popupMenu);
      window.addMouseListener(popupListener);
      window.addKeyListener(popupListener);
    }
		else
			popupListener = null;
  }
  
  /**
   * Returns the visibility of the status bar.
   */
	public boolean isStatusBarVisible()
  {
    return statusBar.isVisible();
  }

  /**
   * Sets the visibility of the status bar.
   */
  public void setStatusBarVisible(boolean isStatusBarVisible)
  {
    if (statusBar.isVisible() != isStatusBarVisible)
      statusBar.setVisible(isStatusBarVisible);
		
		// Repacks with the resize listener muted, then restores the flag's earlier value instead
		// of forcing false, and records the new window size as the baseline.
		boolean wasResizedByProgram = resizedByProgram;
		resizedByProgram = true;
		window.pack();
		window.invalidate();
		window.validate();
		windowSize = window.getSize();
		resizedByProgram = wasResizedByProgram;
  }

  /**
   * Gets the status bar text.
   */
	public String getStatusBarText()
  {
    return statusBar.getText();
  }

  /**
   * Sets the status bar text.
   */
  public void setStatusBarText(String statusBarText)
  {
    // Null and empty text are both shown as a single space.
    if (statusBarText == null || statusBarText.equals(""))
      statusBar.setText(" ");
    else
      statusBar.setText(statusBarText);
  }

  /**
   * Gets the window's x position
   */
  public int getLeft()
  {
    return window.getX();
  }

  /**
   * Sets the window's x position
   */
  public void setLeft(int left)
  {
    Point p = window.getLocation();
    p.x = left;
    window.setLocation(p);
  }

  /**
   * Gets the window's y position
   */
  public int getTop()
  {
    return window.getY();
  }

  /**
   * Sets the window's y position.
   */
  public void setTop(int top)
  {
    Point p = window.getLocation();
    p.y = top;
    window.setLocation(p);
  }

  /**
   * Gets the window's width.
   */
	public int getWidthPixels()
  {
		// An embedded PWindow reports its own width; otherwise the tracked content width is
		// returned, which is not the window's outer width.
		if(pWin != null && pWin.isEmbedded())
    	return pWin.getWidth();
		return contentSize.width;
  }

  /**
   * Sets the window's width.
   */
  public void setWidthPixels(int width)
  {
    // Same split as in getWidthPixels: an embedded PWindow is resized directly, and contentSize is
    // left unchanged.
    if(pWin != null && pWin.isEmbedded())
    {
    	pWin.setSize(width, pWin.getHeight());
    }
    else
    {
			contentSize.width = width;
			updateSize();
    }
  }

  /**
   * Gets the window's height.
   */
  public int getHeightPixels()
  {
		if(pWin != null && pWin.isEmbedded())
    	return pWin.getHeight();
		return contentSize.height;
  }

  /**
   * Sets the window's height.
   */
  public void setHeightPixels(int height)
  {
    if(pWin != null && pWin.isEmbedded())
    {
    	pWin.setSize(pWin.getWidth(), height);
    }
    else
    {
    	contentSize.height = height;
    	updateSize();
    }
    
  }

  private void updateSize()
	{
    // Nothing happens until both dimensions are positive; for example, after setWidthPixels(300)
    // alone on a fresh delegate the window is not repacked.
    if (contentSize.width <= 0 || contentSize.height <= 0)
      return;
    
    // The content size becomes the content panel's preferred size and the window is packed around
    // it. The listener is muted during this, and afterwards the flag is set to false, which
    // enables user resize tracking.
    resizedByProgram = true;

    content.setPreferredSize(contentSize);
	  content.invalidate();
      window.pack();
      window.invalidate();
      window.validate();
    windowSize = window.getSize();
    
    resizedByProgram = false;
  }
  
  /**
   * Returns the width of an imaginary window.
   */
  public int getVirtualWidth()
  {
    return content.getVirtualWidth();
  }
  
  /**
   * Sets the width of an imaginary window.
   */
  public void setVirtualWidth(int width)
  {
    content.setVirtualWidth(width);
  }
  
  /**
   * Returns the height of an imaginary window.
   */
  public int getVirtualHeight()
  {
    return content.getVirtualHeight();
  }
  
  /**
   * Sets the height of an imaginary window.
   */
  public void setVirtualHeight(int height)
  {
    content.setVirtualHeight(height);
  }
  
  /**
   * Sets the background color.
   */
  public void setBackground(Color background)
  {
		content.setBackground(background);
  }

  /**
   * Gets the background image.
   */
  public Icon getBackgroundImage()
  {
    return content.getBackgroundImage();
  }

  /**
   * Sets the background image.
   */
  public void setBackgroundImage(Icon icon)
  {
    content.setBackgroundImage(icon);
  }

  public String getDelimiter()
  {
    return delimiter;
  }

  public void setDelimiter(String delimiter)
  {
    this.delimiter = delimiter;
  }

  public JComponent getJComponent()
  {
    return null;
  }

  /**
   * Adds a menu or a toolbar to this window.
   */
  public void addChild(Object representation)
	{
    if (representation instanceof PMenu)
    {
      PMenu menu = (PMenu) representation;
			
      // menu type 1 is a popup menu, everything else a menu bar
      if (menu.getMenuType() == PMenu.MENU_TYPE_POPUP_MENU)
      {
        popupMenuDummy = menu;
        setPopupMenu(menu.getPopupMenu());
      }
      else
      {
        menuBarDummy = menu;
        // updateSize repacks after the menu bar is set so that the content area keeps contentSize.
        JMenuBar jmb = menu.getJMenuBar();
        window.setJMenuBar(jmb);
        jmb.invalidate();

				updateSize();
      }
    }
    else if (representation instanceof JToolBar)
    {
      toolBar = (JToolBar) representation;
      // The toolbar goes to the north of the content pane, which the constructor set to the
      // BorderLayout container, opposite the status bar.
      window.getContentPane().add(toolBar, BorderLayout.NORTH);
      
			updateSize();
    }
    else
    {
			// Any other object is handed to Helper.addChildTo with the content panel as its
			// parent.
			Helper.addChildTo(representation, content);
		}
  }

  public void removeChild(Object representation)
  {
    // Children are matched by identity against the stored popup menu, menu bar and toolbar;
    // anything else goes to Helper.removeChild.
    if (popupMenuDummy == representation)
    {
			setPopupMenu(null);
      popupMenuDummy = null;
    }
    else if (menuBarDummy == representation)
    {
      window.setJMenuBar(null);

			menuBarDummy = null;
			updateSize();
    }
		else if (representation == toolBar)
    {
			window.getContentPane().remove(toolBar);
			toolBar = null;
    }
    else
    {
      Helper.removeChild(representation);
    }
  }

  public boolean isWidgetVisible()
  {
    return window.isVisible();
  }

  public void setWidgetVisible(boolean isVisible)
  {
		// The content panel takes the window's current background before its visibility changes.
		Color color = window.getBackground();
		content.setVisible(isVisible);
		content.setBackground(color);
    content.invalidate();
    window.validate();
		// In AWT, setVisible(true) on a modal dialog blocks until the dialog closes, so in
		// synchronized mode the event handler is told that a modal dialog has started before the
		// call.
		if (window instanceof Dialog && isVisible && EventHandler.getInstance().isSynchronizedModeActive())
    {
      EventHandler.getInstance().setModalDialogStarted();
			window.setVisible(isVisible);
    }
    else
			window.setVisible(isVisible);
  }

	public void toTop()
	{
	}

	public void updateWidget()
	{
		updateSize();
	}
	
	public boolean isScrollable()
	{
		return content.isScrollable();
	}

	public void setScrollable(boolean isScrollable)
	{
		content.setScrollable(isScrollable);
	}
	
	public PopupListener getPopupListener()
	{
		return popupListener;
	}

	public JPopupMenu getPopupMenu()
	{
		// Returns null until a popup PMenu has been added, and again after it is removed.
		if (popupMenuDummy != null)
			return popupMenuDummy.getJPopupMenu();
		return null;
	}

}
