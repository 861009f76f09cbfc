/*
 * Finds a nested class by its simple name and reads a static field by name, turning every lookup
 * failure into null.
 */
package com.oa8000.android.util;

/**
 * 反射取内部类和静态字段，取不到时返回null
 */
public class ReflectUtil {

    public static Class<?> getInnerClass(Class<?> outer, String name) {
        // getDeclaredClasses lists only classes declared directly in outer, not inherited ones;
        // the first simple-name match wins.
        for (Class<?> c : outer.getDeclaredClasses()) {
            if (c.getSimpleName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    public static Object getFieldValue(Class<?> cls, String name) {
        try {
            // getField sees only public fields, inherited ones included; get(null) reads a static
            // value. A missing field and a field holding null both give null.
            return cls.getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
