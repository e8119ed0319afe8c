// Stand-in for the maker's io library: path helpers.
package com.lf.commons.io;

import java.io.File;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public class PathUtils {

    /** The form of a path shown in messages */
    public static String displayPath(String path) {
        return path;
    }

    /** The path in double quotes */
    public static String quote(String path) {
        return com.lf.commons.args.ArgumentTools.quote(path);
    }

    /** The elements of array as a Vector */
    public static java.util.Vector asVector(Object[] array) {
        return new java.util.Vector(java.util.Arrays.asList(array));
    }

    /** The path of target relative to the directory base ('/' separated), or null if it has none */
    public static String getRelativePath(File base, File target) {
        try {
            return base.getCanonicalFile().toPath().relativize(target.getCanonicalFile().toPath())
                    .toString().replace(File.separatorChar, '/');
        } catch (Exception e) {
            return null;
        }
    }

    /** The path of the URL target relative to the URL base, or null if it has none */
    public static String getRelativePath(FileObject base, FileObject target) {
        try {
            return base.getName().getRelativeName(target.getName());
        } catch (FileSystemException e) {
            return null;
        }
    }
}
