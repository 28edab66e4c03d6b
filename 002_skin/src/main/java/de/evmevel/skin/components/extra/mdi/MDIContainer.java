/*
 * Hosts internal frames in a JDesktopPane that fills the panel, with a background panel on the
 * default layer behind them. The background panel is resized with the desktop pane. It is pushed
 * to the back after each add, remove, iconify, maximize and restore, so frames paint over it. A
 * custom desktop manager removes a frame's border while it is maximized and puts it back when the
 * frame is restored.
 */
package de.evmevel.skin.components.extra.mdi;

import de.evmevel.skin.client.admin.SCDefaultFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Panel with a desktop pane that hosts embedded frames. It is used to switch  
 * frames between embedded and stand-alone mode.
 */
public class MDIContainer extends JPanel
{
  /**
   * One listener shared by every added frame; addInternalFrame removes it before adding it, so a
   * re-added frame never holds it twice.
   */
  private IntFrameListener intFrameListener = new IntFrameListener();
  /**
   * Holds the component given to setBackgroundComponent and sits on the default layer beneath the
   * frames.
   */
  private JPanel bgPanel = new JPanel(new BorderLayout());
  private JDesktopPane desktopPane = new JDesktopPane();

  public MDIContainer()
  {
    super(new BorderLayout());
    
    desktopPane.setDesktopManager(new MDIDesktopManager());
    add(desktopPane, BorderLayout.CENTER);
    desktopPane.add(bgPanel, JLayeredPane.DEFAULT_LAYER);
    bgPanel.setVisible(true);

    // The desktop pane has not been laid out yet, so this sets a 0x0 size; the resize listener
    // below gives the panel its real bounds.
    bgPanel.setBounds(0, 0, desktopPane.getWidth(), desktopPane.getHeight());
    bgPanel.setFocusCycleRoot(true);
    bgPanel.setFocusTraversalPolicy(SCDefaultFocusTraversalPolicy.getInstance());
    desktopPane.validate();
    
    desktopPane.addComponentListener(new ComponentAdapter()
                                     {
                                       public void componentResized(ComponentEvent cEvent)
                                       {
                                         // Keep the background panel filling the whole desktop pane
                                         bgPanel.setBounds(0, 0, desktopPane.getWidth(), desktopPane.getHeight());
                                         bgPanel.invalidate();
                                         bgPanel.validate();
                                         resetBgPanelZPos();
                                       }
                                     });
  }
  
  /**
   * Also colours the desktop pane and background panel. The null checks matter because the JPanel
   * constructor can call setBackground while installing look-and-feel colours, before these fields
   * are initialised.
   */
  public void setBackground(Color newColor)
  {
    super.setBackground(newColor);
    if (desktopPane != null)
      desktopPane.setBackground(newColor);
    if (bgPanel != null)
      bgPanel.setBackground(newColor);
  }
  
  /**
   * A later call takes the CENTER slot over from the earlier component.
   */
  public void setBackgroundComponent(Component component)
  {
    bgPanel.add(component, BorderLayout.CENTER);
  }
  
  private void resetBgPanelZPos()
  {
    desktopPane.moveToBack(bgPanel);
  }
  
  /**
   * Adds the frame above the background panel, brings it to the front and tries to select it; a
   * veto or other exception from setSelected is ignored, leaving the frame unselected.
   */
  protected void addInternalFrame(JInternalFrame internalFrame)
  {
    internalFrame.removeInternalFrameListener(intFrameListener);
    internalFrame.addInternalFrameListener(intFrameListener);
    desktopPane.add(internalFrame);
    resetBgPanelZPos();
    internalFrame.moveToFront();
    try
    {
      internalFrame.setSelected(true);
    }
    catch (Exception ex)
    {
    }
  }

  protected void removeInternalFrame(JInternalFrame internalFrame)
  {
    desktopPane.remove(internalFrame);
    resetBgPanelZPos();
  }
  
  /**
   * Reacts only to iconification; every other event is ignored.
   */
  private class IntFrameListener implements InternalFrameListener
  {
    public void internalFrameOpened(InternalFrameEvent e)
    {
    }

    public void internalFrameClosing(InternalFrameEvent e)
    {
    }

    public void internalFrameClosed(InternalFrameEvent e)
    {
    }

    public void internalFrameIconified(InternalFrameEvent e)
    {
      // Keep the background panel behind the minimized frame
      resetBgPanelZPos();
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
    
  }
  
  private class MDIDesktopManager extends DefaultDesktopManager
  {
    @Override
    public void maximizeFrame(JInternalFrame f)
    {
      // Saves the border under the client property oldBorder, so minimizeFrame can put it back
      // after the frame was maximized without a border.
      f.putClientProperty("oldBorder",f.getBorder());
      f.setBorder(null);
      super.maximizeFrame(f);
      MDIContainer.this.invalidate();
      MDIContainer.this.repaint();
      resetBgPanelZPos();
    }

    @Override
    public void minimizeFrame(JInternalFrame f)
    {
      // DefaultDesktopManager.minimizeFrame restores a maximized frame to its earlier bounds; if
      // no border was saved, the current border stays.
      Object oldBorder = f.getClientProperty("oldBorder");
      if (oldBorder != null)
      {
        f.setBorder((Border)oldBorder);
      }
      super.minimizeFrame(f);
      MDIContainer.this.invalidate();
      MDIContainer.this.repaint();
      resetBgPanelZPos();
    }
  }
}
