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
