/*
 * Configures the reaction to one event ID: a trigger name, fields keyed by field ID, constraints,
 * the widget classes affected and the class IDs explicitly excluded. getAffectedWidget and
 * isNotAffected resolve a class ID along its supertype chain through ClassConfig.getSuperTypeID,
 * so a setting made for a class also covers its subclasses, and an exclusion anywhere on the chain
 * wins over any affected entry.
 */
package de.evmevel.skin.client.config;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TriggerConfig
	implements Serializable
{
	static final long serialVersionUID = 3229359759370828562L;

	protected String eventID;
	protected String triggerName;
	protected Map fields = new HashMap(8);
	/**
	 * Vectors start with capacity 0 or 1 and grow one element at a time.
	 */
	protected Vector constraints = new Vector(0, 1);
	protected Vector affectedWidgets = new Vector(1, 1);
	/**
	 * Holds class ID strings, matched with equals by isNotAffected.
	 */
	protected Vector notAffectedWidgets = new Vector(0, 1);
	
	
	public TriggerConfig(String eventID, String triggerName)
	{
		this.eventID = eventID;
		this.triggerName = triggerName;
	}


	/**
	 * The fields map is written last; readObject reads it back as a HashMap in the same position.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.writeObject(eventID);
		out.writeObject(triggerName);
		out.writeObject(constraints);
		out.writeObject(affectedWidgets);
		out.writeObject(notAffectedWidgets);
		out.writeObject(fields);
	}


	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		eventID = (String) in.readObject();
		triggerName = (String) in.readObject();
		constraints = (Vector) in.readObject();
		affectedWidgets = (Vector) in.readObject();
		notAffectedWidgets = (Vector) in.readObject();
		fields = (HashMap) in.readObject();
	}


	public String getName()
	{
		return triggerName;
	}


	public String getEventID()
	{
		return eventID;
	}


	public Map getFields()
	{
		return fields;
	}
	

	public void addField(String fieldID, FieldConfig field)
	{
		fields.put(fieldID, field);
	}


	public Collection getConstraints()
	{
		return constraints;
	}


	public void addConstraint(Constraint constraint)
	{
		constraints.add(constraint);
	}


	public void addAffectedWidget(AffectedWidget affectedWidget)
	{
		affectedWidgets.add(affectedWidget);
	}


	public Collection getAffectedWidgets()
	{
		return affectedWidgets;
	}


	/**
	 * Returns null if the class or any supertype is excluded; otherwise the first widget whose
	 * class ID matches, else the result for the supertype. With B a subtype of A and a widget only
	 * for A, asking for B finds no direct match and returns A's widget.
	 */
	public AffectedWidget getAffectedWidget(ConfigModel cfgModel, String classID)
	{
		if (isNotAffected(cfgModel, classID))
			return null;
			
		Enumeration enu = affectedWidgets.elements();

		while (enu.hasMoreElements())
		{
			AffectedWidget affectedWidget = (AffectedWidget) enu.nextElement();

			if (affectedWidget.getClassID().equals(classID))
				return affectedWidget;
		}

		// The recursion ends when getSuperTypeID returns null, at the top of the chain.
		String superClassID = ClassConfig.getSuperTypeID(cfgModel, classID);

		if (superClassID != null)
			return getAffectedWidget(cfgModel, superClassID);

		return null;
	}


	public void addNotAffected(String notAffectedID)
	{
		notAffectedWidgets.add(notAffectedID);
	}


	/**
	 * Walks up the supertype chain and answers true as soon as any ID on it is in the excluded
	 * list.
	 */
	public boolean isNotAffected(ConfigModel cfgModel, String classID)
	{
		boolean isNotAffected = notAffectedWidgets.contains(classID);

		if (!isNotAffected)
		{
			String superClassID = ClassConfig.getSuperTypeID(cfgModel, classID);

			if (superClassID != null)
				return isNotAffected(cfgModel, superClassID);
		}

		return isNotAffected;
	}

			
	/**
	 * Each section heading is written only when its collection is non-empty; entries are separated
	 * by the platform line separator.
	 */
	public String toString()
	{
		String newLine = System.getProperty("line.separator");
		StringBuffer buffer = new StringBuffer();
		
		buffer
			.append("triggerName:          ")
			.append(triggerName)
			.append(newLine);
			
		Iterator iter;
		
		iter = affectedWidgets.iterator();

		if (iter.hasNext())
			buffer
				.append("affected widgets:")
				.append(newLine);

		while (iter.hasNext())
			buffer
				.append(iter.next())
				.append(newLine);
			
		iter = notAffectedWidgets.iterator();

		if (iter.hasNext())
			buffer
				.append("not affected widgets:")
				.append(newLine);

		while (iter.hasNext())
			buffer
				.append(iter.next())
				.append(newLine);
			
		iter = constraints.iterator();

		if (iter.hasNext())
			buffer
				.append("constraints: ")
				.append(newLine);

		while (iter.hasNext())
			buffer
				.append(iter.next())
				.append(newLine);

		iter = fields.entrySet().iterator();

		if (iter.hasNext())
			buffer
				.append("fields: ")
				.append(newLine);

		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
				
			String key = (String) entry.getKey();
			FieldConfig field = (FieldConfig) entry.getValue();
			
			buffer
				.append(key + " --> " + field)
				.append(newLine);
		}

		return buffer.toString(); 
	}
}
