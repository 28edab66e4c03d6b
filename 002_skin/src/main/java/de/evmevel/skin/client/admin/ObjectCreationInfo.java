package de.evmevel.skin.client.admin;

import de.evmevel.skin.client.admin.helper.Error;
import de.evmevel.skin.client.admin.helper.KeyValuePairList;
import de.evmevel.skin.client.config.ClassConfig;
import de.evmevel.skin.client.config.ConfigModel;
import de.evmevel.skin.client.config.FactoryConfig;
import de.evmevel.skin.client.config.FieldConfig;
import de.evmevel.skin.client.config.TypeReference;
import de.evmevel.skin.client.exceptions.ScException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class stores informations about objects that are to be created or whose attributes
 * have to be updated.
 */
public class ObjectCreationInfo {

    /**
     * Shared empty arrays avoid allocating a new array for every no-argument case.
     */
    private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
    private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private String classID;
    
    /**
     * Created lazily on first add, so it stays null until a value is added.
     */
    private KeyValuePairList fieldValues;

    /**
     * The object registers itself for getting events. The registered events
     * are stored in this map.<p>
     * 
     * key: event type name <br>
     * entry: boolean generate primary key
     */
    private Map registeredEvents;


    /**
     * Creates an instance of this class.
     * 
     * @param classID The ID of the class that is to be instantiated in Java.
     */
    public ObjectCreationInfo(String classID) {
        this.classID=classID;
    }
    
    public String getClassID() {
        return this.classID;
    }
    
    public KeyValuePairList getFieldValues() {
        return fieldValues;
    }

    public void addFieldValue(String path, Object value) {
        if (fieldValues==null) {
            fieldValues=new KeyValuePairList();
        }
        fieldValues.add(path, value);
    }

    /**
     * Returns the values of mandatory fields in the order that has
     * been defined in the configuration file. Further, the 
     * corresponding field values are removed from this object.
     * 
     * @param cfgModel The ConfigModel from which the mandatory
     * 					fields names for this ObjectCreationInfo
     * 					can be received.
     * @return The values of the mandatory fields. Elements in this
     * 			array may be null.
     */
    public synchronized Object[] getMandatoryFieldValues(ConfigModel cfgModel) {
        // Assumes the class id is configured; an unknown id fails here on a null class config.
        Vector mandatoryFieldIDs=cfgModel.getClassCfg(classID).getMandatoryFields(cfgModel);
        if (mandatoryFieldIDs==null) {
            return EMPTY_OBJECT_ARRAY;
        }
        // Positions follow the configured order, so values line up with getMandatoryFieldTypes.
        Object[] fieldValueArray=new Object[mandatoryFieldIDs.size()];
        if (fieldValues==null) {
            return fieldValueArray;
        }
        fieldValues.beforeFirst();
        while (fieldValues.next()) {
            String fieldID=(String)fieldValues.key();
            int pos=-1;
            // Consumed values are removed so later steps only see what is left; an absent field
            // stays null at its slot.
            if ((pos=mandatoryFieldIDs.indexOf(fieldID))>-1) {
                fieldValueArray[pos]=fieldValues.value();
                fieldValues.remove();
            }
        }
        return fieldValueArray;
    }
    
    public Class[] getMandatoryFieldTypes(ConfigModel cfgModel, ClassLoader classLoader) 
    		throws ClassNotFoundException {
        ClassConfig classCfg=cfgModel.getClassCfg(classID);
        Vector mandatoryFieldIDs=classCfg.getMandatoryFields(cfgModel);
        if (mandatoryFieldIDs==null) {
            return EMPTY_CLASS_ARRAY;
        }
        // Types are listed in the same order as the values, ready for a constructor lookup.
        Class[] fieldTypeArray=new Class[mandatoryFieldIDs.size()]; 
        int pos=0;
        for (Enumeration e=mandatoryFieldIDs.elements(); e.hasMoreElements(); ) {
            String fieldID=(String)e.nextElement();
            // Every mandatory id must have a field config, otherwise this throws a null pointer
            // error.
            FieldConfig field=classCfg.getFieldCfg(cfgModel, fieldID);
            fieldTypeArray[pos++]=field.getTypeReference().getClazz(cfgModel, classLoader);
        }
        return fieldTypeArray;
    }

    
    public Object[] getFactoryParams(ConfigModel cfgMdl) throws ScException {
        ClassConfig classCfg=cfgMdl.getClassCfg(classID);
        FactoryConfig factoryConfig=classCfg.getFactoryConfig();
        if (factoryConfig==null) {
            return EMPTY_OBJECT_ARRAY;
        }
        Vector factoryFieldIds=factoryConfig.getFieldIDs();
        
        if (factoryFieldIds==null) {
            return EMPTY_OBJECT_ARRAY;
        }
        
        // A factory that declares parameters cannot run without any field values.
        if (fieldValues==null) {
            throw new ScException("No factory parameters avaible.", Error.CANNOT_CREATE_INSTANCE);
        }
        Object[] fieldValuesArray=new Object[factoryFieldIds.size()];
        fieldValues.beforeFirst();
        while (fieldValues.next()) {
            String fieldID=(String)fieldValues.key();
            int pos=-1;
            // Each matched value is removed so it is not applied again as an ordinary field.
            if ((pos=factoryFieldIds.indexOf(fieldID))>-1) {
                fieldValuesArray[pos]=fieldValues.value();
                fieldValues.remove();
            }
        }
        
        // set default values (if available)
        for (int i=0; i<fieldValuesArray.length; i++) {
            if (fieldValuesArray[i]==null) {
                TypeReference typeRef=classCfg.getFieldCfg(cfgMdl, 
                                                           (String)factoryFieldIds.get(i)).getTypeReference();
                // Only simple types get a default, for example a missing numeric field; other
                // missing parameters stay null.
                if (typeRef.isSimpleType()) {
                    fieldValuesArray[i]=typeRef.getDefaultValue();
                }
            }
        }
        return fieldValuesArray;
    }
    
    /**
     * Pulls out and removes the fields marked as virtual, leaving only real attributes in
     * fieldValues.
     */
    public Map getVirtualFieldValues(ConfigModel cfgMdl) {
        Map virtualFieldValues=new HashMap();
        if (fieldValues==null) {
            return virtualFieldValues;
        }

        ClassConfig classCfg=cfgMdl.getClassCfg(classID);
        fieldValues.beforeFirst();
        while (fieldValues.next()) {
            String fieldId=(String)fieldValues.key();
            // Every remaining key needs a field config, otherwise this throws a null pointer
            // error.
            if (classCfg.getFieldCfg(cfgMdl, fieldId).isVirtual()) {
                virtualFieldValues.put(fieldId, fieldValues.value());
                fieldValues.remove();
            }
        }
        return virtualFieldValues;
    }
    
    /**
     * Returns a Map with the registrations of event names.
     *  
     * @return The Map of all event names that are registered.<p>
     * 			
     * 			key: event name <br>
     * 			entry: boolean generate unique ID
     */
    public Map getEventRegistry() {
        // Returns null until the first event has been registered.
        return registeredEvents;
    }
    
    
    /**
     * Registers an event type for generating events for the instance
     * managed by this ObjectCreationInfo.
     *  
     * @param eventName The name of the event type
     * @param generatePrimaryKey boolean indicating, if a unique primary
     * 								key should be generated
     */
    public void addEventRegistry(String eventName, boolean generatePrimaryKey) {
        if (registeredEvents==null) {
            registeredEvents=new HashMap();
        }
        // Registering the same event again overwrites the earlier primary key flag.
        registeredEvents.put(eventName, Boolean.valueOf(generatePrimaryKey));
    }

	public void addReferenceList() {
		
	}
}
