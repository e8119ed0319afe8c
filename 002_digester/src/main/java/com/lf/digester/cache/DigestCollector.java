package com.lf.digester.cache;

import com.lf.commons.report.Reporter;
import com.lf.commons.task.Monitor;
import com.lf.commons.task.TaskRunner;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Static helpers that find digest files and the entries of a target.
 */
public class DigestCollector {

    /**
     * Appends the files under dir (in its subdirectories too if recurse is set) to out, except
     * those whose names end with one of the excluded extensions.
     */
    public static void collect( final Vector out, final File dir, final boolean recurse
            , final Monitor monitor, final Vector excludes ) {
        final File[] children = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error; nothing is added then.
        if( children == null ) return;
        for( final File child : children ) {
            // Cancellation is checked before each child, so out keeps whatever was found up to
            // that point.
            if( monitor != null && monitor.isCancelled() ) return;
            if( child.isDirectory() ) {
                if( recurse ) collect( out, child, true, monitor, excludes );
            } else if( !isExcluded( child.getName(), excludes ) ) {
                out.addElement( child );
            }
        }
    }

    /**
     * Appends the files under the URL dir to out: the URL form of collect.
     */
    public static void collect( final Vector out, final FileObject dir, final boolean recurse
            , final Reporter reporter, final Vector excludes ) throws FileSystemException {
        // Unlike the File form, a folder that cannot be listed ends the walk with
        // FileSystemException.
        for( final FileObject child : dir.getChildren() ) {
            if( reporter != null && reporter.isCancelled() ) return;
            if( child.isFolder() ) {
                if( recurse ) collect( out, child, true, reporter, excludes );
            } else if( !isExcluded( child.getName().getBaseName(), excludes ) ) {
                out.addElement( child );
            }
        }
    }

    private static boolean isExcluded( final String name, final Vector excludes ) {
        if( excludes != null ) {
            for( final Object extension : excludes ) {
                // This is a plain, case-sensitive suffix test on the whole name. For example,
                // ".md5" excludes "a.md5".
                if( name.endsWith( String.valueOf( extension ) ) ) return true;
            }
        }
        return false;
    }

    /**
     * True if digestFile is the digest file of target alone: the target's path with an extension.
     */
    public static boolean isDigestFileOf( final File digestFile, final File target ) {
        // Absolute paths are compared, so relative and absolute forms of the same file agree.
        return target != null && isPathWithExtension( digestFile.getAbsolutePath(), target.getAbsolutePath() );
    }

    public static boolean isDigestFileOf( final FileObject digestUrl, final FileObject target ) {
        return target != null && isPathWithExtension( digestUrl.getName().getURI(), target.getName().getURI() );
    }

    private static boolean isPathWithExtension( final String path, final String target ) {
        // Target "/d/a.iso" matches "/d/a.iso.md5". It does not match "/d/a.isox.md5" (no dot) or
        // "/d/a.iso.d/x.md5" (a separator after the target). Both '/' and the platform separator
        // are tested, so URIs and local paths are handled alike.
        return path.startsWith( target + "." ) && path.indexOf( '/', target.length() ) < 0
                && path.indexOf( File.separatorChar, target.length() ) < 0;
    }

    /**
     * Returns the entry of target for algorithm; when there is none, an entry whose digest is null.
     */
    public static DigestEntry findEntry( final Vector entries, final File target, final String algorithm ) {
        final DigestEntry[] found = findEntries( entries, target, algorithm );
        // Only the first match is returned. The fallback entry carries a null digest, so it never
        // compares equal in digestsEqual.
        return ( found.length > 0 ) ? found[0]
                : new DigestEntry( target, null, algorithm, null, null, 0L, 1, "", null, -1L, -1L );
    }

    public static DigestEntry findEntry( final Vector entries, final FileObject target, final String algorithm ) {
        final DigestEntry[] found = findEntries( entries, target, algorithm );
        return ( found.length > 0 ) ? found[0]
                : new DigestEntry( null, target, algorithm, null, null, 0L, 1, "", null, -1L, -1L );
    }

    /**
     * Returns the entries of target for algorithm.
     */
    public static DigestEntry[] findEntries( final Vector entries, final File target, final String algorithm ) {
        final Vector found = new Vector( 0 );
        for( final Object element : entries ) {
            final DigestEntry entry = (DigestEntry) element;
            // target and algorithm must not be null. Entries without a local file never match.
            if( target.equals( entry.getFile() ) && algorithm.equals( entry.getAlgorithm() ) ) found.addElement( entry );
        }
        return (DigestEntry[]) found.toArray( new DigestEntry[0] );
    }

    public static DigestEntry[] findEntries( final Vector entries, final FileObject target, final String algorithm ) {
        final Vector found = new Vector( 0 );
        for( final Object element : entries ) {
            final DigestEntry entry = (DigestEntry) element;
            // URL targets are compared by URI text, so two FileObjects for the same URI match.
            if( entry.getTargetFile() != null && algorithm.equals( entry.getAlgorithm() )
                    && entry.getTargetFile().getName().getURI().equals( target.getName().getURI() ) ) {
                found.addElement( entry );
            }
        }
        return (DigestEntry[]) found.toArray( new DigestEntry[0] );
    }

    /**
     * Appends dir and everything under it to out, each directory before its contents.
     */
    public static void collectFilesRecursively( final Vector out, final File dir, final TaskRunner runner )
            throws InterruptedException {
        // Cancellation surfaces as InterruptedException on entering each directory; out keeps what
        // was added before it.
        if( runner != null && runner.isCancelled() ) throw new InterruptedException();
        out.addElement( dir );
        final File[] children = dir.listFiles();
        if( children == null ) return;
        // Sorting by path name makes the order the same on every run.
        Arrays.sort( children );
        for( final File child : children ) {
            if( child.isDirectory() ) collectFilesRecursively( out, child, runner );
            else out.addElement( child );
        }
    }

    /**
     * Appends the URL dir and everything under it to out, each folder before its contents.
     */
    public static void collectUrlsRecursively( final Vector out, final FileObject dir, final TaskRunner runner )
            throws InterruptedException, FileSystemException {
        if( runner != null && runner.isCancelled() ) throw new InterruptedException();
        out.addElement( dir );
        final FileObject[] children = dir.getChildren();
        // The same ordering for URLs, using the VFSUtils comparator.
        Arrays.sort( children, VFSUtils.getFileObjectComparator() );
        for( final FileObject child : children ) {
            if( child.isFolder() ) collectUrlsRecursively( out, child, runner );
            else out.addElement( child );
        }
    }

    /** True if both digests are given and equal */
    public static boolean digestsEqual( final byte[] first, final byte[] second ) {
        // Two null digests are not equal, so a missing digest never matches.
        return first != null && second != null && Arrays.equals( first, second );
    }

    /**
     * Returns the counterpart of fileOrUrl under baseTarget: baseTarget itself for the base, else
     * baseTarget with the path of fileOrUrl relative to base (files and URLs in any combination).
     */
    public static Object mapToTarget( final Object base, final Object fileOrUrl, final Object baseTarget ) {
        try {
            return mapToTargetOrThrow( base, fileOrUrl, baseTarget );
        } catch( FileSystemException e ) {
            // Resolution failures are rethrown unchecked, with the FileSystemException as cause.
            throw new IllegalArgumentException( e.getMessage(), e );
        }
    }

    private static Object mapToTargetOrThrow( final Object base, final Object fileOrUrl, final Object baseTarget )
            throws FileSystemException {
        // The kind of base decides how the relative path is taken; fileOrUrl must be of the same
        // kind. File paths are turned into '/' form so they also resolve under a URL target.
        // Example: base /d and file /d/x/y.txt give "x/y.txt".
        final String relative = ( base instanceof File )
                ? ( (File) base ).toPath().relativize( ( (File) fileOrUrl ).toPath() ).toString().replace( File.separatorChar, '/' )
                : ( (FileObject) base ).getName().getRelativeName( ( (FileObject) fileOrUrl ).getName() );
        // The base relative to itself is "" for a Path and "." for a VFS name; both map to
        // baseTarget itself.
        if( relative.isEmpty() || relative.equals( "." ) ) return baseTarget;
        return ( baseTarget instanceof File ) ? new File( (File) baseTarget, relative )
                : ( (FileObject) baseTarget ).resolveFile( relative );
    }
}
