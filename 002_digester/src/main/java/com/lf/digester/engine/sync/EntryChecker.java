package com.lf.digester.engine.sync;

import java.io.File;
import java.util.Hashtable;

import org.apache.commons.vfs2.FileObject;

/**
 * Checks the entries of a synchronization before it runs.
 */
public class EntryChecker {

    /**
     * True if every source is a file or URL and every target set maps to one file or URL per
     * source.
     *
     * @param sources the source entries
     * @param names the names of the target sets
     * @param columns target set name -> its targets, in the order of the sources
     */
    public static boolean check(Object[] sources, String[] names, Hashtable columns, Object sourceFilter,
            Object targetFilter) {
        // With no sources, this loop passes and only empty columns can pass below.
        for (Object source : sources) {
            if (!isEntry(source)) return false;
        }
        for (String name : names) {
            Object[] column = (Object[]) columns.get(name);
            // A missing set, or a column of another length, fails, so target i always belongs to
            // source i.
            if (column == null || column.length != sources.length) return false;
            for (Object target : column) {
                if (!isEntry(target)) return false;
            }
        }
        return true;
    }

    private static boolean isEntry(Object entry) {
        // A local java.io.File or a Commons VFS FileObject. Null is neither, so a null entry
        // fails.
        return entry instanceof File || entry instanceof FileObject;
    }
}
