/*
 * Names the six data type strings a field-level widget can carry and checks whether a given string
 * is one of them.
 */
package de.evmevel.skin.components.fieldlevel;

public class DataType {

    public static final String CHARACTER = "character";
    public static final String INTEGER = "integer";
    public static final String DECIMAL = "decimal";
    public static final String DATE = "date";
    public static final String LOGICAL = "logical";
    public static final String DATETIME = "datetime";

    /**
     * Each check calls equals on the constant, so the test is case-sensitive and null gives false,
     * for example "Date" fails.
     */
    public static boolean isOk(String dataType) {
        return CHARACTER.equals(dataType) || DECIMAL.equals(dataType) ||
               INTEGER.equals(dataType) || DATE.equals(dataType) ||
               DATETIME.equals(dataType) || LOGICAL.equals(dataType);
    }

}
