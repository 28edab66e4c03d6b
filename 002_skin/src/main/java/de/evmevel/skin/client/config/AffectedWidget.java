package de.evmevel.skin.client.config;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * This class is the configuration of a dependency between the skinnable
 * widget associated to this instance and the field or property defined by
 * <code>FieldConfig</code>.
 */
public class AffectedWidget implements Serializable {
    /** for Serializable */
    static final long serialVersionUID = 1507964638456718000L;

    /** The concerning widget. */
    protected String classID;

    /** The name of the method to set the new values of the field. */
    protected String applyMethod;

    /** The name of the event which delivers the new values of the field.
        Is <code> null</code> if no event delivers the new values. */
    protected String applyEventID;

    /** The references to the field to which the dependency belongs.
        A field reference can be something like <code>GetWidget().getIcon()</code>.
        The field reference start always at the concerning widget. */
    private Collection fieldRefs;

    /**
     * The class ID is stored as given.
     */
    public AffectedWidget(String classID) {
        this.classID = classID;
    }

    public String getClassID() {
        return classID;
    }

    /** Add a new field reference caused by the field for which this instance
        has been instantiated.
        @param fieldRef The path from the affected widget to the field which the
                        dependency belongs to. */
    public void addFieldReference(String fieldRef) {
        // The vector is created on the first call, so the collection stays null until a reference
        // is added. Duplicate references are kept.
        if (fieldRefs == null)
            fieldRefs = new Vector();
        fieldRefs.add(fieldRef);
    }

    /**
     * Returns the stored vector itself, or null if no reference was ever added.
     */
    public Collection getFieldReferences() {
        return fieldRefs;
    }

    public String getApplyMethod() {
        return applyMethod;
    }

    public void setApplyMethod(String method) {
        applyMethod = method;
    }

    public String getApplyEventID() {
        return applyEventID;
    }

    public void setApplyEventID(String eventID) {
        applyEventID = eventID;
    }

    /**
     * Unset values and a missing reference list print as "null".
     */
    public String toString() {
        String NL = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer();
        buffer.append("AffectedWidget").append(NL);
        buffer.append("   Class:________").append(classID).append(NL);
        buffer.append("   Field refs:___").append(fieldRefs).append(NL);
        buffer.append("   Apply method:_").append(applyMethod).append(NL);
        buffer.append("   Apply event:__").append(applyEventID).append(NL);
        return buffer.toString();
    }
}
