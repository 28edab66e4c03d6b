/*
 * A singleton Swing focus traversal policy that keeps its own list of registered widgets instead
 * of walking the container tree. Field-level widgets with a positive tab position go into a sorted
 * indexed part and all other widgets go into an insertion-ordered part; a MergedList presents both
 * parts as one list that the traversal methods index into. Next and previous wrap around that
 * list, skipping components that are not showing, focusable and enabled, or that sit outside the
 * container's frame or dialog, and fall back to the first such component. Date pickers are tracked
 * through their first child, and radio sets are handed out as their preferred button.
 */
package de.evmevel.skin.client.admin;

import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.fieldlevel.PDatePicker;
import de.evmevel.skin.components.fieldlevel.PRadioSet;
import de.evmevel.skin.utils.MergedList;
import de.evmevel.skin.utils.SortableVector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.util.Comparator;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

public class SCDefaultFocusTraversalPolicy extends FocusTraversalPolicy {
	/**
	 * Created eagerly; the static add, remove and position methods all act on this one instance.
	 */
	private static SCDefaultFocusTraversalPolicy instance = new SCDefaultFocusTraversalPolicy();
	
	public static SCDefaultFocusTraversalPolicy getInstance() {
		return instance;
	}
	
	/**
	 * Objects that are not Components are ignored; only field-level widgets can enter tab-position
	 * order.
	 */
	public static void addWidget(Object widget) {
		if (widget instanceof Component) {
			if (widget instanceof IFieldLevelWidgetDelegate) {
				instance.addFieldLevelWidget((IFieldLevelWidgetDelegate) widget);
			} else {
				instance.addComponent((Component) widget);
			}
		}
	}
	
	public static void removeWidget(Object widget) {
		if (widget instanceof Component) {
			instance.removeComponent((Component) widget);
		}
	}
	
	public static void widgetTabPositionChanged(IFieldLevelWidgetDelegate widget) {
		instance.tabPositionChanged(widget);
	}
		
	/**
	 * Kept sorted by tab position through TabPositionComparator, re-sorted after each change.
	 */
	private SortableVector<Component> indexedComponents = new SortableVector<Component>(new TabPositionComparator());
	private Vector<Component> otherComponents = new Vector<Component>();
	private MergedList<Component> components = new MergedList<Component>(indexedComponents, otherComponents);
	
	private SCDefaultFocusTraversalPolicy() {
	}
	
	/**
	 * Returns the component to store, or null to skip it. A PRadioSet is returned at once, without
	 * the duplicate or accessibility checks. A PDatePicker is replaced by its first child. Any
	 * other component is accepted only if it is not already listed, is not a JMenuItem, and its
	 * accessible context offers an action or a selection.
	 */
	private Component mayAddComponent(Component component) {
		if (component instanceof PRadioSet) {
			return component;
		} else if (component instanceof PDatePicker) {
			component = ((PDatePicker)component).getComponent(0);
		}
		
		if (!components.contains(component)) {
			if (!(component instanceof JMenuItem)) {
				AccessibleContext ac = component.getAccessibleContext();
				
				if (ac != null && (ac.getAccessibleAction() != null || ac.getAccessibleSelection() != null)) {
					return component;
				}
			}
		}
		
		return null;
	}
	
	private void addComponent(Component component) {
		component = mayAddComponent(component);
		
		if (component != null) {
			otherComponents.add(component);
		}
	}
	
	private void addFieldLevelWidget(IFieldLevelWidgetDelegate widget) {
		Component component = (Component)widget;
		component = mayAddComponent(component);
		
		if (component != null) {
			// Only a position above zero joins the sorted part; zero or below goes into insertion
			// order.
			if (widget.getTabPosition() > 0) {
				indexedComponents.add(component);
				indexedComponents.sort();
			} else {
				otherComponents.add(component);
			}
		}
	}
	
	/**
	 * Acts only on components already registered. A position that becomes positive moves the
	 * component into the sorted part; a position that drops to zero or below leaves the component
	 * where it is.
	 */
	private void tabPositionChanged(IFieldLevelWidgetDelegate widget) {
		Component component = (Component)widget;
		
		if (components.contains(component)) {
			if (widget.getTabPosition() > 0) {
				if (indexedComponents.contains(component)) {
					indexedComponents.sort();
				} else {
					// Taken out of the merged list first, so the component does not appear twice
					// after it joins the indexed part.
					components.remove(component);
					indexedComponents.add(component);
					indexedComponents.sort();
				}
			}
		}
	}
	
	private void removeComponent(Component component) {
		if (component instanceof PDatePicker) {
			component = ((PDatePicker) component).getComponent(0);
		}
		
		components.remove(component);
	}
	
	/**
	 * The container itself qualifies once it passes the showing, focusable and enabled checks.
	 */
	private boolean checkComponent(Component component, Container container) {
		if (component == null || !component.isShowing() || !component.isFocusable() || !component.isEnabled()) {
			return false;
		}
		
		if (component == container) {
			return true;
		}
		
		// the component qualifies only if it lives in the same frame or dialog as the container
		Container rootContainer = container;
		
		while (rootContainer != null
		&& !(rootContainer instanceof Frame)
		&& !(rootContainer instanceof Dialog)) {
			rootContainer = rootContainer.getParent();
		}
		
		// When the container has no Frame or Dialog ancestor, no other component qualifies.
		if (rootContainer != null) {
			Container componentContainer = component.getParent();
		
			while (componentContainer != null
			&& !(componentContainer instanceof Frame)
			&& !(componentContainer instanceof Dialog)) {
				componentContainer = componentContainer.getParent();
			}
		
			if (rootContainer == componentContainer) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Maps the focus owner to the object stored in the list: a date picker to its first child, a
	 * radio button to its parent.
	 */
	private Component fixStartComponent(Component component) {
		Component result = component;
		
		if (component instanceof PDatePicker) {
			result = ((PDatePicker) component).getComponent(0);
		}		
		
		if (component instanceof JRadioButton) {
			result = (Component) component.getParent();
		}
		
		return result;
	}
	
	private Component fixResultComponent(Component component) {
		Component result = component; 
		
		if (component != null && component instanceof PRadioSet) {
			PRadioSet radioSet = (PRadioSet)component;			
			JRadioButton button = radioSet.getPreferredFocusButton();
			
			if (button != null) {
				result = button;
			}			
		}
		
		return result;
	}
	
	/**
	 * Probes forward from the entry after the start, wrapping and never returning to the start
	 * itself. With 4 entries and the start at index 3, the probes are (3+1+4)%4 = 0, then 1 and 2.
	 * An unlisted start, or no match, falls back to the default component.
	 */
	public Component getComponentAfter(Container container, Component component) {
		Component result = null;
		component = fixStartComponent(component);
		int index = components.indexOf(component);
		
		if (index > -1) {
			for (int i = 1; i < components.size(); i++) {
				Component probe = components.get((index + i + components.size()) % components.size());
			
				if (checkComponent(probe, container)) {
					result = probe;
					break;
				}
			}
		} 
		
		if (result == null) {
			result = getDefaultComponent(container);
		}
		
		if (result != null) {
			result = fixResultComponent(result);
		}
		
		return result;
	}

	public Component getComponentBefore(Container container, Component component) {
		Component result = null;
		component = fixStartComponent(component);
		int index = components.indexOf(component);
		
		if (index > -1) {
			for (int i = 1; i < components.size(); i++) {
				// Adding the size keeps the modulo non-negative: with 4 entries and the start at
				// index 0, the probes are (0-1+4)%4 = 3, then 2 and 1.
				Component probe = components.get((index - i + components.size()) % components.size());
			
				if (checkComponent(probe, container)) {
					result = probe;
					break;
				}
			}
		} 
		
		if (result == null) {
			result = getDefaultComponent(container);
		}
		
		if (result != null) {
			result = fixResultComponent(result);
		}
		
		return result;
	}

	public Component getDefaultComponent(Container container) {
		return getFirstComponent(container);
	}

	/**
	 * The result is not passed through fixResultComponent, so a radio set is returned as itself
	 * here.
	 */
	public Component getFirstComponent(Container container) {
		for (int i = 0; i < components.size(); i++) {
			Component component = components.get(i);
			
			if (checkComponent(component, container)) {
				return component;
			}
		}
		
		return null;
	}

	public Component getLastComponent(Container container) {
		for (int i = components.size() - 1; i >= 0; i--) {
			Component component = components.get(i);
			
			if (checkComponent(component, container)) {
				return component;
			}
		}
		
		return null;
	}

	private class TabPositionComparator implements Comparator {
		/**
		 * Orders by ascending tab position; for example, positions 2 and 5 give -1. Equal
		 * positions, or any object that is not a field-level widget, compare as equal.
		 */
		public int compare(Object object1, Object object2) {
			if (object1 instanceof IFieldLevelWidgetDelegate && object2 instanceof IFieldLevelWidgetDelegate) {
				IFieldLevelWidgetDelegate widget1 = (IFieldLevelWidgetDelegate)object1;
				IFieldLevelWidgetDelegate widget2 = (IFieldLevelWidgetDelegate)object2;
				
				
				if (widget1.getTabPosition() < widget2.getTabPosition()) {
					return -1;
				} else if (widget1.getTabPosition() > widget2.getTabPosition()) {
					return 1;
				}				
			}
			
			return 0;
		}
	}
		
}
