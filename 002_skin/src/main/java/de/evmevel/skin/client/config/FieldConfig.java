/*
 * Holds the configuration of one field: its name, read-only flag, type reference and the read and
 * write access strings, and serializes them in a fixed order.
 */
package de.evmevel.skin.client.config;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FieldConfig
	implements Serializable
{
	static final long serialVersionUID = -4410756658754675500L;

	protected String name;
	protected boolean readOnly;
	protected TypeReference typeRef;
	protected String readAccess;
	protected String writeAccess;


	public FieldConfig()
	{
		super();
	}


	public FieldConfig(String name, boolean readOnly)
	{
		super();

		this.name = name;
		this.readOnly = readOnly;
	}


	/**
	 * The order written here must match the order read in readObject; readOnly goes out as a
	 * primitive boolean between the name and the access strings.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.writeObject(name);
		out.writeBoolean(readOnly);
		out.writeObject(readAccess);
		out.writeObject(writeAccess);
		out.writeObject(typeRef);
	}


	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		name = (String) in.readObject();
		readOnly = in.readBoolean();
		readAccess = (String) in.readObject();
		writeAccess = (String) in.readObject();
		typeRef = (TypeReference) in.readObject();
	}


	public String getReadAccess()
	{
		return readAccess;
	}


	public void setReadAccess(String string)
	{
		readAccess = string;
	}


	public String getWriteAccess()
	{
		return writeAccess;
	}


	public void setWriteAccess(String string)
	{
		writeAccess = string;
	}


	public boolean isReadOnly()
	{
		return readOnly;
	}


	/**
	 * A field counts as virtual only when both its name and its read access are null.
	 */
	public boolean isVirtual()
	{
		return (name == null) && (readAccess == null);
	}


	public String getName()
	{
		return name;
	}


	public TypeReference getTypeReference()
	{
		return typeRef;
	}


	public void setTypeRef(TypeReference reference)
	{
		typeRef = reference;
	}


	/**
	 * The name part appears only when a name is set, giving e.g. "jName: 'x', typeRef: ... - READ
	 * ONLY".
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		if (name != null)
			buffer.append("jName: '").append(name).append("', ");

		buffer.append("typeRef: ").append(typeRef);

		if (readOnly)
			buffer.append(" - READ ONLY");
		
		return buffer.toString();
	}
}
