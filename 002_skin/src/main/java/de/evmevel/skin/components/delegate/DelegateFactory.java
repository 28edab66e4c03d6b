package de.evmevel.skin.components.delegate;

import de.evmevel.skin.components.window.IWindow;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * Static factory for delegates. Each overload picks the delegate type from its arguments, and
 * callers get a fresh instance on every call.
 */
public class DelegateFactory 
{
	/**
	 * Creates a new delegate for the given component.
	 *  
	 * @param component 	Component that shall use the delegate
	 * @param listeners     List of the component's listeners
	 * @return				new delegate
	 */
	public static WidgetDelegate createDelegate(JComponent component, EventListenerList listeners)
	{
		// Without a label position the delegate has no label of its own.
		return new WidgetDelegate(component, listeners);
	}
	
	/**
	 * Creates a new delegate for the given component.
	 *  
	 * @param component 	    Component that shall use the delegate
	 * @param listeners         List of the component's listeners
	 * @param labelPosition		Position for the label.
	 * @return					new delegate				
	 * @throws IllegalArgumentException if the label position is invalid
	 */
	public static WidgetDelegate createDelegate(JComponent component, EventListenerList listeners,
																				int labelPosition)
	{
		// The position must be one of the LABEL_POS_ constants, otherwise the constructor throws.
		return new WidgetDelegate(component, listeners, labelPosition);
	}
	
	/**
	 * Creates a new shrouded WidgetDelegate for the given component.
	 *  
	 * @param component 	  Inner component that shall use the delegate
	 * @param listeners       List of the component's listeners
	 * @param outerComponent  Outer component
	 * @return				  new delegate					
	 */
	public static ShroudedWidgetDelegate createDelegate(JComponent component, 
								EventListenerList listeners, JComponent outerComponent)
	{
		// Position, size and visibility of a shrouded delegate are read from and written to
		// outerComponent, not to the inner component.
		return new ShroudedWidgetDelegate(component, listeners, outerComponent);
	}	
	
	/**
	 * Creates a new shrouded WidgetDelegate for the given component.
	 *  
	 * @param component 	    Inner component that shall use the delegate
	 * @param listeners         List of the component's listeners
	 * @param outerComponent 	Outer component
	 * @param labelPosition		Position for the label.
	 * @return			        new delegate				
	 * @throws IllegalArgumentException if the label position is invalid
	 */
	public static ShroudedWidgetDelegate createDelegate(JComponent component, 
										EventListenerList listeners, 
										JComponent outerComponent, int labelPosition)
	{
		// The outer component is set before the position is checked, so a bad position throws only
		// after the outer listener is attached.
		return new ShroudedWidgetDelegate(component, listeners, outerComponent, labelPosition);
	}      
	
	/**
	 * Creates a new delegate for the given window.
	 *  
	 * @param window 	Window that shall use the delegate
	 * @return			new delegate							
	 */
	public static WindowDelegate createDelegate(IWindow window)
	{
		// The delegate replaces the window's content pane on construction.
		return new WindowDelegate(window);
	}		
}
