package de.evmevel.skin.components.delegate;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.event.IDnDListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Delegate contract for widgets that carry a label, drag and drop support, anchors and a tab
 * position.
 */
public interface IFieldLevelWidgetDelegate extends IWidgetDelegate 
{ 

	 /**
	  * Valid label positions. Constructors that take a position reject any other value with
	  * IllegalArgumentException.
	  */
	 public static final int LABEL_POS_NORTH         = 1;
	 public static final int LABEL_POS_NORTH_WEST    = 2;
	 public static final int LABEL_POS_WEST          = 3;
	
	/**
	 * Returns the widget's label.
	 * 
	 * @return String
	 */
	public abstract String getLabelText();

	/**
	 * Sets the widget's label.
	 * 
	 * @param label
	 */
	public abstract void setLabelText(String label);

	/**
	 * Returns the extra label font.
	 * 
	 * @return Font
	 */
	public abstract Font getLabelFont();

	/**
	 * Sets the font for the label.
	 * 
	 * @param font
	 */
	public abstract void setLabelFont(Font font);

	/**
	 * Returns the foreground color for the label.
	 * 
	 * @return Color
	 */
	public abstract Color getLabelForeground();

	/**
	 * Sets the foreground color for the label.
	 * 
	 * @param color
	 */
	public abstract void setLabelForeground(Color color);

	/**
	 * Returns the background color for the label.
	 * 
	 * @return Color
	 */
	public abstract Color getLabelBackground();

	/**
	 * Sets the background color for the label.
	 * 
	 * @param color
	 */
	public abstract void setLabelBackground(Color color);
	/**
	 * Returns the label component.
	 * 
	 * @return JLabel
	 */
	public abstract JLabel getJLabel(); 

	/****************** DnD-Functions for pWidgets ***********************/
	/**
	 * Returns whether this widget can be used as a drag source.
	 * 
	 * @return boolean
	 */
	public abstract boolean isDragSource();

	/**
	 * Sets whether this widget can be used as a drag source.
	 * 
	 * @param isDragSource
	 */
	public abstract void setDragSource(boolean isDragSource);

	/**
	 * Returns whether this widget can be used as a drop target.
	 * 
	 * @return boolean
	 */
	public abstract boolean isDropTarget();

	/**
	 * Sets whether this widget can be used as a drop target.
	 * 
	 * @param isDropTarget
	 */
	public abstract void setDropTarget(boolean isDropTarget);
	/**
	 * Returns the set drag actions (copy, move or link). The default is copy
	 * only.
	 * 
	 * @return dnd actions
	 */
	public abstract int getDragActions();
	/**
	 * Sets the allowed drag actions (copy, move or link). The default is copy
	 * only. Multiple drop actions can be set by bitwise OR.
	 * 
	 * @param actions
	 */
	public abstract void setDragActions(int actions);

	/**
	 * Returns the set drop actions (copy, move or link). The default is copy
	 * only.
	 * 
	 * @return dnd actions
	 */
	public abstract int getDropActions();
	/**
	 * Sets the allowed drop actions (copy, move or link). The default is copy
	 * only. Multiple drop actions can be set by bitwise OR.
	 * 
	 * @param actions
	 */
	public abstract void setDropActions(int actions);
	/**
	 * Returns an integer containing all possible drop flavors.
	 * 
	 * @return drop flavors as integer
	 */
	public abstract int getDropFlavors();
	/**
	 * Sets an integer containing all drop flavors. The value is the result
	 * of a bitwise or-operation. If <code>dropFlavors & flavor</code>
	 * is not zero, dropping that flavor is allowed.
	 * 
	 * @param dropFlavors
	 */
	public abstract void setDropFlavors(int dropFlavors);
	/**
	 * Stores the data handed out when this widget is dragged with the given flavor.
	 */
	public abstract void putDragData(int flavor, String data);
	
	public abstract void addDnDListener(IDnDListener listener);
	public abstract void removeDnDListener(IDnDListener listener);

	public abstract void startDrag();
	
	/**
	 * Anchors are a packed int. getAnchorConstraints exposes the constraint object that delegates
	 * consult before moving or resizing.
	 */
	public abstract void setAnchors(int anchors);
	public abstract int getAnchors();
	public abstract AnchorLayout.AnchorConstraints getAnchorConstraints();
	
	/**
	 * Position of this widget in the tab order.
	 */
	public abstract int getTabPosition();
	/**
  * @param tabPosition The tabPosition to set.
  */
	public abstract void setTabPosition(int tabPosition);
 }
