/*
 * Describes a factory as a class name plus the names of a static create method and an optional
 * dispose method, and resolves them to reflective Method objects on demand. The create method's
 * parameter types come from the field IDs added with addFieldID, looked up in order through the
 * ClassConfig and ConfigModel passed to getMethodToCreate. Resolved methods are cached in
 * transient fields, so they are not serialized and are looked up again after deserialization.
 */
package de.evmevel.skin.client.config;

import de.evmevel.skin.client.admin.helper.Error;
import de.evmevel.skin.client.exceptions.ScException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Vector;

public class FactoryConfig
	implements Serializable
{
	static final long serialVersionUID = 3501975388887954543L;
	
	private static final transient Class[] EMPTY_CLASS_ARRAY = new Class[0];
	
	/**
	 * When null, the class is taken from the ClassConfig passed to the getters instead of being
	 * loaded by name.
	 */
	protected String className;
	protected String methodToCreateName;
	protected transient Method methodToCreate;
	protected String methodToDisposeName;
	protected transient Method methodToDispose;
	/**
	 * Ordered field IDs whose types form the create method's parameter list; null means the create
	 * method takes no arguments.
	 */
	protected Vector fieldIDs;
	
	
	public FactoryConfig(String className, String createMethod, String disposeMethod)
	{
		this.className = className;
		this.methodToCreateName = createMethod;
		this.methodToDisposeName = disposeMethod;
	}


	/**
	 * Writes only the names and field IDs; readObject must read them back in this same order, and
	 * the Method fields stay null until first requested.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.writeObject(className);
		out.writeObject(methodToCreateName);
		out.writeObject(methodToDisposeName);
		out.writeObject(fieldIDs);
	}


	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		className = (String) in.readObject();
		methodToCreateName = (String) in.readObject();
		methodToDisposeName = (String) in.readObject();
		fieldIDs = (Vector) in.readObject();
	}


	public Vector getFieldIDs()
	{
		return fieldIDs;
	}


	public void addFieldID(String fieldID)
	{
		// Created lazily with capacity 3, growing by 3; duplicates are kept, so adding a field ID
		// twice adds that parameter twice.
		if (fieldIDs == null)
			fieldIDs = new Vector(3,3);

		fieldIDs.add(fieldID);
	}


	public synchronized Method getMethodToCreate(ClassLoader classLoader, ConfigModel cfgModel, ClassConfig classConfig)
		throws ScException
	{
		Class clazz;
		
		if (methodToCreate == null)
			try
			{
				clazz = (className != null)
					? classLoader.loadClass(className)
					: classConfig.getClazz(classLoader);

				// Each field ID is mapped to its FieldConfig and then to its type's class, so IDs
				// whose types are integer and string give getMethod(name, int.class,
				// String.class).
				if (fieldIDs != null)
				{
					int index = 0;
					Iterator myIter = fieldIDs.iterator();
					Class[] classes = new Class[fieldIDs.size()];
					
					while (myIter.hasNext())
					{
						String fieldID = (String) myIter.next();
						FieldConfig fieldConfig = classConfig.getFieldCfg(cfgModel, fieldID);
						classes[index++] = fieldConfig.getTypeReference().getClazz(cfgModel, classLoader);
					}
					
					methodToCreate = clazz.getMethod(methodToCreateName, classes);
				}
				else
					methodToCreate = clazz.getMethod(methodToCreateName, EMPTY_CLASS_ARRAY);

				// The cache is cleared before throwing so later calls do not return a non-static
				// match.
				if (!Modifier.isStatic(methodToCreate.getModifiers()))
				{
					methodToCreate = null;
					throw new ScException("Factory has to be a static method.", Error.CANNOT_CREATE_INSTANCE);
				}
			}
			catch (ClassNotFoundException e)
			{
				throw new ScException(e, Error.JAVA_CLASS_NOT_FOUND);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
				throw new ScException(e, Error.JAVA_METHOD_NOT_FOUND);
			}

		return methodToCreate;
	}


	public synchronized Method getMethodToDispose(ClassLoader classLoader, ConfigModel cfgModel, ClassConfig classConfig)
		throws ScException
	{
		// Without a dispose name this returns null and no lookup is tried; a found method is
		// cached and looked up with no parameters.
		if ((methodToDispose == null) && (methodToDisposeName != null))
			try
			{
				Class clazz;

				clazz = (className != null)
					? classLoader.loadClass(className)
					: classConfig.getClazz(classLoader);
					
				methodToDispose = clazz.getMethod(methodToDisposeName, EMPTY_CLASS_ARRAY);
			}
			catch (ClassNotFoundException e)
			{
				throw new ScException(e, Error.JAVA_CLASS_NOT_FOUND);
			}
			catch (NoSuchMethodException e)
			{
				throw new ScException(e, Error.JAVA_METHOD_NOT_FOUND);
			}

		return methodToDispose;
	}


	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Factory\n");

		buffer.append("   Class:           ").append(className).append('\n');
		buffer.append("   MethodToCreate:  ").append(methodToCreateName).append('\n');
		buffer.append("      Field IDs:    ").append(fieldIDs).append('\n');
		buffer.append("   MethodToDispose: ").append(methodToDisposeName).append('\n');
	
		return buffer.toString();
	}
}
