/*
 * Holds one client-side object with its class id and tracks the state kept about it: cached field
 * values, subscribed event names, an explicit field filter, per-event-class counters and
 * references from other objects' fields. saveValue and resetValue fill the field cache, and sync
 * later turns only the changed entries into one string of separator-prefixed alias/value pairs.
 * report instead writes every configured field, walking supertype configs first. addReference
 * registers referencing fields, which getReferences hands out when the object goes away.
 */
package de.evmevel.skin.client.admin;

import de.evmevel.skin.client.admin.helper.Counter;
import de.evmevel.skin.client.comm.ICommCharacters;
import de.evmevel.skin.client.config.ClassConfig;
import de.evmevel.skin.client.config.FieldConfig;
import de.evmevel.skin.client.controller.ControllerModel;
import de.evmevel.skin.client.exceptions.ScException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ObjectModel implements ICommCharacters {
	private String classID;
	private Object object;
	/**
	 * Event names this object is subscribed to; subscribeEvent keeps each name at most once.
	 */
	private Vector registeredEvents = new Vector();
	/**
	 * An empty list means no filter, so every field counts as subscribed.
	 */
	private Vector explicitKeyList = new Vector();
	/**
	 * Maps a field alias to its FieldCache; entries are created on the first save or reset for
	 * that alias.
	 */
	private Map fieldList = new HashMap();
	/**
	 * Counters keyed by event Class, created lazily by getEventCounter.
	 */
	private Map eventCounter = new HashMap();
	/**
	 * Referencing fields keyed by alias; the first reference registered for an alias is kept.
	 */
	private Map objectRefs = new HashMap();	
	/**
	 * Stays null with the two-argument constructor, in which case every virtual field reads as
	 * null.
	 */
	private Map virtualFieldVals;


	
	public ObjectModel(String classID,Object object) {
		this.classID = classID;
		this.object = object;
	}
	
	public ObjectModel(String classID,Object object,Map virtualFieldVals) {
		this.classID = classID;
		this.object = object;
		this.virtualFieldVals = virtualFieldVals;

	}


	/**
	 * Stores a new counter on the first request, so later calls with the same class return the
	 * same instance.
	 */
	public Counter getEventCounter(Class eventClass) {
		Counter counter = (Counter)eventCounter.get(eventClass);
		
		if (counter==null) {
			counter = new Counter();
			eventCounter.put(eventClass,counter);
		}
		
		return counter;
	}


	public Object getVirtualFieldValue(String virtualFieldID) {
		if (virtualFieldVals==null) {
			return null;
		}
		else {
			return virtualFieldVals.get(virtualFieldID);
		}
	}


	public String getClassID() {
		return classID;
	}

	public Object getObject() {
		return object;
	}
	
	public Method getMethod(String methodName,Class[] paramTypes) throws NoSuchMethodException, SecurityException {
		return object.getClass().getMethod(methodName,paramTypes);
	}
	

	/**
	 * The name "SKIN-CLIENT-RT-INFO" always reports false, even after it was subscribed.
	 */
	public boolean isEventSubscribed(String eventName) {
		if ("SKIN-CLIENT-RT-INFO".equals(eventName)) {
			return false;
		}
		return registeredEvents.contains(eventName);
	}
	
	
	/**
	 * Because duplicates are never added, one unsubscribe call removes the name completely.
	 */
	public void subscribeEvent(String eventName,boolean doSubscribe) {
		if (doSubscribe) {
			if (!registeredEvents.contains(eventName)) {
				registeredEvents.add(eventName);
			}
		}
		else {
			registeredEvents.remove(eventName);
		}
	}

	/**
	 * Replaces the filter list itself; an empty vector makes isExplicitKeySubscribed accept every
	 * field.
	 */
	public void setExplicitKeys(Vector explicitKeyList) {
		this.explicitKeyList = explicitKeyList;
	}

	
	public boolean isExplicitKeySubscribed(String fieldID) {
		if (explicitKeyList.size() == 0) {
			return true;
		}
		return explicitKeyList.contains(fieldID);
	}

	/**
	 * Passes the value to FieldCache.changeValue, whose state sync later reads through hasChanged.
	 */
	public void saveValue(String fielID, Object value) {
		FieldCache fieldCache = (FieldCache)fieldList.get(fielID);

		if (fieldCache==null) {
			fieldCache = new FieldCache();
			fieldCache.changeValue(value);
			fieldList.put(fielID,fieldCache);
		}
		else {
			fieldCache.changeValue(value);
		}
	}


	
	/**
	 * Unlike saveValue, this hands the value to FieldCache.resetValue, creating the cache entry
	 * first if needed.
	 */
	public void resetValue(String alias, Object value) {
		FieldCache fieldCache = (FieldCache)fieldList.get(alias);
		
		if (fieldCache==null) {
			fieldCache = new FieldCache();
			fieldList.put(alias,fieldCache);
		}
		
		fieldCache.resetValue(value);
	}
	
	

	/**
	 * For each cached field that reports a change, appends COM_SEP, the alias, COM_KV_SEP and the
	 * value as rendered by the field's type reference. With changed fields a and b, the result is
	 * SEP a KV va SEP b KV vb, in HashMap order. The result is an empty string when nothing
	 * changed.
	 */
	public String sync(ControllerModel model,ObjectAdmin objectAdmin) throws ScException {
		StringBuffer toSend = new StringBuffer();
		
		
		Iterator it = fieldList.entrySet().iterator();
		
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();		
			FieldCache fieldCache = (FieldCache)entry.getValue();
				
			if (!fieldCache.hasChanged()) {
				continue;
			}
			
			Object transValue = fieldCache.getChangedValue();
			
			toSend.append(COM_SEP);
			String alias = (String)entry.getKey();
			
			// The class and field configs are looked up for each changed field, so an alias
			// unknown to the config fails here.
			ClassConfig classCfg = model.cfgModel.getClassCfg(classID);
			FieldConfig fieldCfg = classCfg.getFieldCfg(model.cfgModel,alias);

			
			String fqVal = fieldCfg.getTypeReference().valueToString(model.cfgModel, objectAdmin,transValue);


			String escVal = "\\?";

			
			toSend.append(alias);
			toSend.append(COM_KV_SEP);
			toSend.append(fqVal);
			
		}
		
		return toSend.toString();
	}
	




	public void report(ControllerModel model,ObjectAdmin objectAdmin,StringBuffer buffer) {
		report(model,objectAdmin,model.cfgModel.getClassCfg(classID),buffer);
	}

	
	/**
	 * Recursing into the supertype before the loop puts inherited fields ahead of the class's own
	 * fields in the buffer.
	 */
	private void report(ControllerModel model,ObjectAdmin objectAdmin,ClassConfig classCfg,StringBuffer buffer) {
		
		ClassConfig superTypeCfg = classCfg.getSuperTypeCfg(model.cfgModel);
		
		if (superTypeCfg!=null) {
			report(model,objectAdmin,superTypeCfg,buffer);
		}
		
		FieldAdmin fieldAdmin = new FieldAdmin(objectAdmin,model.cfgModel,model.getExecutor().getContextClassLoader());
		
		Iterator it = classCfg.getFields();
		
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();		
			String alias = (String)entry.getKey();
			FieldConfig fieldCfg = (FieldConfig)entry.getValue();

			String fqVal = null;

			try {
				// Virtual fields take their value from virtualFieldVals; the others are read from
				// the object through FieldAdmin.
				if (fieldCfg.isVirtual()) {
					Object val = getVirtualFieldValue(alias);
					fqVal = fieldCfg.getTypeReference().valueToString(model.cfgModel, objectAdmin,val);
				}
				else {
					fqVal = fieldAdmin.getFieldValue(this,fieldCfg);
				}
			} 
			catch (ScException e) {
				// The entry is still written, with "\\?" as its value, so one failing field does
				// not drop the rest of the report.
				e.printStackTrace();
				//ignore exception
				fqVal = "\\?";
			} 
			
			buffer.append(COM_SEP);
			buffer.append(alias);
			buffer.append(COM_KV_SEP);			

			buffer.append(fqVal);
		}
		
	}

	/**
	 * An alias that is already registered keeps its existing reference.
	 */
	public synchronized void addReference(String alias, ObjectReference ref) {
		if (!objectRefs.containsKey(alias)) {
			objectRefs.put(alias, ref);
		}
	}
	
	public synchronized ObjectReference removeReference(String alias) {
		return (ObjectReference)objectRefs.remove(alias);
	}


	/**
	 * Iterates the live value view of the map; ReferenceAdmin.removeObject walks it to clear each
	 * referencing field.
	 */
	public Iterator getReferences() {
		return objectRefs.values().iterator();
	}
}
