// Stand-in for the maker's settings library: a named set of option values (key -> value). A value
// kept as text is turned into the type asked for (Boolean, Integer, Long, or any type with a
// static parse(String) or valueOf(String) method).
package com.lf.commons.config;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class Settings {

    private final Map values;

    public Settings() {
        values = new Hashtable();
    }

    /** A copy of other */
    public Settings(Settings other) {
        this();
        values.putAll(other.values);
    }

    /** Settings kept in the given map (such as the properties of a configuration) */
    public Settings(Map backing) {
        values = backing;
    }

    /** Returns the value under key as the type, or def if there is none of it */
    public Object getValue(String key, Class type, Object def) {
        Object value = convert(values.get(key), type);
        return (value != null) ? value : def;
    }

    /** The value under key as the type; throws if there is none of it */
    public Object getValue(String key, Class type) {
        Object value = convert(values.get(key), type);
        if (value == null) throw new IllegalArgumentException("No " + type.getSimpleName() + " option " + key);
        return value;
    }

    /** The value under key as the type, or null */
    public Object read(String key, Class type) {
        return convert(values.get(key), type);
    }

    private static Object convert(Object value, Class type) {
        if (value == null || type.isInstance(value)) return value;
        if (!(value instanceof String)) return null;
        for (String name : new String[] { "parse", "valueOf" }) {
            try {
                Method method = type.getMethod(name, String.class);
                if (type.isAssignableFrom(method.getReturnType())) return method.invoke(null, value);
            } catch (Exception e) {
                // try the next way
            }
        }
        return null;
    }

    /** The flag under key; throws if there is none */
    public boolean getBoolean(String key) {
        return (Boolean) getValue(key, Boolean.class);
    }

    public boolean getBoolean(String key, boolean def) {
        return (Boolean) getValue(key, Boolean.class, def);
    }

    public boolean isSelected(String key) {
        return getBoolean(key, false);
    }

    public int getInt(String key, int def) {
        return (Integer) getValue(key, Integer.class, def);
    }

    /** The value under key as it is kept, or null */
    public Object getRawValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        setValue(key, value);
    }

    public void put(String key, Object value) {
        setValue(key, value);
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(read(key, type));
    }

    /** Puts all values of source into target */
    public static void copyAll(Settings source, Settings target) {
        target.values.putAll(source.values);
    }

    /** The keys of all values */
    public Set<String> getKeys() {
        Set<String> keys = new HashSet<>();
        for (Object key : values.keySet()) keys.add(String.valueOf(key));
        return keys;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Drops all values */
    public void dispose() {
        values.clear();
    }
}
