/*
 * Describes a callable method by name, an ordered list of parameter TypeReferences and a return
 * type. It resolves the parameter list to Class objects for reflection and turns the string
 * parameters delivered by a ParamTokenizer into typed values through each TypeReference. The
 * resolved Class array is transient and cached, so it is rebuilt after deserialization.
 */
package de.evmevel.skin.client.config;

import de.evmevel.skin.client.admin.ObjectAdmin;
import de.evmevel.skin.client.admin.helper.Error;
import de.evmevel.skin.client.exceptions.ScException;
import de.evmevel.skin.client.interpreter.ParamTokenizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MethodConfig
	implements Serializable
{
	static final long serialVersionUID = -5864175652314953116L;

	protected String name;
	/**
	 * Ordered TypeReference entries; their order is both the reflective parameter order and the
	 * order tokens are consumed in.
	 */
	protected Vector params = new Vector();
	protected TypeReference returnType;
	protected transient Class[] paramTypes;


	public MethodConfig(String javaMethodName)
	{
		name = javaMethodName;
	}

	
	/**
	 * Params are written before the name; readObject must use the same order.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.writeObject(params);
		out.writeObject(name);
		out.writeObject(returnType);
	}


	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		params = (Vector) in.readObject();
		name = (String) in.readObject();
		returnType = (TypeReference) in.readObject();
	}


	public String getName()
	{
		return name;
	}


	public Class[] getParameterTypes(ConfigModel cfgModel, ClassLoader loader)
		throws ScException
	{
		// Built once and cached; on a failed class lookup the cache is reset to null so the next
		// call starts over instead of returning a half-filled array.
		if (paramTypes == null)
		{
			paramTypes = new Class[params.size()];
	
			int i = 0;
			Iterator myIter = params.iterator();

			while (myIter.hasNext())
			{
				TypeReference typeRef = (TypeReference) myIter.next();
				
				try
				{
					paramTypes[i++] = typeRef.getClazz(cfgModel, loader);
				}
				catch (ClassNotFoundException e)
				{
					paramTypes = null;
					throw new ScException(e, Error.JAVA_CLASS_NOT_FOUND);
				}
			}
		}

		return paramTypes;
	}


	public int getParamNumber()
	{
		return params.size();
	}


	public List getParameterTypeRef()
	{
		return params;
	}


	public void addParameterTypeRef(TypeReference typeRef)
	{
		params.addElement(typeRef);
	}


	public TypeReference getReturnType()
	{
		return returnType;
	}


	public void setReturnType(TypeReference typeRef)
	{
		returnType = typeRef;
	}


	public Object[] translateParameterString(
		ObjectAdmin objAdmin,
		ConfigModel cfgModel,
		ParamTokenizer tokenizer)
			throws ScException
	{
		// A null tokenizer is treated as a missing parameter list and reported with the expected
		// parameters.
		if (tokenizer == null)
			throw new ScException(getParamDescription(), Error.INCORRECT_PARAMETER_NUMBER);

		Object[] parameterArray = new Object[params.size()];

		Iterator myIter = params.iterator();

		// Exactly one token is taken per declared parameter; for [integer, string], a token "5"
		// followed by none raises INCORRECT_PARAMETER_NUMBER, while tokens beyond the count are
		// left unread.
		for (int i = 0; i < parameterArray.length; ++ i)
		{
			String paramString = tokenizer.nextParam();

			if (paramString == null)
				throw new ScException(getParamDescription(), Error.INCORRECT_PARAMETER_NUMBER);

			TypeReference typeRef = (TypeReference) myIter.next();
			parameterArray[i] = typeRef.stringToValue(objAdmin, cfgModel, paramString);
		}

		return parameterArray;
	}


	public String getParamDescription()
	{
		StringBuffer buffer = new StringBuffer("Parameters { ");

		Iterator myIter = params.iterator();
		
		while (myIter.hasNext())
		{
			TypeReference tr = (TypeReference) myIter.next();

			String name;
		
			// Simple types are shown by name and class references by their class ID, giving e.g.
			// "Parameters { integer,WIDGET } expected."
			if ((name = tr.getName()) == null)
				name = tr.getID();

			buffer.append(name);

			if (myIter.hasNext())
				buffer.append(',');
		}

		buffer.append(" } expected.");
		
		return buffer.toString();
	}


	public String toString()
	{
		StringBuffer buffer = new StringBuffer(name);
		buffer.append('(');
		
		Iterator myIter = params.iterator();
		
		while (myIter.hasNext())
		{
			buffer.append(((TypeReference) myIter.next()).toString());
			
			if (myIter.hasNext())
				buffer.append(',');
		}
		
		buffer.append(')');

		return buffer.toString();	
	}
}
