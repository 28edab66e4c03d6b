package de.evmevel.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A map that finds the value for a key and the key for a value. Keys and values are kept in the
 * order they were put.
 */
public class TwoWayHashMap<K, V>
{
	/**
	 * Each value maps back to the key it was last put under.
	 */
	private LinkedHashMap<K, V> keyToValue = new LinkedHashMap<K, V>();
	private HashMap<V, K> valueToKey = new HashMap<V, K>();
	
	public void put(K key, V value)
	{
		V oldValue = keyToValue.put(key, value);
		// When the key had a value before, its reverse entry is dropped, so getKey no longer finds
		// the key through the replaced value.
		if (oldValue != null)
			valueToKey.remove(oldValue);
		valueToKey.put(value, key);
	}
	
	public V getValue(K key)
	{
		return keyToValue.get(key);
	}
	
	public K getKey(V value)
	{
		return valueToKey.get(value);
	}
	
	public Vector<K> getKeys()
	{
		// The returned Vector is a new one in insertion order; changing it leaves the map as it
		// is.
		return new Vector<K>(keyToValue.keySet());
	}
	
	public Vector<V> getValues()
	{
		return new Vector<V>(keyToValue.values());
	}
}
