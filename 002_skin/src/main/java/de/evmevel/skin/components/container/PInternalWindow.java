/*
 * An internal frame that acts as a field-level widget and forwards nearly every widget property,
 * from position and label to drag and drop, anchors, popup menu and tab position, to the delegate
 * wd. Its content pane uses AnchorLayout, and addChild and removeChild first inform the delegate
 * and then place or remove every child except a PMenu on that content pane through Helper. Unlike
 * the desktop pane, it has no background image, and its delegate is created without a scroll pane.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PInternalWindow extends JInternalFrame implements IFieldLevelWidget
{
	/**
	 * Built during field initialisation, so it already exists when the constructor sets the
	 * layout; it receives this frame and its Swing listener list.
	 */
	IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList);

	public PInternalWindow()
	{
		// children are placed by their position and anchors, as in a frame
		getContentPane().setLayout(new AnchorLayout());
	}

	/**
	 * Position and size live in the delegate, and this class adds nothing to them.
	 */
	public int getLeft()
	{
		return wd.getLeft();
	}

	public void setLeft(int left)
	{
		wd.setLeft(left);
	}

	public int getTop()
	{
		return wd.getTop();
	}

	
	public void setTop(int top)
	{
		wd.setTop(top);
	}

	
	public int getWidthPixels()
	{
		return wd.getWidthPixels();
	}
	
	
	public void setWidthPixels(int widthPixels)
	{
		wd.setWidthPixels(widthPixels);
	}
	
	
	public int getHeightPixels()
	{
		return wd.getHeightPixels();
	}
	
	
	public void setHeightPixels(int heightPixels)
	{
		wd.setHeightPixels(heightPixels);
	}


	public boolean isWidgetVisible()
	{
		return wd.isWidgetVisible();
	}
	

	public void setWidgetVisible(boolean isWidgetVisible)
	{
		wd.setWidgetVisible(isWidgetVisible);
	}


	public String getDelimiter()
	{
		return wd.getDelimiter();
	}
	

	public void setDelimiter(String delimiter)
	{
		wd.setDelimiter(delimiter);
	}


	public String getLabelText()
	{
		return wd.getLabelText();
	}
	

	public void setLabelText(String labelText)
	{
		wd.setLabelText(labelText);
	}
	
	
	public Font getLabelFont()
	{
		return wd.getLabelFont();
	}
	
	
	public void setLabelFont(Font labelFont)
	{
		wd.setLabelFont(labelFont);
	}

	
	public Color getLabelForeground()
	{
		return wd.getLabelForeground();
	}
	
	
	public void setLabelForeground(Color labelForeground)
	{
		wd.setLabelForeground(labelForeground);
	}
	
	
	public Color getLabelBackground()
	{
		return wd.getLabelBackground();
	}
	
	
	public void setLabelBackground(Color labelBackground)
	{
		wd.setLabelBackground(labelBackground);
	}
	
	
	/**
	 * A PMenu child is recorded only by the delegate and never goes onto the content pane.
	 */
	public void addChild(Object child)
	{
		wd.addChild(child);
		// widgets are placed on the content pane
		if (!(child instanceof PMenu))
			de.evmevel.skin.components.helper.Helper.addChildTo(child, getContentPane());
	}

	
	/**
	 * Mirrors addChild, so a PMenu child is taken off the delegate only.
	 */
	public void removeChild(Object child)
	{
		wd.removeChild(child);
		if (!(child instanceof PMenu))
			de.evmevel.skin.components.helper.Helper.removeChild(child);
	}

	
	public JComponent getJComponent()
	{
		return wd.getJComponent();
	}


	public JLabel getJLabel()
	{
		return wd.getJLabel();
	}


	public void toTop()
	{
		wd.toTop();
	}


	public void updateWidget()
	{
		wd.updateWidget();
	}


	/**
	 * Drag and drop configuration, data and listeners are stored entirely in the delegate.
	 */
	public int getDragActions()
	{
		return wd.getDragActions();
	}


	public void setDragActions(int dragActions)
	{
		wd.setDragActions(dragActions);
	}


	public int getDropActions()
	{
		return wd.getDropActions();
	}


	public void setDropActions(int dropActions)
	{
		wd.setDropActions(dropActions);
	}


	public boolean isDragSource()
	{
		return wd.isDragSource();
	}


	public void setDragSource(boolean dragSource)
	{
		wd.setDragSource(dragSource);
	}


	public boolean isDropTarget()
	{
		return wd.isDropTarget();
	}


	public void setDropTarget(boolean dropTarget)
	{
		wd.setDropTarget(dropTarget);
	}


	public int getDropFlavors()
	{
		return wd.getDropFlavors();
	}


	public void setDropFlavors(int flavors)
	{
		wd.setDropFlavors(flavors);
	}


	public void putDragData(int flavor, String data)
	{
		wd.putDragData(flavor, data);
	}


	public void addDnDListener(IDnDListener listener)
	{
		wd.addDnDListener(listener);
	}


	public void removeDnDListener(IDnDListener listener)
	{
		wd.removeDnDListener(listener);
	}


	public void startDrag()
	{
		wd.startDrag();
	}


	public void setAnchors(int anchors)
	{
		wd.setAnchors(anchors);
	}


	public int getAnchors()
	{
		return wd.getAnchors();
	}


	/**
	 * The constraints come from the delegate, which also holds the anchors set through setAnchors.
	 */
	public AnchorLayout.AnchorConstraints getAnchorConstraints()
	{
		return wd.getAnchorConstraints();
	}


	public JPopupMenu getPopupMenu()
	{
		return wd.getPopupMenu();
	}


	public PopupListener getPopupListener()
	{
		return wd.getPopupListener();
	}


	/**
	 * Tab position is read from and written to the delegate like every other widget property.
	 */
	public int getTabPosition()
	{
		return wd.getTabPosition();
	}


	public void setTabPosition(int tabPosition)
	{
		wd.setTabPosition(tabPosition);
	}
}
