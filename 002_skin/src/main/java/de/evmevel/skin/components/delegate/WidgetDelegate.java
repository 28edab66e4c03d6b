package de.evmevel.skin.components.delegate;

import de.evmevel.skin.components.helper.Helper;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

/**
 * The WidgetDelegate class implements a widget that directly uses an extra label. 
 * Therefore the label implements part of the client's external interface.
 */
public class WidgetDelegate extends AbstractDelegate
{	
  /**
   * Label and geometry follow pWidget itself, which has no wrapper.
   */
  public WidgetDelegate(final JComponent component, EventListenerList list)
	{
    super(component, list);
    
    // This listener is never removed and lives as long as the component.
    component.addComponentListener(new ComponentListener()
    {
      public void componentShown(ComponentEvent e) {}
      public void componentHidden(ComponentEvent e) {}
      public void componentResized(ComponentEvent e)
      {
        updateLabelPosition(component);
      }
      public void componentMoved(ComponentEvent e)
      {
        updateLabelPosition(component);
      }
    });
	}
  
  public WidgetDelegate(JComponent component, EventListenerList list, int labelPosition)
  {
    this(component, list);
    
    // Here the label is created before the check, while the shrouded variant checks first and
    // creates it after.
    this.labelPosition = labelPosition;
    label = new JLabel();
    
    if (labelPosition != LABEL_POS_NORTH && labelPosition != LABEL_POS_NORTH_WEST 
                                                                   && labelPosition != LABEL_POS_WEST)
      throw new IllegalArgumentException();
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

		if( labelText != null )
		  label.setLabelFor(pWidget);
	  updateWidget();
  }
	
	public JLabel getJLabel() 
	{
    return label;
  }
  
	public void updateWidget() 
	{
        // Unlike ShroudedWidgetDelegate.update, this always recalculates the anchors.
        updateLabelPosition(pWidget);
        getAnchorConstraints().recalculate();

        pWidget.revalidate();
		pWidget.repaint();
	}

  /**
   * Returns the widget's x coordinate.
   */
  public int getLeft()
  {
    return pWidget.getX();
  }

  /**
   * Sets the widget's x coordinate.
   */
  public void setLeft(int value)
  {
    if (getAnchorConstraints().isFilledStyle())
      return;
    
    Point newPos = pWidget.getLocation();
    newPos.x = value;
    pWidget.setLocation(newPos);
    updateWidget();
  }

  /**
   * Return the widget's y coordinate.
   */
  public int getTop()
  {
    return pWidget.getY();
  }

  /**
   * Sets the widget's y coordinate.
   */
  public void setTop(int value)
  {
    if (getAnchorConstraints().isFilledStyle())
      return;
    
    Point newPos = pWidget.getLocation();
    newPos.y = value;
    pWidget.setLocation(newPos);
    updateWidget();
  }

  /**
   * Get the widget's width.
   */
	public int getWidthPixels()
    {
    return pWidget.getWidth();
  }

  /**
   * Sets the widget's width.
   */
	public void setWidthPixels(int width)
	{
		if (getAnchorConstraints().isFilledStyle())
      return;
    
		
		Dimension d = pWidget.getSize();
		d.width = width;
		pWidget.setSize(d);
		// The preferred size is set as well, so layout managers keep the explicit size.
		pWidget.setPreferredSize(d);
		updateWidget();
	}

  /**
   * Returns the widget's height.
   */
	public int getHeightPixels()
{
    return pWidget.getHeight();
  }

  /**
   * Sets the widget's height.
   */
	public void setHeightPixels(int height)
	{
	  if (getAnchorConstraints().isFilledStyle())
      return;
		Dimension d = pWidget.getSize();
		d.height = height;
        pWidget.setSize(d);
        pWidget.setPreferredSize(d);
		updateWidget();
	}

  /**
   * Returns the widget's visibility.
   */
	public boolean isWidgetVisible()
	{
    return pWidget.isVisible();
  }

  /**
   * Sets the widget's visibility.
   */
  public void setWidgetVisible(boolean isVisible)
	{
        pWidget.setVisible(isVisible);

        if (label != null)
            label.setVisible(isVisible);
		
		// Invalidating pWidget and then validating the parent makes room for a widget that is
		// becoming visible.
		if (isVisible && pParent != null)
		{
            pWidget.invalidate();
            pParent.validate();
            pParent.repaint();
		}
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
   * Returns the pWidget component.
   */
	public JComponent getJComponent()
{
    return pWidget;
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
    label.setFont( labelFont );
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
    if (bgColor == null)
      label.setOpaque(false);
    else
    {
      label.setOpaque(true);
			label.setBackground(bgColor);
    }
  }

	/**
	 * Removing and re-adding pWidget brings it to the top of its parent's z-order.
	 */
	public void toTop()
	{
		Container parent = pWidget.getParent();

		if (parent != null)
		{
			Helper.removeChild(pWidget);
			Helper.addChildTo(pWidget, parent);
		}
	}
}
