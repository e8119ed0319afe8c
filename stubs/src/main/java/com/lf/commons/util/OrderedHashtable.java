// Stand-in for the maker's util library: a Hashtable that keeps the insertion order of its keys.
// With a comparator, keys that compare equal are one key.
package com.lf.commons.util;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class OrderedHashtable extends Hashtable {

    private final Vector keys = new Vector();
    private final Comparator comparator;

    public OrderedHashtable(int capacity) {
        super(Math.max(capacity, 1));
        comparator = null;
    }

    public OrderedHashtable(Comparator comparator) {
        this.comparator = comparator;
    }

    /** The stored key equal to key under the comparator, or key itself */
    private Object canonical(Object key) {
        if (comparator != null) {
            for (Object stored : keys) {
                if (comparator.compare(stored, key) == 0) return stored;
            }
        }
        return key;
    }

    public synchronized Object put(Object key, Object value) {
        key = canonical(key);
        if (!containsKey(key)) keys.addElement(key);
        return super.put(key, value);
    }

    public synchronized Object get(Object key) {
        return super.get(canonical(key));
    }

    public synchronized Object remove(Object key) {
        key = canonical(key);
        keys.removeElement(key);
        return super.remove(key);
    }

    public synchronized void clear() {
        keys.removeAllElements();
        super.clear();
    }

    /** The keys in insertion order (a copy) */
    public synchronized Vector keyList() {
        return new Vector(keys);
    }

    /** The values in the insertion order of their keys */
    public synchronized Vector valueList() {
        Vector values = new Vector(keys.size());
        for (Object key : keys) values.addElement(super.get(key));
        return values;
    }

    /** The keys in insertion order */
    public synchronized java.util.Enumeration keys() {
        return keyList().elements();
    }

    public Vector orderedKeys() {
        return keyList();
    }

    public Vector getKeys() {
        return keyList();
    }

    public Vector getValues() {
        return valueList();
    }
}
