// Stand-in for the maker's preferences library: the option groups of the program by name, and the
// properties they keep their values in.
package com.lf.commons.prefs;

import java.util.Hashtable;
import java.util.Properties;

public interface OptionsRegistry {

    /** group name -> option page */
    Hashtable<String, Object> REGISTERED = new Hashtable<>();

    static boolean contains(String group) {
        return REGISTERED.containsKey(group);
    }

    static Object get(String group) {
        return REGISTERED.get(group);
    }

    /** The properties the option values are kept in */
    Properties getProperties();
}
