/*
 * Wraps a standard Swing progress bar as a skin field-level widget. It keeps no state of its own:
 * each widget method, from geometry and label styling to drag-and-drop, anchoring, popup menu and
 * tab position, passes straight through to one delegate created from this component. Progress
 * values, range and orientation come unchanged from JProgressBar, so the delegate only governs how
 * the bar is placed, labelled and wired into the surrounding container.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;

public class PProgressBar extends JProgressBar implements IFieldLevelWidget
{
  /**
   * The delegate receives this component and the inherited Swing listenerList, so it works on the
   * same listener registry the bar's own events use.
   */
  private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList);

  /**
   * Position and size are owned by the delegate; this class caches nothing, so a read always
   * reflects the last value the delegate holds.
   */
  @Override
  public int getLeft(){return wd.getLeft();}
  @Override
  public void setLeft (int val){wd.setLeft(val);}

  @Override
  public int getTop(){return wd.getTop();}
  @Override
  public void setTop (int val){wd.setTop(val);}

  @Override
  public int getWidthPixels(){return wd.getWidthPixels();}
  @Override
  public void setWidthPixels (int val){wd.setWidthPixels(val);}

  @Override
  public int getHeightPixels(){return wd.getHeightPixels();}
  @Override
  public void setHeightPixels (int val){wd.setHeightPixels(val);}

  /**
   * Widget visibility is delegate state, distinct from the JComponent visibility that Swing uses
   * for painting.
   */
  @Override
  public boolean isWidgetVisible(){return wd.isWidgetVisible();}
  @Override
  public void setWidgetVisible(boolean widgetVisible){wd.setWidgetVisible(widgetVisible);}

  @Override
  public String getDelimiter(){return wd.getDelimiter();}
  @Override
  public void setDelimiter(String delimiter){wd.setDelimiter(delimiter);}

  /**
   * Label text, font and colours apply to the separate JLabel the delegate manages, not to the
   * progress bar's own string.
   */
  @Override
  public String getLabelText(){return wd.getLabelText();}
  @Override
  public void setLabelText (String val){wd.setLabelText(val);}

  @Override
  public Font getLabelFont(){return wd.getLabelFont();}
  @Override
  public void setLabelFont (Font val){wd.setLabelFont(val);}

  @Override
  public Color getLabelForeground(){return wd.getLabelForeground();}
  @Override
  public void setLabelForeground (Color val){wd.setLabelForeground(val);}

  @Override
  public Color getLabelBackground(){return wd.getLabelBackground();}
  @Override
  public void setLabelBackground (Color val){wd.setLabelBackground(val);}

  /**
   * Children are added and removed through the delegate.
   */
  @Override
  public void addChild(Object grandChild){wd.addChild(grandChild);}
  @Override
  public void removeChild(Object child){wd.removeChild(child);}

  @Override
  public JComponent getJComponent(){return wd.getJComponent();}
  @Override
  public JLabel getJLabel(){return wd.getJLabel();}
  @Override
  public void toTop(){wd.toTop();}
  @Override
  public void updateWidget(){wd.updateWidget();}

  /**
   * Drag and drop flags, actions and flavors are stored by the delegate, which also decides how
   * the int codes are read.
   */
  @Override
  public int getDragActions(){return wd.getDragActions();}
  @Override
  public void setDragActions (int value){wd.setDragActions(value);}

  @Override
  public int getDropActions(){return wd.getDropActions();}
  @Override
  public void setDropActions (int value){wd.setDropActions(value);}

  @Override
  public boolean isDragSource(){return wd.isDragSource();}
  @Override
  public void setDragSource (boolean value){wd.setDragSource(value);}

  @Override
  public boolean isDropTarget(){return wd.isDropTarget();}
  @Override
  public void setDropTarget (boolean value){wd.setDropTarget(value);}

  @Override
  public int getDropFlavors(){return wd.getDropFlavors();}
  @Override
  public void setDropFlavors(int flavor){wd.setDropFlavors(flavor);}

  /**
   * Hands the outcome of a drag, with the action actually taken, to the delegate, which notifies
   * the listeners added through addDnDListener.
   */
  public void putDragData(int actionTaken, String dragData){wd.putDragData(actionTaken, dragData);}

  public void addDnDListener(IDnDListener listener){wd.addDnDListener(listener);}
  public void removeDnDListener(IDnDListener listener){wd.removeDnDListener(listener);}

  @Override
  public void startDrag(){wd.startDrag();}

  //IAnchored support
  @Override
  public void setAnchors(int anchors){wd.setAnchors(anchors);}
  /**
   * Anchor constraints come from the delegate and are what the anchor layout uses to place and
   * resize the bar.
   */
  @Override
  public int getAnchors(){return wd.getAnchors();}
  @Override
  public AnchorLayout.AnchorConstraints getAnchorConstraints(){return wd.getAnchorConstraints();}

  /**
   * The popup menu and its listener both live in the delegate, so the bar shows whatever menu the
   * delegate has set up.
   */
  @Override
  public JPopupMenu getPopupMenu(){return wd.getPopupMenu();}
  @Override
  public PopupListener getPopupListener(){return wd.getPopupListener();}

  public int getTabPosition()   {return wd.getTabPosition();}
  public void setTabPosition(int ix)  {wd.setTabPosition( ix );}
}
