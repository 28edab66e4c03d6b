/*
 * Holds a named set of typed values and converts between their string keys and Java values, either
 * as a single choice or, when `multiple` is set, as bit flags joined with "+". `setType` fixes
 * `typeKey` and must run before `putStringValue`, which parses each string according to that type.
 * `valueToString` and `stringToValue` are the two directions of the lookup. `stringToValue` trims
 * and upper-cases keys before lookup, so only upper-case stored keys can be found. Custom
 * serialization writes four fields and, on read, derives the transient `allValueKey` and
 * `noneValueKey`; a set that was never deserialized has both null.
 */
package de.evmevel.skin.client.config;

import de.evmevel.skin.client.admin.helper.Error;
import de.evmevel.skin.client.exceptions.ScException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class ValueSet
		implements Serializable
{

	static final long serialVersionUID = -5093591885065758699L;

	private static transient Logger logger = Logger.getLogger(ValueSet.class.getName());

	private static final transient String DELIMITER = "+";

	/**
	 * Key whose value equals the OR of every value in the map; only assigned in readObject.
	 */
	private transient String allValueKey;

	/**
	 * Key whose value is zero; only assigned in readObject.
	 */
	private transient String noneValueKey;

	/**
	 * One of the SimpleType codes, or 0 when the type is the class named in jClassName.
	 */
	protected byte typeKey;

	protected String jClassName;

	/**
	 * Raw map from key string to boxed value; for integral multiple sets, each value is a bit
	 * mask.
	 */
	protected Map valueMap = new HashMap();

	protected boolean multiple;

	public ValueSet(boolean multiple)
	{
		this.multiple = multiple;
	}

	/**
	 * Field order here must match readObject exactly, since neither uses defaultWriteObject.
	 */
	private synchronized void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.writeByte(typeKey);
		oos.writeObject(jClassName);
		oos.writeObject(valueMap);
		oos.writeBoolean(multiple);
	}

	private synchronized void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		typeKey = ois.readByte();
		jClassName = (String) ois.readObject();
		valueMap = (Map) ois.readObject();
		multiple = ois.readBoolean();
		// Finds the special keys. Example: A=1, B=2, ALL=3, NONE=0 gives an OR of 3, so ALL
		// becomes allValueKey and NONE becomes noneValueKey. The loop stops once both are found.
		// If every value is 0, one entry fills both keys.
		if (multiple)
		{
			Number allValue = calcAllValue();
			// Non-integral types give null, so neither key is set.
			if (allValue != null)
			{
				for (Iterator it = valueMap.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry e = (Map.Entry) it.next();
					Number value = (Number) e.getValue();
					if (value.equals(allValue))
					{
						allValueKey = (String) e.getKey();
						if (noneValueKey != null) break;
					}
					if (value.longValue() == 0)
					{
						noneValueKey = (String) e.getKey();
						if (allValueKey != null) break;
					}
				}
			}
		}
	}

	/**
	 * ORs every value using the width that typeKey selects; an empty map yields 0. Each value must
	 * already be the matching boxed type, or the cast throws.
	 */
	private Number calcAllValue()
	{
		switch (typeKey)
		{
			case SimpleType.BYTE:
			{
				byte allValue = 0x00;
				for (Iterator it = valueMap.values().iterator(); it.hasNext();)
				{
					byte value = ((Byte) it.next()).byteValue();
					allValue |= value;
				}
				return new Byte(allValue);
			}
			case SimpleType.SHORT:
			{
				short allValue = 0x00;
				for (Iterator it = valueMap.values().iterator(); it.hasNext();)
				{
					short value = ((Short) it.next()).shortValue();
					allValue |= value;
				}
				return new Short(allValue);
			}
			case SimpleType.INT:
			{
				int allValue = 0x00;
				for (Iterator it = valueMap.values().iterator(); it.hasNext();)
				{
					int value = ((Integer) it.next()).intValue();
					allValue |= value;
				}
				return new Integer(allValue);
			}
			case SimpleType.LONG:
			{
				long allValue = 0x00;
				for (Iterator it = valueMap.values().iterator(); it.hasNext();)
				{
					long value = ((Long) it.next()).longValue();
					allValue |= value;
				}
				return new Long(allValue);
			}
			default:
			{
				return null;
			}
		}
	}

	/**
	 * Primitive codes map to their primitive Class objects. A class is loaded only when typeKey is
	 * 0, jClassName is set and a loader is given; otherwise the result is null.
	 */
	public Class getClazz(ClassLoader cl) throws ClassNotFoundException
	{
		Class clazz = null;
		switch (typeKey)
		{
			case SimpleType.BOOLEAN:
			{
				clazz = boolean.class;
				break;
			}
			case SimpleType.CHAR:
			{
				clazz = char.class;
				break;
			}
			case SimpleType.BYTE:
			{
				clazz = byte.class;
				break;
			}
			case SimpleType.SHORT:
			{
				clazz = short.class;
				break;
			}
			case SimpleType.INT:
			{
				clazz = int.class;
				break;
			}
			case SimpleType.LONG:
			{
				clazz = long.class;
				break;
			}
			case SimpleType.FLOAT:
			{
				clazz = float.class;
				break;
			}
			case SimpleType.DOUBLE:
			{
				clazz = double.class;
				break;
			}
			case SimpleType.STRING:
			{
				clazz = String.class;
				break;
			}
			default:
			{
				if (typeKey == 0 && jClassName != null && cl != null)
				{
					clazz = cl.loadClass(jClassName);
				}
			}
		}
		return clazz;
	}

	/**
	 * Matches exact names only. Anything else, such as "Integer" or "String", is kept as a class
	 * name with typeKey 0. A null type throws NullPointerException.
	 */
	public void setType(String type)
	{
		if (type.equals("boolean"))
		{
			typeKey = SimpleType.BOOLEAN;
			jClassName = null;
		}
		else if (type.equals("char"))
		{
			typeKey = SimpleType.CHAR;
			jClassName = null;
		}
		else if (type.equals("byte"))
		{
			typeKey = SimpleType.BYTE;
			jClassName = null;
		}
		else if (type.equals("short"))
		{
			typeKey = SimpleType.SHORT;
			jClassName = null;
		}
		else if (type.equals("int"))
		{
			typeKey = SimpleType.INT;
			jClassName = null;
		}
		else if (type.equals("long"))
		{
			typeKey = SimpleType.LONG;
			jClassName = null;
		}
		else if (type.equals("float"))
		{
			typeKey = SimpleType.FLOAT;
			jClassName = null;
		}
		else if (type.equals("double"))
		{
			typeKey = SimpleType.DOUBLE;
			jClassName = null;
		}
		else if (type.equals("java.lang.String"))
		{
			typeKey = SimpleType.STRING;
			jClassName = null;
		}
		else
		{
			typeKey = 0;
			jClassName = type;
		}
	}

	public void putValue(String key, Object value)
	{
		valueMap.put(key, value);
	}

	/**
	 * Parse errors surface as NumberFormatException. An empty string for CHAR throws
	 * StringIndexOutOfBoundsException. String and class-name types keep the raw string. The key is
	 * stored unchanged, not upper-cased.
	 */
	public void putStringValue(String key, String valueString)
	{
		Object value = valueString;
		switch (typeKey)
		{
			case SimpleType.BOOLEAN:
			{
				value = Boolean.valueOf(valueString);
				break;
			}
			case SimpleType.CHAR:
			{
				value = new Character(valueString.charAt(0));
				break;
			}
			case SimpleType.BYTE:
			{
				value = Byte.valueOf(valueString);
				break;
			}
			case SimpleType.SHORT:
			{
				value = Short.valueOf(valueString);
				break;
			}
			case SimpleType.INT:
			{
				value = Integer.valueOf(valueString);
				break;
			}
			case SimpleType.LONG:
			{
				value = Long.valueOf(valueString);
				break;
			}
			case SimpleType.FLOAT:
			{
				value = Float.valueOf(valueString);
				break;
			}
			case SimpleType.DOUBLE:
			{
				value = Double.valueOf(valueString);
				break;
			}
			default:
			{
				// do nothing
			}
		}
		putValue(key, value);
	}

	public boolean isMultiple()
	{
		return multiple;
	}

	/**
	 * Returns the live map, so changes made through it affect this set.
	 */
	public Map getMap()
	{
		return valueMap;
	}

	/** converts a java object to the corresponding string-key in the value set. Throws ScException, if not found. */
	public String valueToString(Object value) throws ScException
	{
		logger.fine("value --> string");
		Iterator it = valueMap.entrySet().iterator();
		// Single-choice sets search by equals. Multiple sets of boolean, char, float or double
		// always reach the throw.
		if (!multiple || (typeKey == SimpleType.BOOLEAN || typeKey == SimpleType.CHAR || typeKey == SimpleType.FLOAT || typeKey == SimpleType.DOUBLE))
		{
			if (!multiple)
			{
				logger.finer("multiple: false");
				while (it.hasNext())
				{
					Map.Entry e = (Map.Entry) it.next();
					if (e.getValue().equals(value))
					{
						return (String) e.getKey();
					}
				}
			}
			throw new ScException("Value \"" + value + "\" is not in the value set.", Error.TYPE_MISMATCH);
		}
		else
		{
			logger.finer("multiple: true");
			Number numberValue = (Number) value;
			// Zero maps straight to the "none" key rather than matching no flag.
			if (noneValueKey != null && numberValue.longValue() == 0) return noneValueKey;
			if (allValueKey != null)
			{
				// A value equal to the full combination returns the single "all" key instead of
				// listing each flag.
				if (valueMap.get(allValueKey).equals(numberValue)) return allValueKey;
			}
			StringBuffer buffer = null;
			// Every entry whose positive bits all lie in the value adds its key, in HashMap
			// iteration order. Example: A=1, B=2, C=4 and value 5 yield "A+C" or "C+A".
			while (it.hasNext())
			{
				Map.Entry e = (Map.Entry) it.next();
				Object o = e.getValue();
				if (containsValue(value, o, typeKey))
				{
					logger.finer(o + " is in " + value);
					String key = (String) e.getKey();
					if (buffer == null)
					{
						buffer = new StringBuffer();
						buffer.append(key);
					}
					else
					{
						buffer.append(DELIMITER).append(key);
					}
				}
			}
			// No matching flag, for example value 8 when no key holds bit 8.
			if (buffer == null)
			{
				throw new ScException("Value \"" + value + "\" is not in the value set: " + toString(), Error.TYPE_MISMATCH);
			}
			else
			{
				return buffer.toString();
			}
		}
	}

	/** returns a java object to the corresponding string-key in the value set. Throws ScException, if not found. */
	public Object stringToValue(String valueKey) throws ScException
	{
		Object o = null;

		// Splits on a literal "+", which is escaped because it is a regex metacharacter. Each part
		// is trimmed, upper-cased and looked up, and the results are ORed. Example: "a + c" with
		// A=1, C=4 gives 5. Any unknown part throws. Non-integral multiple sets throw
		// IllegalStateException.
		if (multiple)
		{
			switch (typeKey)
			{
				case SimpleType.BYTE:
				{
					byte value = 0x00;
					String[] keys = valueKey.split("\\" + DELIMITER);
					for (int i = 0; i < keys.length; i++)
					{
						String key = keys[i].trim().toUpperCase();
						o = valueMap.get(key);
						if (o == null)
						{
							throw new ScException("Value \"" + valueKey + "\" not in the value set " + toString(), Error.TYPE_MISMATCH);
						}
						value |= ((Byte) o).byteValue();
					}
					o = new Byte(value);
					break;
				}
				case SimpleType.SHORT:
				{
					short value = 0x00;
					String[] keys = valueKey.split("\\" + DELIMITER);
					for (int i = 0; i < keys.length; i++)
					{
						String key = keys[i].trim().toUpperCase();
						o = valueMap.get(key);
						if (o == null)
						{
							throw new ScException("Value \"" + valueKey + "\" not in the value set " + toString(), Error.TYPE_MISMATCH);
						}
						value |= ((Short) o).shortValue();
					}
					o = new Short(value);
					break;
				}
				case SimpleType.INT:
				{
					int value = 0x00;
					String[] keys = valueKey.split("\\" + DELIMITER);
					for (int i = 0; i < keys.length; i++)
					{
						String key = keys[i].trim().toUpperCase();
						o = valueMap.get(key);
						if (o == null)
						{
							throw new ScException("Value \"" + valueKey + "\" not in the value set " + toString(), Error.TYPE_MISMATCH);
						}
						value |= ((Integer) o).intValue();
					}
					o = new Integer(value);
					break;
				}
				case SimpleType.LONG:
				{
					long value = 0x00;
					String[] keys = valueKey.split("\\" + DELIMITER);
					for (int i = 0; i < keys.length; i++)
					{
						String key = keys[i].trim().toUpperCase();
						o = valueMap.get(key);
						if (o == null)
						{
							throw new ScException("Value \"" + valueKey + "\" not in the value set " + toString(), Error.TYPE_MISMATCH);
						}
						value |= ((Long) o).longValue();
					}
					o = new Long(value);
					break;
				}
				default:
				{
					throw new IllegalStateException();
				}
			}
		}
		else
		{
			// A single choice is one key, normalized the same way as each part of a multiple key.
			String key = valueKey.trim().toUpperCase();
			o = valueMap.get(key);
			if (o == null)
			{
				throw new ScException("Value \"" + valueKey + "\" not in the value set " + toString(), Error.TYPE_MISMATCH);
			}

		}
		return o;
	}

	/**
	 * The text begins with ", ", so it reads as a continuation inside exception messages.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(", Java native type: ").append(typeKey);
		buffer.append(", multiple: ").append(multiple);
		buffer.append(", values: ").append(valueMap);
		return buffer.toString();
	}

	/**
	 * Codes stored in typeKey; 0 is left free to mean a class-name type.
	 */
	private interface SimpleType
	{
		byte BOOLEAN = 1;
		byte CHAR = 2;
		byte BYTE = 3;
		byte SHORT = 4;
		byte INT = 5;
		byte LONG = 6;
		byte FLOAT = 7;
		byte DOUBLE = 8;
		byte STRING = 9;
	}

	/**
	 * True when pattern is positive and all of its bits are set in mask. Example: pattern 2, mask
	 * 3 gives 2&3=2, so true. Zero or negative patterns never match, so a "none" entry or a
	 * sign-bit flag is never listed.
	 */
	private static boolean containsValue(Object mask, Object pattern, byte typeKey)
	{
		switch (typeKey)
		{
			case SimpleType.BYTE:
			{
				byte value = ((Byte) pattern).byteValue();
				return value > 0 && (value & ((Byte) mask).byteValue()) == value;
			}
			case SimpleType.SHORT:
			{
				short value = ((Short) pattern).shortValue();
				return value > 0 && (value & ((Short) mask).shortValue()) == value;
			}
			case SimpleType.INT:
			{
				int value = ((Integer) pattern).intValue();
				return value > 0 && (value & ((Integer) mask).intValue()) == value;
			}
			case SimpleType.LONG:
			{
				long value = ((Long) pattern).longValue();
				return value > 0 && (value & ((Long) mask).longValue()) == value;
			}
			default:
			{
				throw new IllegalStateException();
			}
		}
	}

}
