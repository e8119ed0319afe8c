package com.lf.digester.engine.sync;

import com.lf.commons.util.OrderedHashtable;

import java.util.Enumeration;

/**
 * Turns the entries of a synchronization around for reverse mode.
 */
public class EntryFilter {

    /**
     * Returns a table whose keys are the targets of the named target set and whose values are
     * the sources they came from, as the only target of each.
     *
     * @param entries source -> targets (one per target set)
     * @param targetName the target set that becomes the source
     * @param names the names of the target sets, in the order of the targets
     */
    public static OrderedHashtable flip(OrderedHashtable entries, String targetName, String[] names) {
        // targetName must be one of names. Otherwise column is -1 and the array access below
        // throws.
        int column = java.util.Arrays.asList(names).indexOf(targetName);
        OrderedHashtable flipped = new OrderedHashtable(entries.size());
        for (Enumeration e = entries.keys(); e.hasMoreElements();) {
            Object source = e.nextElement();
            // Each value is a one-element array, so the result has the source -> targets shape
            // with a single target set.
            flipped.put(((Object[]) entries.get(source))[column], new Object[] { source });
        }
        return flipped;
    }
}
