// Stand-in for the maker's application library: a factory keeping one entry per kind of object.
package com.lf.commons.app;

import java.util.Hashtable;

public class ObjectFactory {

    /** key -> ObjectEntry */
    protected final Hashtable entries = new Hashtable();

    /** Forgets the instance of the entry under key, so that the next request creates a new one */
    public void discard(Object key) {
        ObjectEntry entry = (ObjectEntry) entries.get(key);
        if (entry != null) entry.instance = null;
    }
}
