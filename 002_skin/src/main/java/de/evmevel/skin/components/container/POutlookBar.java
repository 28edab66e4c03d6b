/*
 * An outlook-style bar widget. Nearly every field-level widget property is forwarded to a delegate
 * from DelegateFactory: position, size, visibility, label, drag and drop, anchors and popup menu.
 * PTabFrame children passed to addChild become tabs built from the frame's title and scroll pane,
 * and every child is also handed to the delegate. The methods ending in 1 take one-based tab
 * indexes and convert them to the zero-based indexes of the superclass.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.xwidgets.XOutlookBar;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;
import de.evmevel.skin.interfaces.ITabbedPane;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class POutlookBar extends XOutlookBar implements IFieldLevelWidget, ITabbedPane
{
	/**
	 * The delegate gets this component's own listenerList, so listeners it registers share one
	 * list with the component.
	 */
	private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList);

	public int getTabPosition() { return wd.getTabPosition(); }
	public void setTabPosition(int tabPosition) { wd.setTabPosition(tabPosition); }

	public int getLeft() { return wd.getLeft(); }
	public void setLeft(int left) { wd.setLeft(left); }
	public int getTop() { return wd.getTop(); }
	public void setTop(int top) { wd.setTop(top); }
	public int getWidthPixels() { return wd.getWidthPixels(); }
	public void setWidthPixels(int width) { wd.setWidthPixels(width); }
	public int getHeightPixels() { return(wd.getHeightPixels()); }
	public void setHeightPixels(int height) { wd.setHeightPixels(height); }
	
	public boolean isWidgetVisible() { return wd.isWidgetVisible(); }
	public void setWidgetVisible(boolean visible) { wd.setWidgetVisible(visible); }
	
	public String getDelimiter() { return wd.getDelimiter(); }
	public void setDelimiter(String delimiter) { wd.setDelimiter(delimiter); }	
	public String getLabelText() { return wd.getLabelText(); }
	public void setLabelText(String labelText) { wd.setLabelText(labelText); }	
	public Font getLabelFont() { return wd.getLabelFont(); }
	public void setLabelFont(Font labelFont) { wd.setLabelFont(labelFont); }	
	public Color getLabelForeground() { return wd.getLabelForeground(); }
	public void setLabelForeground(Color labelForeground) { wd.setLabelForeground(labelForeground); }	
	public Color getLabelBackground() { return wd.getLabelBackground(); }
	public void setLabelBackground(Color labelBackground) { wd.setLabelBackground(labelBackground); }	
	public JComponent getJComponent() { return wd.getJComponent(); }
	public JLabel getJLabel() { return wd.getJLabel(); }
	
	public void toTop() { wd.toTop(); }
	public void updateWidget() { wd.updateWidget(); }

	public int getDragActions() { return wd.getDragActions(); }
	public void setDragActions(int dragActions) { wd.setDragActions(dragActions); }
	public int getDropActions() { return wd.getDropActions(); }
	public void setDropActions(int dropActions) { wd.setDropActions(dropActions); }
	public boolean isDragSource() { return wd.isDragSource(); }
	public void setDragSource(boolean dragSource) { wd.setDragSource(dragSource); }
	public boolean isDropTarget() { return wd.isDropTarget(); }
	public void setDropTarget(boolean dropTarget) { wd.setDropTarget(dropTarget); }

	public int getDropFlavors() { return wd.getDropFlavors(); }
	public void setDropFlavors(int dropFlavors) { wd.setDropFlavors(dropFlavors); }
	public void putDragData(int format, String data) { wd.putDragData(format, data); }		
	public void addDnDListener(IDnDListener dndListener) { wd.addDnDListener(dndListener); }
	public void removeDnDListener(IDnDListener dndListener) { wd.removeDnDListener(dndListener); }
	public void startDrag() { wd.startDrag(); }

	public void setAnchors(int anchors) { wd.setAnchors(anchors); }
	public int getAnchors() { return wd.getAnchors(); }
	public AnchorLayout.AnchorConstraints getAnchorConstraints() { return wd.getAnchorConstraints(); }

	/**
	 * The popup menu comes from the delegate.
	 */
	public JPopupMenu getPopupMenu() { return wd.getPopupMenu(); }
	public PopupListener getPopupListener() { return wd.getPopupListener(); }

	public void addChild(Object comp) 
	{ 
		// A PTabFrame is turned into a tab before the delegate sees it; children of any other type
		// go only to the delegate.
		if ( comp instanceof PTabFrame )
			addTab((PTabFrame)comp);
		wd.addChild(comp); 
	}
	public void removeChild(Object comp) 
	{ 
	}
 	
	private void addTab(PTabFrame frame)
	{
		// The tab shows the frame's scroll pane, not the frame itself, and the frame is linked
		// back to this bar.
		super.addTab(frame.getTabTitle(), frame.getScrollpane());
		frame.setTabbedPane(this);
		// The index is read after setTabbedPane(this) and treated as one-based, so a frame
		// reporting 1 sets tab 0; a null tooltip or icon leaves that tab's default.
		if ( frame.getTabToolTip() != null )
			super.setToolTipTextAt(frame.getTabIndex()-1, frame.getTabToolTip());
		if ( frame.getTabIcon() != null )
			super.setIconAt(frame.getTabIndex()-1, frame.getTabIcon());
	}
	public void setClosableAt(int index, boolean value)
	{
	}
	public void setTitleAt1(int index, String title)
	{
		// One-based: setTitleAt1(1, "A") renames the first tab, and index 0 would pass -1.
		super.setTitleAt(index-1, title);
	}
	public void setIconAt1(int index, Icon icon)
	{
		super.setIconAt(index-1, icon);
	}
	public void setToolTipTextAt1(int index, String text)
	{
		super.setToolTipTextAt(index-1, text);
	}
}
