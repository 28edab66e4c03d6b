/*
 * Describes the type of a configured value and converts such values to and from their string
 * spelling. A reference is a simple type (boolean, integer, string or value set, encoded in
 * simpleType), a value set given directly or by ID in the ConfigModel, an explicit Java class
 * name, or, with simpleType 0, a class ID resolved through the ConfigModel's class configs to
 * objects held by the ObjectAdmin. The setters keep these alternatives consistent by resetting
 * other fields, and getClazz, valueToString and stringToValue test them in a fixed precedence.
 */
package de.evmevel.skin.client.config;

import de.evmevel.skin.client.admin.ObjectAdmin;
import de.evmevel.skin.client.admin.ObjectModel;
import de.evmevel.skin.client.admin.helper.Error;
import de.evmevel.skin.client.exceptions.ParseException;
import de.evmevel.skin.client.exceptions.ScException;
import de.evmevel.skin.client.interpreter.EncodeHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.logging.Logger;

public class TypeReference
	implements Serializable
{
	static final long serialVersionUID = 1709168632893037392L;

	private static transient Logger logger = Logger.getLogger(TypeReference.class.getName());
	
	private static final String TRUE_VALUES = "true,yes,on,1";	
	private static final String FALSE_VALUES = "false,no,off,0";	

	// spelling of an unknown value or object ID
	private static final String UNKNOWN_SPELLING = "\\?";

	private interface SimpleTypeName
	{
		public static final String
			BOOLEAN = "boolean",
			INTEGER = "integer",
			STRING = "string",
			VALUE_SET = "value-set";
	};

	private interface SimpleTypeCode
	{
		/**
		 * Codes start at 1 so that 0 can mean no simple type, which isSimpleType and the other
		 * checks rely on through simpleType > 0.
		 */
		public static final byte
			BOOLEAN = 0x01,
			INTEGER = 0x02,
			STRING = 0x03,
			VALUE_SET = 0x04;
	};

	protected String jClassName;
	/**
	 * Loaded class cached by getClazz and setClazz; being transient, it is not serialized.
	 */
	protected transient Class clazz;
	protected byte simpleType;
	protected String classID;
	protected String valueSetID;
	protected ValueSet valueSet;


	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.writeObject(jClassName);
		out.writeByte(simpleType);
		out.writeObject(classID);
		out.writeObject(valueSetID);
		out.writeObject(valueSet);
	}


	/**
	 * Must read in writeObject's order; a stored value set also fixes the type code to VALUE_SET
	 * and restores the class from that set.
	 */
	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		jClassName = (String) in.readObject();
		simpleType = in.readByte();
		classID = (String) in.readObject();
		valueSetID = (String) in.readObject();
		valueSet = (ValueSet) in.readObject();

		if (valueSet != null)
		{
			clazz = valueSet.getClazz(null);
			simpleType = SimpleTypeCode.VALUE_SET;
		}
	}


	public void setValueSet(ValueSet valueSet)
	{
		this.valueSet = valueSet;
		simpleType = SimpleTypeCode.VALUE_SET;
	}


	public String getValueSetID()
	{
		return valueSetID;
	}

	public void setValueSetID(String valueSetID)
	{
		this.valueSetID = valueSetID;
		simpleType = SimpleTypeCode.VALUE_SET;
	}

	/**
	 * The own value set wins over one looked up by ID; null when neither is set.
	 */
	public Map getValueSet(ConfigModel cfgModel)
	{
		if(valueSet != null)
			return valueSet.getMap();
		if(valueSetID != null)
			return cfgModel.getValueSet(valueSetID).getMap();
		else
			return null;
	}
	
	/**
	 * Returns the own value set or, if only its ID is known, the one registered in the config model.
	 */
	private ValueSet valueSet(ConfigModel cfgModel)
	{
		if (valueSet != null)
			return valueSet;
		
		if (valueSetID != null)
			return cfgModel.getValueSet(valueSetID);
		else
			return null;
	}


	public String valueToString(ConfigModel cfgModel, ObjectAdmin objAdmin, Object object)
		throws ScException
	{
		String string;
		String objectID = null;
		ValueSet valueSet = valueSet(cfgModel);

		// Precedence is null object, value set, simple type, then object ID; an object with no
		// registered ID is also written as the unknown spelling.
		if (object == null)
			string = UNKNOWN_SPELLING;

		else if (valueSet != null)
			string = valueSet.valueToString(object);

		else if (simpleType > 0)
		{
			switch (simpleType)
			{
				case SimpleTypeCode.STRING:
					string = EncodeHelper.encodeString(object.toString());
					break;

				default:
					string = object.toString();
					break;
			}
		}
		else
		{

			objectID = objAdmin.getObjectID(object);
			
			string = (objectID != null) ? objectID : UNKNOWN_SPELLING;
		}

		return string;
	}


	public String getName()
	{
		String name;

		switch (simpleType)
		{
			case SimpleTypeCode.BOOLEAN:
				name = SimpleTypeName.BOOLEAN;
				break;

			case SimpleTypeCode.INTEGER:
				name = SimpleTypeName.INTEGER;
				break;

			case SimpleTypeCode.STRING:
				name = SimpleTypeName.STRING;
				break;

			case SimpleTypeCode.VALUE_SET:
				name = SimpleTypeName.VALUE_SET;
				break;

			default:
				name = null;
		}

		return name;
	}


	/**
	 * Choosing one of the three plain simple types clears the class ID and any value set;
	 * "value-set" clears only the class ID and keeps the set; any other name gives type 0 without
	 * touching classID.
	 */
	public void setName(String s)
	{
		if (s.equals(SimpleTypeName.BOOLEAN))
		{
			simpleType = SimpleTypeCode.BOOLEAN;
			classID = null;
			valueSet = null;
			valueSetID = null;
		}
		else if (s.equals(SimpleTypeName.INTEGER))
		{
			simpleType = SimpleTypeCode.INTEGER;
			classID = null;
			valueSet = null;
			valueSetID = null;
		}
		else if (s.equals(SimpleTypeName.STRING))
		{
			simpleType = SimpleTypeCode.STRING;
			classID = null;
			valueSet = null;
			valueSetID = null;
		}
		else if (s.equals(SimpleTypeName.VALUE_SET))
		{
			simpleType = SimpleTypeCode.VALUE_SET;
			classID = null;
		}
		else
			simpleType = 0;
	}


	public boolean isSimpleBooleanType()
	{
		return simpleType == SimpleTypeCode.BOOLEAN;
	}


	public boolean isSimpleType()
	{
		return simpleType > 0;
	}


	public Object getDefaultValue()
	{
		Object object;

		switch (simpleType)
		{
			case SimpleTypeCode.BOOLEAN:
				object = Boolean.FALSE;
				break;

			case SimpleTypeCode.INTEGER:
				object = new Integer(0);
				break;

			default:
				object = null;
		}

		return object;
	}


	public Class getClazz(ConfigModel cfgModel, ClassLoader classLoader)
		throws ClassNotFoundException
	{
		// Resolution order: cached class, Java class name (then cached), value set class, the
		// primitive or String class for a simple type, otherwise the class of the ClassConfig
		// registered under classID. A simple code with no case below, such as VALUE_SET whose set
		// cannot be found, gives null.
		ValueSet valueSet = valueSet(cfgModel);

		if (clazz != null)
			return clazz;

		if (jClassName != null)
			return clazz = classLoader.loadClass(jClassName);

		if (valueSet != null)
			return valueSet.getClazz(classLoader);

		if (simpleType > 0)
		{
			switch (simpleType)
			{
				case SimpleTypeCode.BOOLEAN:
					return boolean.class;

				case SimpleTypeCode.INTEGER:
					return int.class;

				case SimpleTypeCode.STRING:
					return String.class;
			}

			return null;
		}
		else
		{
			return cfgModel.getClassCfg(classID).getClazz(classLoader);
		}
	}


	public void setClazz(ClassLoader classLoader, String classname)
		throws ClassNotFoundException
	{
		this.jClassName = classname;
		this.clazz = classLoader.loadClass(classname);
	}


	public String getID()
	{
		return classID;
	}


	/**
	 * Setting a class ID makes this an object reference by clearing the simple type code.
	 */
	public void setID(String s)
	{
		this.classID = s;
		this.simpleType = 0;
	}
	
	
	public Object stringToValue(ObjectAdmin objAdmin, ConfigModel cfgModel, String string)
		throws ScException
	{
		Object object = null;
		ValueSet valueSet = valueSet(cfgModel);

		logger.finest("string --> value" + " (string=\"" + string + "\")...");
		
		// When a value set ID is set but no set is found in the model, none of the branches runs
		// and null is returned.
		if (valueSet != null)
			object = valueSet.stringToValue(string);

		else if (valueSetID == null)
		{
			if (simpleType == SimpleTypeCode.BOOLEAN)
			{
				logger.finest("...type boolean");

				// The spelling is trimmed and lower-cased before matching, so " Yes " is handled
				// as "yes".
				String s = string.trim().toLowerCase();

				if (TRUE_VALUES.indexOf(s) > -1)
					return Boolean.TRUE;

				if (FALSE_VALUES.indexOf(s) > -1)
					return Boolean.FALSE;

				if (UNKNOWN_SPELLING.equals(s))
					throw new ParseException("Unknown boolean value is not allowed.");

				throw new ParseException("A value of {" + TRUE_VALUES + "," + FALSE_VALUES + "} expected. Found: " + s);
			}
			else if (simpleType == SimpleTypeCode.INTEGER)
				try
				{
					// Surrounding blanks are allowed, so " 42 " parses to 42; the unknown-spelling
					// check below uses the untrimmed string.
					object = new Integer(Integer.parseInt(string.trim()));
					logger.finest("...type integer");
				}
				catch (NumberFormatException ex)
				{
					if (UNKNOWN_SPELLING.equals(string))
						throw new ParseException("Unknown integer value is not allowed.");
						
					throw new ParseException("Integer value expected. Found: " + string);
				}
				
			else if (simpleType == SimpleTypeCode.STRING)
				object = EncodeHelper.decodeString(string);
				
			else if (simpleType == 0)
			{
				// Object IDs are trimmed and upper-cased, so " ab1 " is looked up as "AB1";
				// findOrCreate returning null is reported as OBJECT_NOT_FOUND.
				String objectID = string.trim().toUpperCase();

				if (objectID.equals(UNKNOWN_SPELLING))
					object = null;
				else
				{
					ObjectModel objModel = objAdmin.findOrCreate(objectID);

					if (objModel == null)
						throw new ScException("Object \"" + objectID + "\" not found.", Error.OBJECT_NOT_FOUND);
				
					object = objModel.getObject();
				}
			}
			else
				throw new ScException("Unknown simple type: " + simpleType + ". Check the config.xml-file.", Error.UNKNOWN_TYPE);
		}
			
		return object;
	}


	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		String string;
		
		// Only simple types get the simpleType part, e.g. "simpleType={value-set ID={colors}}";
		// without a simple type the output starts with the class ID.
		if ((string = getName()) != null)
		{
			buffer.append("simpleType={").append(string);

			if (valueSetID != null)
			{
				buffer.append(" ID={");
				buffer.append(valueSetID).append("}");
			}

			buffer.append("}");
		}
			
		if (classID != null)
			buffer.append("classID: ").append(classID);

		if (jClassName != null)
		{
			buffer.append(", className: ").append(jClassName);
		}

		if (valueSet != null)
			buffer.append(", valueSet: ").append(valueSet);

		return buffer.toString();
	}
}
