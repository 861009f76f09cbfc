/*
 * Stand-in for ksoap2-android's PropertyInfo: one named, typed parameter of a SOAP call.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    public String name;
    /**
     * Defaults to String here, while ksoap2's PropertyInfo defaults the type to Object.
     */
    public Object type = STRING_CLASS;
    public Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
