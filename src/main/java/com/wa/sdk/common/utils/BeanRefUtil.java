/*
 * Collects a class's fields up its superclass chain, then reads instance values into a name-keyed
 * map or writes map values back with light type conversion. Both directions skip static fields,
 * writing also skips final ones, and a failure on one field is logged while the rest continue.
 */
package com.wa.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the fields of a bean by reflection, for turning beans into JSON and back.
 */
public final class BeanRefUtil {

    private BeanRefUtil() {
    }

    /**
     * Every field declared by the class and its superclasses, static ones included, keyed by name;
     * a subclass field hides a superclass field of the same name.
     */
    public static Map<String, Field> getFields(Class<?> cls) {
        Map<String, Field> fields = new LinkedHashMap<>();
        // Stops before Object and on a null class, so getFields(null) returns an empty map.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped; since subclasses come first, the first name seen wins.
                if (field.isSynthetic() || fields.containsKey(field.getName())) {
                    continue;
                }
                fields.put(field.getName(), field);
            }
        }
        return fields;
    }

    /**
     * The values of the bean's instance fields, keyed by field name; static fields are left out.
     */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (bean == null) {
            return values;
        }
        for (Field field : getFields(bean.getClass()).values()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                // Primitive values come back boxed, for example an int field as Integer.
                values.put(field.getName(), field.get(bean));
            } catch (IllegalAccessException | RuntimeException e) {
                LogUtil.e(LogUtil.TAG, "BeanRefUtil--read field " + field.getName() + " error: " + e);
            }
        }
        return values;
    }

    /**
     * Sets each instance field named in the map to its value, converting numbers, booleans and
     * strings to the field's type. A value that cannot be set (e.g. null for a primitive) leaves
     * that field unchanged.
     */
    public static void setFieldValues(Object bean, Map<String, Object> values) {
        if (bean == null || values == null) {
            return;
        }
        Map<String, Field> fields = getFields(bean.getClass());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Keys with no matching field are ignored.
            Field field = fields.get(entry.getKey());
            if (field == null || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(bean, convert(entry.getValue(), field.getType()));
            } catch (IllegalAccessException | RuntimeException e) {
                LogUtil.e(LogUtil.TAG, "BeanRefUtil--set field " + field.getName() + " error: " + e);
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        // A primitive class never matches isInstance, so a boxed Integer bound for an int field
        // still goes through the Number branch and comes out as the same value.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // Numbers narrow by truncation: 3.9 for an int field gives 3, and 300 for a byte field
            // gives 44.
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
        }
        if (type == String.class) {
            // Any other value becomes its text; for example 3.5 or true bound for a String field
            // gives "3.5" or "true".
            return String.valueOf(value);
        }
        if (value instanceof String) {
            String s = (String) value;
            // Parse failures throw NumberFormatException, which setFieldValues catches, leaving
            // the field unchanged; "42" gives 42 but "4x" fails.
            if (type == int.class || type == Integer.class) return Integer.parseInt(s);
            if (type == long.class || type == Long.class) return Long.parseLong(s);
            if (type == float.class || type == Float.class) return Float.parseFloat(s);
            if (type == double.class || type == Double.class) return Double.parseDouble(s);
            if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(s);
        }
        if (value instanceof Boolean && type == boolean.class) {
            return value;
        }
        // Unconverted values pass through; a mismatch such as a Number for a boolean field then
        // makes Field.set throw, and that error is logged.
        return value;
    }
}
