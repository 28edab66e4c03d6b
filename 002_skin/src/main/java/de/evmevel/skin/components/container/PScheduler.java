/*
 * A scheduler pane widget. Its field-level widget properties are forwarded to a delegate from
 * DelegateFactory. PSchedulerTask children are added to the pane itself, and every child goes to
 * the delegate too. Column and row labels are exposed as one string joined by the delegate's
 * delimiter and converted to and from the pane's Vectors. Mutable listeners are kept in the same
 * listenerList that was given to the delegate, and fireMutableEvent notifies them.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IMutableListener;
import de.evmevel.skin.components.event.MutableEvent;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.SchedulerPane;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class PScheduler extends SchedulerPane implements IFieldLevelWidget
{
	/**
	 * The delegate receives this component's listenerList, the same list used by the mutable
	 * listener methods below.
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

	public JPopupMenu getPopupMenu() { return wd.getPopupMenu(); }
	public PopupListener getPopupListener() { return wd.getPopupListener(); }

	public int getTabPosition() { return wd.getTabPosition(); }
	public void setTabPosition(int tabPosition) { wd.setTabPosition(tabPosition); }

	public void addChild(Object comp) 
	{ 
		// Tasks are placed in the pane before the delegate is told; other children only reach the
		// delegate.
		if ( comp instanceof PSchedulerTask )
			add((PSchedulerTask)comp);
		wd.addChild(comp); 
	}
	public void removeChild(Object comp) 
	{ 
		// Removal mirrors addChild: the pane first, then the delegate.
		if ( comp instanceof PSchedulerTask )
			remove((PSchedulerTask)comp);
		wd.removeChild(comp); 
	}

	public void setColLabels(String labels) 
	{ 
 		// The delimiter is read on each call, so changing it affects only later calls; labels
 		// already stored are not re-split.
 		String delimiter = wd.getDelimiter();
		// The backslash makes a single-character delimiter such as "|" or "." match literally. For
		// example, "Mon|Tue|Wed" gives three labels. String.split drops trailing empty parts, so
		// "Mon|Tue|" gives two. A null argument throws a NullPointerException.
		String[] c = labels.split("\\"+delimiter);
		Vector<String> v = new Vector<String>(c.length);
		v.addAll(Arrays.asList(c));
		setColumnLabelsV(v);						
	}
	public String getColLabels() 
	{ 
		// Joins with the delimiter between labels only. For [Mon, Tue, Wed] and "|", the loop
		// builds "Mon|Tue|" and the last element completes "Mon|Tue|Wed". An empty Vector yields
		// "".
		String rc = "";
 		String delimiter = wd.getDelimiter();
 		Vector<String> v = getColumnLabelsV();
 		for ( int i = 0; i < v.size()-1; i++ )
 		{
			rc += (String) v.elementAt(i) + delimiter; 
 		}
 		if ( v.size() > 0 )
 		{
			rc += (String) v.lastElement(); 
 		}
 		return rc;
	}

	public void setRowLabels(String labels) 
	{ 
 		String delimiter = wd.getDelimiter();
		// Rows use the same split scheme as columns.
		String[] r = labels.split("\\"+delimiter);
		Vector<String> v = new Vector<String>(r.length);
		v.addAll(Arrays.asList(r));
		setRowLabelsV(v);						
	}
	public String getRowLabels() 
	{ 
		// Same join as getColLabels, so a string set by setRowLabels round-trips unless it had
		// trailing empty labels.
		String rc = "";
 		String delimiter = wd.getDelimiter();
 		Vector<String> v = getRowLabelsV();
 		for ( int i = 0; i < v.size()-1; i++ )
 		{
			rc += (String) v.elementAt(i) + delimiter; 
 		}
 		if ( v.size() > 0 )
 		{
			rc += (String) v.lastElement(); 
 		}
 		return rc;
	}

	public void addMutableListener(IMutableListener mutableListener)
	{
		// Stored under the IMutableListener class key, which fireMutableEvent matches on.
		listenerList.add(IMutableListener.class, mutableListener);
	}

	public void removeMutableListener(IMutableListener mutableListener)
	{
		listenerList.remove(IMutableListener.class, mutableListener);
	}

  	public void fireMutableEvent(MutableEvent mutableEvent)
  	{
  		// The list holds pairs of listener class and listener, so the loop steps by 2 and reads
  		// the listener at i+1; earlier registrations are notified first.
  		Object[] listeners = listenerList.getListenerList();
  		for (int i = 0; i <= listeners.length-2; i += 2)
  		{
  			// Entries registered under other listener classes in the shared list are skipped.
  			if (listeners[i] == IMutableListener.class)
  			{
  				((IMutableListener)listeners[i + 1]).mutableEvent(mutableEvent);
  			}
  		}
  	}
}
