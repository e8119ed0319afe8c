// Stand-in for the maker's VFS library: static helpers over commons-vfs2 FileObjects. Where a
// helper takes a default, the default is returned when the URL cannot be asked.
package com.lf.vfslib.net;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

public class VFSUtils {

    /** Orders URLs by their URI */
    public static Comparator getFileObjectComparator() {
        return Comparator.comparing(fo -> ((FileObject) fo).getName().getURI());
    }

    /** True if vector holds a URL with the URI of url */
    public static boolean contains(Vector vector, FileObject url) {
        for (Object element : vector) {
            if (element instanceof FileObject && ((FileObject) element).getName().getURI().equals(url.getName().getURI())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDirectory(FileObject url, boolean def) {
        try {
            return url.isFolder();
        } catch (FileSystemException e) {
            return def;
        }
    }

    public static boolean exists(FileObject url, boolean def) {
        try {
            return url.exists();
        } catch (FileSystemException e) {
            return def;
        }
    }

    /** The URI without user name and password */
    public static String getDisplayURIWithoutCredentials(FileObject url, Object unused) {
        return String.valueOf(url == null ? null : url.getName().getURI()).replaceFirst("//[^/@]*@", "//");
    }

    /** The URI with the password hidden */
    public static String getDisplayURIUsernameOnly(FileObject url, Object unused) {
        return String.valueOf(url == null ? null : url.getName().getFriendlyURI());
    }

    public static Long lastModified(FileObject url) throws FileSystemException {
        return url.getContent().getLastModifiedTime();
    }

    public static long lastModified(FileObject url, long def) {
        try {
            return url.getContent().getLastModifiedTime();
        } catch (FileSystemException e) {
            return def;
        }
    }

    public static void setLastModified(FileObject url, long time) throws FileSystemException {
        url.getContent().setLastModifiedTime(time);
    }

    /** The size of url, or null if it cannot be had */
    public static Long getLength(FileObject url) {
        try {
            return url.getContent().getSize();
        } catch (FileSystemException e) {
            return null;
        }
    }

    public static boolean canRead(FileObject url, boolean def) {
        try {
            return url.isReadable();
        } catch (FileSystemException e) {
            return def;
        }
    }

    public static boolean isFile(FileObject url, boolean def) {
        try {
            return url.isFile();
        } catch (FileSystemException e) {
            return def;
        }
    }

    public static FileObject[] getChildren(FileObject url) throws FileSystemException {
        return url.getChildren();
    }

    /** True if the file system of url must know the length of a content before it is written */
    public static boolean isContentLengthRequired(FileObject url) {
        String scheme = url.getName().getScheme();
        return scheme.startsWith("http") || scheme.equals("webdav");
    }

    public static long getLength(FileObject url, long def) {
        try {
            return url.getContent().getSize();
        } catch (FileSystemException e) {
            return def;
        }
    }

    public static FileObject getParent(FileObject url) throws FileSystemException {
        return url.getParent();
    }

    /** The URL of name ('/' separated, relative to the folder parent) */
    public static FileObject getRelativeFileURL(Object unused, FileObject parent, String name) throws FileSystemException {
        return parent.resolveFile(name);
    }

    /** The URL of the text, or null if it is none */
    public static FileObject getURL(Object manager, String uri) {
        try {
            return VFS.getManager().resolveFile(uri);
        } catch (FileSystemException e) {
            return null;
        }
    }

    /**
     * Opens the content of url. With a cache, the content is read once and kept (URL -> time
     * and bytes); a kept copy younger than timeout milliseconds (any age if timeout is negative)
     * is used instead of reading again.
     */
    public static InputStream openCachedURL(FileObject url, TreeMap cache, long timeout) throws Exception {
        if (cache == null) {
            return url.getContent().getInputStream();
        }
        synchronized (cache) {
            Object[] kept = (Object[]) cache.get(url);
            long now = System.currentTimeMillis();
            if (kept == null || (timeout >= 0 && now - (Long) kept[0] > timeout)) {
                try (InputStream in = url.getContent().getInputStream()) {
                    kept = new Object[] { now, in.readAllBytes() };
                }
                cache.put(url, kept);
            }
            return new ByteArrayInputStream((byte[]) kept[1]);
        }
    }
}
