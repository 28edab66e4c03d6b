package de.evmevel.skin.components.delegate;

import de.evmevel.skin.components.helper.Helper;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

/**
 * The ShroudedWidgetDelegate class implements special handling for widgets with an outer component.
 */
public class ShroudedWidgetDelegate extends AbstractDelegate
{
  /**
   * Wrapper placed around pWidget. Geometry, visibility and cursor all act on this component.
   */
  protected JComponent outerComponent;
  /**
   * Tracks outerComponent only, and is swapped whenever the outer component changes.
   */
  protected ComponentListener outerComponentListener;
  
  private DropTarget outerDropTarget;
  /**
   * True only while a ...ForFixing setter runs. It makes update() skip the anchor recalculation.
   */
  private boolean preventRecalculation = false;
	
    
  public ShroudedWidgetDelegate(JComponent component, EventListenerList list, JComponent outerComponent)
	{
    super(component, list);
    listenerList = list;
    // Runs before the label position is set, so the listener can fire while the label is still
    // null.
    setNewOuterComponent(outerComponent);
	}
  
  public ShroudedWidgetDelegate(JComponent component, EventListenerList list, 
																												JComponent outerComponent, int labelPosition)
  {
    this(component, list, outerComponent);
    
    // Validation comes after this(...), so the outer listener is already attached if this throws.
    if (labelPosition != LABEL_POS_NORTH && labelPosition != LABEL_POS_NORTH_WEST 
                                                                   && labelPosition != LABEL_POS_WEST)
      throw new IllegalArgumentException();
    
    this.labelPosition = labelPosition;
    label = new JLabel();
  }
  
  /**
   * Moves the listener, the parent membership and the drop target over to the new outer component.
   * Passing null detaches the listener.
   */
  public final void setNewOuterComponent(JComponent newOuterComponent)
  {
    JComponent oldOuterComponent = outerComponent;
    // Removing the listener from the old component keeps it from repositioning the label after the
    // swap.
    if (oldOuterComponent != null && outerComponentListener != null)
      oldOuterComponent.removeComponentListener(outerComponentListener);
    
    outerComponent = newOuterComponent;
    
    if (newOuterComponent != null)
    {
      outerComponentListener = new ComponentListener() {
        public void componentShown(ComponentEvent e) {}
        public void componentHidden(ComponentEvent e) {}
        public void componentResized(ComponentEvent e)
        {
          updateLabelPosition(outerComponent);
        }
        public void componentMoved(ComponentEvent e)
        {
          updateLabelPosition(outerComponent);
        }
      };
      
      newOuterComponent.addComponentListener(outerComponentListener);
    }
    else
    {
      outerComponentListener = null;
    }
    
    // pWidget is re-parented only when a previous outer component existed. On the first call
    // nothing is moved.
    if (oldOuterComponent != null)
    {
      if (oldOuterComponent.getParent() != null)
        Helper.removeChild(pWidget);
      
      // Uses the new outer component's parent. A null new component leaves pWidget detached.
      Container newParent = outerComponent != null ? outerComponent.getParent() : null;
      if (newParent != null)
        Helper.addChildTo(pWidget, newParent);
    }
    
    // The drop target is bound to a specific component, so it is dropped and rebuilt for the new
    // outer component.
    if (isDropTarget())
		{
      if (outerDropTarget != null)
        outerDropTarget.removeDropTargetListener(this);
      
      outerDropTarget = null;
      
			setDropTarget(true);
		}   
  }
  
  /**
   * Adds a second DropTarget on the outer component, so drops over the wrapper reach this delegate
   * too.
   */
  public void setDropTarget(boolean isDropTarget)
	{
    super.setDropTarget(isDropTarget);
    
		if (isDropTarget && outerDropTarget == null)
      outerDropTarget = new DropTarget(outerComponent, this);
		else if (!isDropTarget && outerDropTarget != null)
		{
			outerDropTarget.removeDropTargetListener(this);
			outerDropTarget = null;
		}
	}

  /**
   * Returns the widget's label text.
   */
	public String getLabelText()
  {
    return label.getText();
  }
	
  /**
   * Sets the widget's label text.
   */
	public void setLabelText(String labelText)
  {
    label.setText(labelText);
    
		// A null text leaves the previous labelFor association unchanged.
		if (labelText != null)
		  label.setLabelFor(pWidget);
    
    update();
  }
	
	@Override
	public JLabel getJLabel() 
	{
    return label;
  }

	/**
   * Returns the widget's x coordinate.
   */
  public int getLeft()
  {
    return outerComponent.getX();
  }

  /**
   * Sets the widget's x coordinate.
   */
  public void setLeft(int value)
  {
		// Filled anchor styles control the geometry themselves, so explicit positions are ignored
		// there.
		if (!getAnchorConstraints().isFilledStyle())
		{
      Point newPos = outerComponent.getLocation();
      newPos.x = value;

      outerComponent.setLocation(newPos);
      update();
		}
  }

  /**
   * Return the widget's y coordinate.
   */
  public int getTop()
  {
    return outerComponent.getY();
  }

  /**
   * Sets the widget's y coordinate.
   */
  public void setTop(int value)
  {
    if (!getAnchorConstraints().isFilledStyle())
		{
      Point newPos = outerComponent.getLocation();
      newPos.y = value;
      
      outerComponent.setLocation(newPos);
      update();
		}
  }

  /**
   * Get the widget's width.
   */
	public int getWidthPixels()
    {
    return outerComponent.getWidth();
  }

    /**
     * Sets the widget's width without triggering an AnchorConstraint (re-)"calculation"
     */
    public void setWidthPixelsForFixing(int width)
    {
        // The flag is reset after the call, but not if setWidthPixels throws.
        preventRecalculation = true;
        setWidthPixels(width);
        preventRecalculation = false;
    }

  /**
   * Sets the widget's width.
   */
	public void setWidthPixels(int width)
	{
	    // Only the outer component is resized. The preferred size is left unchanged, unlike in
	    // WidgetDelegate.
	    if (!getAnchorConstraints().isFilledStyle())
		{
			Dimension d = outerComponent.getSize();
			d.width = width;
			outerComponent.setSize(d);
			update();
		}
	}

  /**
   * Returns the widget's height.
   */
	public int getHeightPixels()
    {
    return outerComponent.getHeight();
  }

    /**
     * Sets the widget's height without triggering an AnchorConstraint (re-)"calculation"
     */
    public void setHeightPixelsForFixing(int height)
    {
        preventRecalculation = true;
        setHeightPixels(height);
        preventRecalculation = false;
    }

  /**
   * Sets the widget's height.
   */
	public void setHeightPixels(int height)
	{
	    if (!getAnchorConstraints().isFilledStyle())
		{
			Dimension d = outerComponent.getSize();
			d.height = height;
			outerComponent.setSize(d);
			update();
		}
	}

  /**
   * Returns the widget's visibility.
   */
	public boolean isWidgetVisible()
	{
    return outerComponent.isVisible();
  }

  /**
   * Sets the widget's visibility.
   */
  public void setWidgetVisible(boolean isVisible)
	{
    outerComponent.setVisible(isVisible);
    
    if (label != null)
      label.setVisible(isVisible);
    
		// A layout pass is skipped while the widget is hidden or has no parent.
		if (isVisible && pParent != null)
		  update();
  }
  
  /**
   * Returns the delimiter for the return string of getSelectedValue.
   */
	public String getDelimiter()
  {
    return delimiter;
  }
  
  /**
   * Sets the delimiter for the return string of getSelectedValue.
   */
  public void setDelimiter(String delimiter)
  {
    this.delimiter = delimiter;
  }

  /**
   * Returns the widget's java.awt.Cursor type.
   */
	public int getCursorType()
  {
    return outerComponent.getCursor().getType();
  }
  
  /**
   * Sets the widget's java.awt.Cursor type.
   */
  public void setCursorType(int cursorType)  
  {
    outerComponent.setCursor(Cursor.getPredefinedCursor(cursorType));  
  }
  
  /**
   * Returns the outer component.
   */
	public JComponent getJComponent()
	{
    return outerComponent;
  } 
 
  public Font getLabelFont()
  {
    return label.getFont();
  }

  /**
   * Sets the font for the label.
   */
  public void setLabelFont(Font labelFont)
  {
    label.setFont(labelFont);
  }

  /**
   * Returns the foreground color for the label.
   */
  public Color getLabelForeground()
  {
    return label.getForeground();
  }

  /**
   * Sets the foreground color for the label.
   */
  public void setLabelForeground(Color fgColor)
  {
    label.setForeground(fgColor);
  }

  /**
   * Returns the background color for the label.
   */
  public Color getLabelBackground()
  {
    return label.getBackground();
  }

  /**
   * Sets the background color for the label.
   */
  public void setLabelBackground(Color bgColor)
  {
    // Null makes the label transparent and keeps the stored background, so the label shows its
    // parent through.
    if (bgColor == null)
      label.setOpaque(false);
    else
    {
      label.setOpaque(true);
			label.setBackground(bgColor);
    }
  }
	
	/**
	 * Order: place the label next to the outer bounds, then re-anchor, then lay out the outer
	 * component, then pWidget.
	 */
	public void update()
	{
		// reorganize labels
		updateLabelPosition(outerComponent);
	
		// reorganize component's anchors
		if (!preventRecalculation)
			getAnchorConstraints().recalculate();
	
		// layout and repaint pWidget
		outerComponent.revalidate();
		outerComponent.repaint();
		updateWidget();
	}
  
	public void updateWidget() 
	{
      pWidget.revalidate();
      pWidget.repaint();
	}

    /**
     * Brings the widget to the top of the z-order.
     */
	public void toTop()
	{
		// The parent of the outer component, not of pWidget, decides whether re-adding happens.
		Container parent = getJComponent().getParent();
		if (parent != null)
		{
			// Removing and re-adding puts pWidget at the top of its parent's z-order.
			Helper.removeChild(pWidget);
			Helper.addChildTo(pWidget, parent);
		}
	}
}
