/*
 * Pairs a display name with a class name as a serializable value object; both are set once in the
 * constructor and written and read back in name, class-name order.
 */
package de.evmevel.skin.client.config;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LookAndFeelInfo
	implements Serializable
{
	static final long serialVersionUID = -6078911280273075755L;

	private String name;
	private String clazzName;


	public LookAndFeelInfo(String name, String className)
	{
		this.name = name;
		this.clazzName = className;
	}

	
	/**
	 * Only the two strings are written; readObject must read them in this order.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.writeObject(name);
		out.writeObject(clazzName);
	}


	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		name = (String) in.readObject();
		clazzName = (String) in.readObject();
	}


	public String getName()
	{
		return name;
	}


	public String getClazzName()
	{
		return clazzName;
	}
}
