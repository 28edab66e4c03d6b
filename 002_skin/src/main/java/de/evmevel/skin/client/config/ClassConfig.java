package de.evmevel.skin.client.config;

import de.evmevel.skin.client.exceptions.ScException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Config of one skinnable class. Field, method and mandatory-field lookups fall back along the
 * superClassID chain, resolved through a ConfigModel.
 */
public class ClassConfig implements Serializable {
    static final long serialVersionUID = 7270969140423061012L;

    private static transient Logger logger =
        Logger.getLogger(ClassConfig.class.getName());

    //Class types:
    public static final transient byte CLASS_TYPE_NORMAL = 0;
    public static final transient byte CLASS_TYPE_SINGLETON = 1;
    public static final transient byte CLASS_TYPE_ABSTRACT = 2;

    /**
     * Transient, so it is not written by writeObject. getClazz loads it again on demand.
     */
    protected transient Class javaClass;
    /** The ID && the fully qualifed name of this java class.<br>
        May be null if the instance-type is "abstract". */
    protected String className;

    /** CLASS_TYPE_NORMAL, CLASS_TYPE_SINGLETON or CLASS_TYPE_ABSTRACT. */
    protected byte classType;
    /** Parent's class ID. May be null (by Object). */
    protected String superClassID;
    /** The factory configuration of this class. */
    protected FactoryConfig factoryCfg;

    /** Field-configs. See <code> FieldConfig </code>. */
    protected Map fields = new HashMap();
    /** Methods-configs. See <code> MethodConfig </code>. */
    protected Map methods = new HashMap();
    /** All triggers supported by the skinnable class.
        May be null. */
    protected Vector triggers;
    //Used by method "ClassConfig#getMandatoryFields(ConfigModel)":
    /** List with the field-IDs which are mandatory for the constructor. */
    protected Vector mandatoryFields;
    //Transient, created fetching all virtual fields by the getVirtualFields() method:
    /** List with the field-IDs containing all virtual fields. Never create
        this vector (field) manually, only get it via the method
        "ClassConfig#getVirtualFields(ConfigModel)" */
    protected Vector virtualFields;


    public ClassConfig(String clazzName, byte classType, String superClassID)
    throws ClassNotFoundException {
        this.className = clazzName;
        this.classType = classType;
        this.superClassID = superClassID;
    }

    public FactoryConfig getFactoryConfig() {
        return factoryCfg;
    }

    public void setFactoryConfig(FactoryConfig factoryCfg) {
        this.factoryCfg = factoryCfg;
    }

    /**
     * This method returns all mandatory fields for the constructor as FieldIDs.
     * @return Is <code>null</code> if no mandatory field exists.
     */
    public Vector getMandatoryFields(ConfigModel configModel) {
        // A class without its own mandatory fields takes the list of its nearest ancestor that has
        // one. The result is null only when no class up the chain defines any.
        if (mandatoryFields == null && superClassID != null)
            return getSuperTypeCfg(configModel).getMandatoryFields(configModel);
        return mandatoryFields;
    }

    public void addMandatoryField(String fieldID) {
        if(mandatoryFields == null) {
            mandatoryFields = new Vector(3, 3);
        }
        mandatoryFields.add(fieldID);
    }

    /** Collects all virtual fields and returns
        a list with their field-IDs. */
    public Vector getVirtualFields(ConfigModel configModel) {
        // Built once from the fields present at the first call and then returned unchanged. Only
        // this class's own fields are scanned, and configModel is not used. It is not serialized,
        // so it is rebuilt after deserialization.
        if (virtualFields == null) {
            virtualFields = new Vector(0, 3);
            Map.Entry entry;
            FieldConfig fieldCfg;
            String fieldID;
            for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
                entry = (Map.Entry)iter.next();
                fieldCfg = (FieldConfig)entry.getValue();
                if (fieldCfg.isVirtual()) {
                    fieldID = (String)entry.getKey();
                    virtualFields.add(fieldID);
                }
            }
        }
        return virtualFields;
    }

    /**
     * This method fetches all factory parameters and returns the index at which
     * the given <code>fieldID</code> has been found.
     * @return Is <code>-1</code> if <code>fieldID</code> couldn't be found.
     */
    public int getFactoryParamIndexOf(String fieldID) {
        // The index is the position of the field ID in the factory's parameter list. E.g. IDs
        // [width, height] give 1 for height.
        FactoryConfig factoryCfg = getFactoryConfig();
        if (factoryCfg != null) {
            Vector fieldIDs = factoryCfg.getFieldIDs();
            if (fieldIDs != null)
                return fieldIDs.indexOf(fieldID);
        }
        return -1;
    }

    /**
     * readObject must read the same values with the same types and in this order. javaClass and
     * virtualFields are not written.
     */
    private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeObject(className);
        stream.writeObject(superClassID);
        stream.writeByte(classType);
        stream.writeObject(factoryCfg);
        stream.writeObject(fields);
        stream.writeObject(methods);
        stream.writeObject(triggers);
        stream.writeObject(mandatoryFields);
    }

    private synchronized void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {
        this.className = (String)stream.readObject();
        this.superClassID = (String)stream.readObject();
        this.classType = stream.readByte();
        this.factoryCfg = (FactoryConfig)stream.readObject();
        this.fields = (Map)stream.readObject();
        this.methods = (Map)stream.readObject();
        this.triggers = (Vector)stream.readObject();
        this.mandatoryFields = (Vector)stream.readObject();
    }

    public Iterator getFields() {
        return fields.entrySet().iterator();
    }

    public Iterator getFieldIDs() {
        return fields.keySet().iterator();
    }

    public Iterator getMetodIDs() {
        return methods.keySet().iterator();
    }

    public String getFQClazzName() {
        return className;
    }

    public String getClazzName() {
        // E.g. "java.awt.Button" gives "Button". A name without a dot is returned whole, since
        // lastIndexOf gives -1 and -1+1 is 0.
        return className.substring(className.lastIndexOf('.')+1);
    }

    /** true, if the class type is CLASS_TYPE_ABSTRACT */
    public boolean isAbstract() {
        return (classType == CLASS_TYPE_ABSTRACT);
    }

    /** true, if the class type is CLASS_TYPE_SINGLETON */
    public boolean isSingleton() {
        return (classType == CLASS_TYPE_SINGLETON);
    }

    /**
     * Smart-clients won't create a factory-config and a java-class for abstract
     * classes (or interfaces) stored in self defined namespaces.
     * @param loader Use the real smart-clients loader (inclusive Skin-Classloader)
     * @return The class of this config instance. May be <code>null</code> for
     *         abstract classes.
     */
    public Class getClazz(ClassLoader loader) throws ClassNotFoundException {
        // The loaded class is cached, so later calls ignore their loader argument.
        if (javaClass == null &&
                (classType != CLASS_TYPE_ABSTRACT || className != null))
            javaClass = loader.loadClass(className);
        return javaClass;
    }

    public void addField(String fieldID, FieldConfig config) {
        fields.put(fieldID, config);
    }

    /**
     * @throws ScException When <code>methodID</code> already exists.
     */
    public void addMethod(String methodID, MethodConfig config)
    throws ScException {
        // The new config is already stored when the exception is thrown.
        Object oldConfig = methods.put(methodID, config);
        if (oldConfig != null) {
            throw new ScException("Method \"" + methodID + "\" already exists.");
        }
    }

    /**
     * @param model The model in which the super type is looked up.
     */
    public ClassConfig getSuperTypeCfg(ConfigModel model) {
        if(superClassID == null) return null;
        ClassConfig super_type_cfg = model.getClassCfg(superClassID);
        if (super_type_cfg == null) {
            System.err.println("Unknown type \"" + superClassID + "\". Check the XML config file.");
        }
        return super_type_cfg;
    }

    public static String getSuperTypeID(ConfigModel model, String clazzID) {
        ClassConfig clazzCfg = model.getClassCfg(clazzID);
        if (clazzCfg == null) {
            System.err.println("Unknown type " + clazzID + ". Check the XML config file.");
        }
        return clazzCfg.superClassID;
    }

    /**
     * Walks up the super chain starting at clazzID. It is true once an ID equals superTypeID, and
     * false after the chain ends at a class with no super ID. superTypeID must not be null. E.g.
     * with B extending A, ("A", "B") checks B, then A, and returns true.
     */
    public static boolean isSuperType(ConfigModel model,
    String superTypeID, String clazzID) {
        if (superTypeID.equals(clazzID))
            return true;
        else
            return (clazzID != null) ?
                isSuperType(model, superTypeID, getSuperTypeID(model, clazzID)) :
                false;
    }

    public FieldConfig getFieldCfg(ConfigModel model, String fieldID) {
        FieldConfig fieldCfg = (FieldConfig)fields.get(fieldID);
        // A field defined here shadows a field with the same ID in any superclass.
        if (fieldCfg == null && superClassID != null) {
            logger.finest("Search for field \"" + fieldID + "\" in the superclass...");
            fieldCfg = getSuperTypeCfg(model).getFieldCfg(model, fieldID);
        }
        return fieldCfg;
    }

    public MethodConfig getMethodCfg(ConfigModel model, String methodID) {
        MethodConfig methodCfg = (MethodConfig)methods.get(methodID);
        // Methods are resolved like fields: an own method shadows one inherited under the same ID.
        if (methodCfg == null && superClassID != null)
            methodCfg = getSuperTypeCfg(model).getMethodCfg(model, methodID);
        return methodCfg;
    }

    public void addTriggerCfg(TriggerConfig triggerCfg) {
        if (triggers == null)
            triggers = new Vector();
        // A trigger equal by equals() to a stored one is not added again.
        if (!triggers.contains(triggerCfg))
            triggers.add(triggerCfg);
    }

    /**
     * @return All trigger supported of the configured skinnable class.
     *         May be <code>null</code>.
     */
    public Collection getTriggers() {
        return triggers;
    }

    public String toString() {
        final String NL = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer();

        buffer.append("Class\n");
        if (className != null)
            buffer.append("   Name:           ").append(className).append(NL);
        if (superClassID != null)
            buffer.append("   Super Class ID: ").append(superClassID).append(NL);
        buffer.append(factoryCfg);

        String attr_id;
        FieldConfig attr;
        MethodConfig meth;
        //Fields:
        buffer.append("   Fields:").append(NL);
        for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            attr_id = (String)entry.getKey();
            attr = (FieldConfig)entry.getValue();
            buffer.append("      ").append(attr_id)
                .append(" ---> ").append(attr.toString()).append(NL);
        }

        //Methods:
        buffer.append(NL);
        buffer.append("   Methods:");
        for (Iterator iter = methods.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            attr_id = (String)entry.getKey();
            meth = (MethodConfig)entry.getValue();
            buffer.append(NL + "   ").append(attr_id).append(" >>>>> ")
                .append(meth.toString());
        }
        buffer.append(NL).append("-------------------------------------");

        //Triggers:
        if (triggers != null) {
            TriggerConfig trigger;
            for (Iterator iter=triggers.iterator(); iter.hasNext();) {
                trigger = (TriggerConfig)iter.next();
                buffer.append(NL).append("Trigger: " + trigger.getName());
            }
        }
        buffer.append(NL).append(NL);
        return buffer.toString();
    }
}
