/*
 * Stores named values of mixed types in one shared map, so a single object can carry parameters
 * into a call and back out of it. Each typed pair of methods writes a value under a name. The read
 * method returns that value only when the stored object has the matching wrapper type, and
 * otherwise returns a fixed fallback.
 */
package de.evmevel.skin.utils;

import java.util.HashMap;

/**
 * Analog zu In/Out-Parameter einer Prozedur. <br/>
 * Diese Klasse wird eingesetzt, um (in beide Richtungen) zyklische Referenzen
 * zu vermeiden und lockere Kopplung zu gewährleisten.
 */
public class InOutParameter {

	/**
	 * All typed setters share this one map, so each name holds a single value, and writing it
	 * again with another type replaces the earlier value.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();

	public void sVal(String parameterName, String parameterValue) {
		map.put(parameterName, parameterValue);
	}

	public String sVal(String parameterName) {
		Object obj = map.get(parameterName);
		if (obj != null && obj instanceof String) {
			return (String) obj;
		} else {
			return null;
		}
	}

	public void iVal(String parameterName, int parameterValue) {
		map.put(parameterName, parameterValue);
	}

	/**
	 * The wrapper type must match exactly. A value stored with lVal is a Long, so iVal on that
	 * name returns -1, and that -1 looks the same as a stored -1.
	 */
	public int iVal(String parameterName) {
		Object obj = map.get(parameterName);
		if (obj != null && obj instanceof Integer) {
			return (Integer) obj;
		} else {
			return -1;
		}
	}

	public void lVal(String parameterName, long parameterValue) {
		map.put(parameterName, parameterValue);
	}

	public long lVal(String parameterName) {
		Object obj = map.get(parameterName);
		if (obj != null && obj instanceof Long) {
			return (Long) obj;
		} else {
			return -1;
		}
	}

	public void fVal(String parameterName, float parameterValue) {
		map.put(parameterName, parameterValue);
	}

	public float fVal(String parameterName) {
		Object obj = map.get(parameterName);
		if (obj != null && obj instanceof Float) {
			return (Float) obj;
		} else {
			return -1f;
		}
	}

	public void dVal(String parameterName, double parameterValue) {
		map.put(parameterName, parameterValue);
	}

	public double dVal(String parameterName) {
		Object obj = map.get(parameterName);
		if (obj != null && obj instanceof Double) {
			return (Double) obj;
		} else {
			return -1;
		}
	}

	public void bVal(String parameterName, boolean parameterValue) {
		map.put(parameterName, parameterValue);
	}

	/**
	 * A missing name or a non-Boolean value reads as false.
	 */
	public boolean bVal(String parameterName) {
		Object obj = map.get(parameterName);
		if (obj != null && obj instanceof Boolean) {
			return (Boolean) obj;
		} else {
			return false;
		}
	}

	public void oVal(String parameterName, Object parameterValue) {
		map.put(parameterName, parameterValue);
	}

	/**
	 * Returns the raw entry whatever its type, or null when the name is absent.
	 */
	public Object oVal(String parameterName) {
		return map.get(parameterName);
	}
}
