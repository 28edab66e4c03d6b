/*
 * Lets a JFrame's content move between its own window and a JInternalFrame inside an MDIContainer.
 * setMDIParent and setBasePanel must both be called before setEmbedded has any effect. While
 * embedded, title, visibility, bounds, size queries, background and repaint go to the internal
 * frame instead of the window. Closing and resizing of the internal frame are passed on to this
 * frame's own window and component listeners, so callers can handle both modes alike.
 */
package de.evmevel.skin.components.extra.mdi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * All frames can be embedded into an MDIContainer by using this implementation of 
 * the standard JFrame class as a base class. All methods that are
 * relevant for the embedded mode are overridden.
 */
public class MDIEmbeddableFrame extends JFrame
{
  protected ImageIcon icon;
  private JInternalFrame embeddedFrame = null;
  private MDIContainer mdiParent = null;
  private JPanel basePanel = null;
  private boolean embedded = false;
    
  public void setMDIParent(MDIContainer mdiParent)
  {
    this.mdiParent = mdiParent;
  }
  
  public MDIContainer getMDIParent()
  {
    return this.mdiParent;
  }

  public void setBasePanel(JPanel basePanel)
  {
    this.basePanel = basePanel;
  }

  public JPanel getBasePanel()
  {
    return this.basePanel;
  }
  
  /**
   * Does nothing if the mode is unchanged or if the MDI parent or base panel is unset. When
   * embedding, the flag is set after embed so embed still reads the JFrame's own size; when
   * extracting, it is cleared first so setSize in extract reaches the JFrame's bounds.
   */
  public void setEmbedded(boolean embedded)
  {
    if (this.embedded != embedded)
    {
      if (mdiParent != null && basePanel != null)
      {
        if (embedded == true)
        {
          embed();
          this.embedded = embedded;
        }
        else
        {
          this.embedded = embedded;
          extract();
        }
      }
    }
  }
  
  public boolean isEmbedded()
  {
    return embedded;
  }  

  /**
   * Hides the JFrame and shows its content in the internal frame with the same visibility. The
   * internal frame is built once, closable, maximizable and iconifiable, with resizing copied from
   * this frame; later calls only refresh its title and background. Adding the base panel to its
   * content pane takes it out of the JFrame's content pane.
   */
  private void embed()
  {
    boolean visible = super.isVisible();
    super.setVisible(false);
    if (embeddedFrame == null)
    {
      EmbeddedFrameListener listener = new EmbeddedFrameListener();
      embeddedFrame = new JInternalFrame(super.getTitle(), isResizable(), true, true, true);
      embeddedFrame.setDefaultCloseOperation(getDefaultCloseOperation());
      embeddedFrame.getContentPane().setBackground(getBackground());
      if (icon != null)
        embeddedFrame.setFrameIcon(icon);
      embeddedFrame.getContentPane().setLayout(new BorderLayout());
      embeddedFrame.addInternalFrameListener(listener);
      embeddedFrame.addComponentListener(listener);
    }
    else
    {
      embeddedFrame.setTitle(super.getTitle());
      embeddedFrame.getContentPane().setBackground(getBackground());
    }
    // A maximized frame keeps its bounds. Otherwise this change and the inverse one in extract
    // cancel out: a 400x300 frame becomes a 402x299 internal frame and comes back as 400x300.
    if (!embeddedFrame.isMaximum())
      embeddedFrame.setSize(getWidth() + 2, getHeight() - 1);// maintain right height and width of content

    embeddedFrame.getContentPane().add(basePanel, BorderLayout.CENTER);
    embeddedFrame.setVisible(visible); // keep visible state of the frame
    mdiParent.addInternalFrame(embeddedFrame);
  }
  
  private void extract()
  {
    if (embeddedFrame != null)
    {
      boolean visible = embeddedFrame.isVisible(); // keep visible state of the internal frame
      embeddedFrame.setVisible(false);
      setSize(embeddedFrame.getWidth() - 2, embeddedFrame.getHeight() + 1); // maintain right height and width of content
      getContentPane().add(basePanel, BorderLayout.CENTER);
      super.setTitle(embeddedFrame.getTitle());
      super.getContentPane().setBackground(getBackground());
      // The internal frame is kept after removal and reused by a later embed.
      mdiParent.removeInternalFrame(embeddedFrame);
      super.setVisible(visible);
    }
  }

  public ImageIcon getIcon()
  {
    return icon;
  }
  
  /**
   * Updates the window icon and, once it exists, the internal frame's icon; null clears both.
   */
  public void setIcon(ImageIcon icon)
  {
    this.icon = icon;
    if (icon != null)
      setIconImage(icon.getImage());
    else
      setIconImage(null);
    if (embeddedFrame != null)
      embeddedFrame.setFrameIcon(icon);
  }
  
  /**
   * The JFrame is disposed first; when embedded, the internal frame is also removed from the
   * container, disposed and set to null. Any exception is printed, not thrown.
   */
  public void dispose()
  {
    super.dispose();
    try
    {
      if (embedded)
      {
        mdiParent.removeInternalFrame(embeddedFrame);
        embeddedFrame.dispose();
        embeddedFrame = null;
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * While embedded, centres using only the size of c, or of the container when c is null: c
   * 800x600 and frame 400x300 give (200,150) in desktop coordinates.
   */
  public void setLocationRelativeTo(Component c)
  {
    if (embedded)
    {
      if (c == null)
        c = mdiParent;
      embeddedFrame.setLocation((c.getWidth() - embeddedFrame.getWidth()) / 2, (c.getHeight() - embeddedFrame.getHeight()) / 2);
    }
    else
      super.setLocationRelativeTo(c);
  }  
  
  public void setTitle(String title)
  {
    if (embedded)
      embeddedFrame.setTitle(title);
    else
      super.setTitle(title);
  }
  
  public String getTitle()
  {
    if (embedded)
      return embeddedFrame.getTitle();
    else
      return super.getTitle();
  }
  
  public void setVisible(boolean visible)
  {
    if (embedded)
      embeddedFrame.setVisible(visible);
    else
      super.setVisible(visible);    
  }
  
  public boolean isVisible()
  {
    if (embedded)
      return embeddedFrame.isVisible();
    else
      return super.isVisible();
  }

  /**
   * Component.setSize and setLocation go through setBounds, so they follow the mode too.
   */
  public void setBounds(int x, int y, int width, int height)
  {
    if (embedded)
      embeddedFrame.setBounds(x, y, width, height);
    else
      super.setBounds(x, y, width, height);
  }

  public int getX()
  {
    if (embedded)
      return embeddedFrame.getX();
    else
      return super.getX();
  }

  public int getY()
  {
    if (embedded)
      return embeddedFrame.getY();
    else
      return super.getY();
  }

  public int getWidth()
  {
    if (embedded)
      return embeddedFrame.getWidth();
    else
      return super.getWidth();
  }
  
  public int getHeight()
  {
    if (embedded)
      return embeddedFrame.getHeight();
    else
      return super.getHeight();
  }

  public void setBackground(Color bg)
  {
    if (embedded)
      embeddedFrame.getContentPane().setBackground(bg);
    else
      super.getContentPane().setBackground(bg);
  }
  
  public void repaint()
  {
    if (embedded)
      embeddedFrame.repaint();
    else
      super.repaint();
  }
  
  /**
   * Calls each window listener directly with a WINDOW_CLOSING event whose source is this frame;
   * nothing is posted to the event queue.
   */
  private void fireWindowClosing()
  {
    WindowListener[] listeners = getWindowListeners();
    WindowEvent wEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
    for (int i = 0; i < listeners.length; i++)
      listeners[i].windowClosing(wEvent);      
  }
  
  private void fireWindowResized()
  {
    ComponentListener[] listeners = getComponentListeners();
    ComponentEvent cEvent = new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED);
    for (int i = 0; i < listeners.length; i++)
      listeners[i].componentResized(cEvent);
  }
  
  /**
   * Registered once on the internal frame; only closing and resizing are forwarded.
   */
  private class EmbeddedFrameListener implements InternalFrameListener, ComponentListener
  {
    public void internalFrameOpened(InternalFrameEvent e)
    {
    }

    public void internalFrameClosing(InternalFrameEvent e)
    {
      fireWindowClosing();
    }
    
    public void internalFrameClosed(InternalFrameEvent e)
    {
    }

    public void internalFrameIconified(InternalFrameEvent e)
    {
    }

    public void internalFrameDeiconified(InternalFrameEvent e)
    {
    }

    public void internalFrameActivated(InternalFrameEvent e)
    {
    }

    public void internalFrameDeactivated(InternalFrameEvent e)
    {
    }

    public void componentResized(ComponentEvent cEvent)
    {
      fireWindowResized();
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }
  }
}
