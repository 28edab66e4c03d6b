/*
 * Extends the widget delegate contract with window features: scrolling, a status bar and its text,
 * window listeners, a virtual size that may differ from the visible one, and a background color
 * and image.
 */
package de.evmevel.skin.components.delegate;

import de.evmevel.skin.components.event.IPWindowListener;

import java.awt.Color;

import javax.swing.Icon;

/**
 * This interface defines the methods implemented by a window delegate.
 */

public interface IWindowDelegate extends IWidgetDelegate
{  
	public abstract boolean isScrollable();
	public abstract void setScrollable(boolean isScrollable);
	public abstract boolean isStatusBarVisible();
	public abstract void setStatusBarVisible(boolean statusBarVisible);
  public abstract String getStatusBarText();
  public abstract void setStatusBarText(String text);
  public abstract void addPWindowListener(IPWindowListener windowListener);
  public abstract void removePWindowListener(IPWindowListener windowListener);
  /**
   * The virtual width and height describe an imaginary window size, kept apart from the pixel size
   * defined by IWidgetDelegate.
   */
  public abstract int getVirtualWidth();
  public abstract void setVirtualWidth(int width);
  public abstract int getVirtualHeight();
  public abstract void setVirtualHeight(int height);
  public abstract void setBackground(Color bgColor);
  public abstract Icon getBackgroundImage();
  public abstract void setBackgroundImage(Icon image);
}
