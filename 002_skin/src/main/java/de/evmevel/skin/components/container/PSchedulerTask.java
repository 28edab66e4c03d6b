/*
 * A scheduler task panel widget. Field-level widget properties are forwarded to a delegate from
 * DelegateFactory, except toTop, which calls the panel's own panelToTop. add(Component) accepts
 * only a PFrame and installs it as the panel's content. removeChild removes a PFrame from the
 * panel before telling the delegate.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.SchedulerTaskPanel;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class PSchedulerTask extends SchedulerTaskPanel implements IFieldLevelWidget
{
	/**
	 * The delegate shares this component's listenerList with it.
	 */
	private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList);
	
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

	public JPopupMenu getPopupMenu() { return wd.getPopupMenu(); }
	public PopupListener getPopupListener() { return wd.getPopupListener(); }

	public int getTabPosition() { return wd.getTabPosition(); }
	public void setTabPosition(int tabPosition) { wd.setTabPosition(tabPosition); }

	/**
	 * addChild does not call add itself; it only passes the child to the delegate.
	 */
	public void addChild(Object comp) 
	{ 
		wd.addChild(comp); 
	}
	/**
	 * Only a PFrame is used, and it is installed through setContent. Any other component is
	 * neither added nor rejected. The argument is returned in every case.
	 */
	public Component add(Component comp)
	{
		if ( comp instanceof PFrame )
			setContent((PFrame)comp);
		return comp;
	}
	public void removeChild(Object comp) 
	{ 
		// No remove(Component) override is shown here, so this is the inherited container removal,
		// followed by the delegate being told.
		if ( comp instanceof PFrame )
			remove((PFrame)comp);
		wd.removeChild(comp); 
	}
	/**
	 * Unlike the other widgets, which call the delegate's toTop, this uses the panel's own
	 * panelToTop.
	 */
	public void toTop() { panelToTop(); }
}
