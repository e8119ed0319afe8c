// Stand-in for the maker's settings library: a named set of option values (key -> value).
package com.lf.commons.config;

import java.util.Hashtable;

public class Settings {

    private final Hashtable<String, Object> values = new Hashtable<>();

    public Settings() {
    }

    /** A copy of other */
    public Settings(Settings other) {
        values.putAll(other.values);
    }

    /** Returns the value under key if it is of the given type, else def */
    public Object getValue(String key, Class type, Object def) {
        Object value = values.get(key);
        return type.isInstance(value) ? value : def;
    }

    /** The value under key as the type; throws if there is none of it */
    public Object getValue(String key, Class type) {
        Object value = values.get(key);
        if (!type.isInstance(value)) throw new IllegalArgumentException("No " + type.getSimpleName() + " option " + key);
        return value;
    }

    /** The flag under key; throws if there is none */
    public boolean getBoolean(String key) {
        return (Boolean) getValue(key, Boolean.class);
    }

    public boolean isSelected(String key) {
        return getBoolean(key, false);
    }

    public int getInt(String key, int def) {
        Object value = values.get(key);
        return (value instanceof Integer) ? (Integer) value : (value instanceof String) ? Integer.parseInt((String) value) : def;
    }

    /** The value under key as it is stored, or null */
    public Object getRawValue(String key) {
        return values.get(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Drops all values */
    public void dispose() {
        values.clear();
    }

    public boolean getBoolean(String key, boolean def) {
        return (Boolean) getValue(key, Boolean.class, def);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        setValue(key, value);
    }
}
