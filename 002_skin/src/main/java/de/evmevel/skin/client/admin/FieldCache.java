package de.evmevel.skin.client.admin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class <code>FieldCache</code> caches the last value of a field and keeps track of
 * whether a newly reported value differs from it.
 *
 * A value reported via changeValue() is returned once by getChangedValue(); resetValue()
 * sets the cached value directly without marking the field as changed.
 */
public class FieldCache {

	static Logger logger=Logger.getLogger(FieldCache.class.getName());

	
	/** old field value from field access or setting **/ 
	private Object oldValue;
    
	/** new field value from event noticing an value changed **/
	private Object newValue;
	
	/** has the field any new value? **/
	private boolean changed=false;


	/**
	 * Create a new field cache.
	 * 
	 */
	public FieldCache() {}
    
    
	/**
	 * Sets a new value of this field. The new value is stored temporary until it will be
	 * the value to be returned from getChangedValue() method.
	 * 
	 * @param newValue The new value of the field. 
	 * @see		getChangedValue()
	 */
	public void changeValue(Object newValue) {
		// Marks a change only when the value differs by equals, with null counted as a distinct
		// value.
		if ( (oldValue != null && !oldValue.equals(newValue)) ||
			 (oldValue == null && newValue != null) ) {
			this.newValue=newValue;
			changed=true;
		} else
			changed=false;
		if (logger.isLoggable(Level.FINE))
			logger.fine("Old value:"+oldValue+", new value:"+newValue);
	}


	/**
	 * Resets the value of this field to the given value.
	 * 
	 * @param newValue The new value entered directly. This value is not
	 * 				   returned by the getChangedValue() method.
	 */
	public void resetValue(Object newValue) {
		// Updates the baseline without reporting it, so a later equal changeValue counts as no
		// change.
		this.oldValue=newValue;
		changed=false;
	}


	/**
	 * Returns the new field value, if the new value is different to the last one passed to the
	 * FieldCache by the resetValue() method. If the values are equal, the method returns null.
	 * After the return of the new field value, the next call of getChangedValue returns always
	 * null, until the field changes its value again.
	 *
	 * @return	The new field value or null, if the field hasn't changed.
	 * @see		changeValue(), resetValue()
	 */
	public Object getChangedValue() {
		if (changed) {
			// The fetched value becomes the new baseline, so each change is returned only once.
			oldValue=newValue;
			changed=false;
			return oldValue;
		}
		// Null also means a change to null, which cannot be told apart from no change here.
		return null;
	}


	/**
	 * Returns true, if the value has changed.
	 */
	public boolean hasChanged() {
		return changed;
	}

}
