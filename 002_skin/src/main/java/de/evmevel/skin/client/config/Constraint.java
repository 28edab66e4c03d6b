package de.evmevel.skin.client.config;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Constraint implements Serializable {
    static final long serialVersionUID = -4337060807457678369L;

    // Direct value access:
    // 1 Method,      e.g.     getWidth()
    // 2 Boolean-Method    e.g.     isEnable
    // 3 Field-Access e.g.     ColorSet.DARK
    public static final transient byte READ_TYPE_METHOD = 1;
    public static final transient byte READ_TYPE_BOOL_METHOD = 2;
    public static final transient byte READ_TYPE_FIELD = 3;

    // Types
    public static final transient byte TYPE_EQUAL = (byte)(1 << 2);
    public static final transient byte TYPE_NOT_EQUAL = (byte)(2 << 2);
    public static final transient byte TYPE_NULL = (byte)(3 << 2);
    public static final transient byte TYPE_NOT_NULL = (byte)(4 << 2);
    /**
     * Comparison types are shifted left by two, so this mask drops the read-type bits.
     */
    private static final transient int TYPE_MASK = 0b11111100;

    /**
     * The field-name in Java. If a boolean property of a widget should be
     * checked, then the 'is' will <b>NOT</b> be invented here.<br>
     * Examples:<br>
     *  java.awt.Button.height<br>
     *  getBackground()<br>
     *  isEnabled()
     */
    protected String jFieldName;
    /**
     * The value in java, e.g. <code>0</code> or <code>Color.BLUE</code>.
     */
    protected Object value;
    /**
     * The fully qualified name of a java constant, e.g.: <code>java.awt.Button.LEFT</code>.
     */
    protected String constantJFQName;

    /**
     * Packs the read type into bits 0-1 and the comparison type into bits 2-7. E.g. TYPE_NOT_EQUAL
     * | READ_TYPE_FIELD = 8 | 3 = 11. getType gives back 8 and getReadType gives 3.
     */
    protected byte typeKey;

    /**
     * @param value May be <code>null</code> when an instance of
     *              <code>Constraint</code> is created manually in java.
     *              It will be overwritten on deserialization, when
     *              <code>constantJFQName</code> is set.
     */
    public Constraint(String jFieldOrMethodName, Object value, byte typeKey) {
        this.jFieldName = jFieldOrMethodName;
        this.value = value;
        this.typeKey = typeKey;
    }

    //----------------------------------------------------------
    // Serializing:
    //

    private synchronized void writeObject(ObjectOutputStream stream)
    throws IOException {
        stream.writeObject(jFieldName);
        stream.writeObject(value);
        stream.writeObject(constantJFQName);
        stream.writeByte(typeKey);
    }

    private synchronized void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException, IllegalArgumentException,
           NoSuchFieldException, IllegalAccessException {
        this.jFieldName = (String)stream.readObject();
        this.value = stream.readObject();
        this.constantJFQName = (String)stream.readObject();
        this.typeKey = stream.readByte();

        // A constant name overrides the serialized value. The field is looked up on every
        // deserialization through the context class loader of the reading thread.
        if(constantJFQName != null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            this.value = getPublicStaticFieldValue(loader, constantJFQName);
        }
    }
    //
    // Serializing:
    //----------------------------------------------------------

    public void setConstantJFQName(String fqName) {
        this.constantJFQName = fqName;
    }

    /** @return The name like <code>getWidth()</code> while method-reading or
                   <code>java.awt.Color.BLUE</code> while reading
                   an attribute-value.
    */
    public String getFieldName() {
        return jFieldName;
    }

    public byte getReadType() { //THREADSAFE OK
        return (byte)(typeKey & 0x03);
    }

    public byte getType() { //THREADSAFE OK
        return (byte)(typeKey & TYPE_MASK);
    }

    /** THREADSAFE OK */
    public boolean complied(Object readValue) {
        // TYPE_NULL and TYPE_NOT_NULL check only readValue. The equality types call equals on the
        // configured value.
        switch (getType()) {
            case TYPE_EQUAL:
                return value.equals(readValue);
            case TYPE_NOT_EQUAL:
                return !value.equals(readValue);
            case TYPE_NULL:
                return readValue == null;
            case TYPE_NOT_NULL:
                return readValue != null;
        }
        // Reached only when the type bits of typeKey match none of the four types.
        throw new IllegalStateException(); //List of type is not handled!
    }

    private static Object getPublicStaticFieldValue(ClassLoader loader, String fqFieldName)
    throws ClassNotFoundException, NoSuchFieldException,
           IllegalArgumentException, IllegalAccessException {
        // Splits at the last dot: "java.awt.Color.BLUE" gives class "java.awt.Color" and field
        // "BLUE". getField finds only public fields, and get(null) works because the field is
        // static.
        int index = fqFieldName.lastIndexOf('.');
        String javaClass = fqFieldName.substring(0, index);
        String attrName = fqFieldName.substring(index+1);
        return loader.loadClass(javaClass).getField(attrName).get(null);
    }

    public String toString() {
        StringBuffer buff = new StringBuffer("Constraint");
        switch (getReadType()) {
            case READ_TYPE_METHOD:
                buff.append(" get ");
                break;
            case READ_TYPE_BOOL_METHOD:
                buff.append(" is ");
                break;
            case READ_TYPE_FIELD:
                buff.append(" field ");
                break;
            default:
                throw new IllegalStateException(); //List of read-types is not handled!
        }
        buff.append(jFieldName);

        switch (getType()) {
            case TYPE_EQUAL:
                buff.append(" == ").append(value);
                break;
            case TYPE_NOT_EQUAL:
                buff.append(" != ").append(value);
                break;
            case TYPE_NULL:
                buff.append(" == null");
                break;
            case TYPE_NOT_NULL:
                buff.append(" != null");
                break;
            default:
                throw new IllegalStateException(); //List of type is not handled!
        }

        return buff.toString();
    }
}
