package com.lf.digester.cache.sync;

import com.lf.commons.config.Settings;
import com.lf.commons.net.UrlTools;
import com.lf.commons.util.OrderedHashtable;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

/**
 * The stored "Sync" unit: named synchronization mappings. A mapping M is kept as
 * "&lt;unit&gt;:M.targetSets" (the names, separated by ","), "&lt;unit&gt;:M.entry.N.source" and
 * "&lt;unit&gt;:M.entry.N.target.&lt;set&gt;" (paths or URLs, N from 1), "&lt;unit&gt;:M.flipSet" (the
 * target set of reverse mode, if any) and "&lt;unit&gt;:M.option.&lt;key&gt;" (the synchronization
 * settings, with the generate templates as TemplateSettings reads them).
 */
public class SyncOptions {

    private Settings storage;
    private String unit;

    public void configureUnit( final String unit, final Settings storage ) {
        this.unit = unit;
        this.storage = storage;
    }

    /**
     * Every key is "<unit>:<mapping>.<key>". configureUnit must have run first, or unit and
     * storage are still null.
     */
    private String stored( final String mapping, final String key ) {
        return (String) storage.getValue( unit + ":" + mapping + "." + key, String.class, null );
    }

    /** The settings of the mapping, or null if there is no such mapping */
    public Settings getMappingOptions( final String mapping ) {
        // A mapping exists only when its targetSets key is stored; option keys alone do not make a
        // mapping.
        if( stored( mapping, "targetSets" ) == null ) return null;
        final Settings options = new Settings();
        final String prefix = unit + ":" + mapping + ".option.";
        for( final String key : storage.getKeys() ) {
            // The prefix is cut off, so "<unit>:M.option.sourceTemplate" becomes "sourceTemplate",
            // the key TemplateSettings reads. The raw value keeps its stored type.
            if( key.startsWith( prefix ) ) options.setValue( key.substring( prefix.length() ), storage.getRawValue( key ) );
        }
        return options;
    }

    public Vector getTargetSets( final String mapping ) {
        final Vector sets = new Vector( 0 );
        // Names are trimmed and blanks dropped, so "a, ,b " gives [a, b].
        for( final String set : stored( mapping, "targetSets" ).split( "," ) ) {
            if( !set.trim().isEmpty() ) sets.addElement( set.trim() );
        }
        return sets;
    }

    /** Source -> its targets, one per target set */
    public OrderedHashtable getEntries( final String mapping ) {
        final Vector sets = getTargetSets( mapping );
        final OrderedHashtable entries = new OrderedHashtable( 0 );
        // Entries are read from 1 up to the first missing source. With sources 1, 2 and 4 stored,
        // only 1 and 2 are read.
        for( int n = 1; stored( mapping, "entry." + n + ".source" ) != null; n++ ) {
            // targets[k] belongs to the k-th set of getTargetSets, and formatEntries labels it by
            // that same position.
            final Object[] targets = new Object[sets.size()];
            for( int k = 0; k < targets.length; k++ ) targets[k] = toEntry( stored( mapping, "entry." + n + ".target." + sets.get( k ) ) );
            entries.put( toEntry( stored( mapping, "entry." + n + ".source" ) ), targets );
        }
        return entries;
    }

    /** A local file, or a URL where the text names one and no such file exists */
    private static Object toEntry( final String text ) {
        // An existing local file wins over a URL reading of the same text. When getURL gives null,
        // the text is taken as a file path.
        final FileObject url = ( UrlTools.isUrl( text ) && !new File( text ).exists() )
                ? VFSUtils.getURL( null, text ) : null;
        return ( url != null ) ? url : new File( text );
    }

    public String getSourceTemplate( final String mapping ) {
        return TemplateSettings.getSourceTemplate( getMappingOptions( mapping ) );
    }

    public boolean isSourceRefresh( final String mapping ) {
        return TemplateSettings.isSourceTemplateRefresh( getMappingOptions( mapping ) );
    }

    public Hashtable getTargetTemplates( final String mapping ) {
        return TemplateSettings.getTargetTemplates( getMappingOptions( mapping ) );
    }

    /** Target set -> Boolean refresh flag, for every target set */
    public Hashtable getTargetRefresh( final String mapping ) {
        final Hashtable refresh = new Hashtable( 0 );
        final Settings options = getMappingOptions( mapping );
        // A set with no stored flag maps to false. Unlike
        // TemplateSettings.getTargetTemplateRefreshes, every target set gets an entry here, not
        // just those with a template.
        for( final Object set : getTargetSets( mapping ) ) refresh.put( set, options.getBoolean( "targetTemplateRefresh." + set, false ) );
        return refresh;
    }

    public boolean isFlipSourceTarget( final String mapping ) {
        // Reverse mode is on exactly when a flipSet key is stored, whatever its value.
        return getFlipSet( mapping ) != null;
    }

    /** The target set that reverse mode takes as source, or null */
    public String getFlipSet( final String mapping ) {
        return stored( mapping, "flipSet" );
    }

    /**
     * The entries as text: each source, then its target in each set.
     */
    public static String formatEntries( final OrderedHashtable entries, final String[] names ) {
        final StringBuilder text = new StringBuilder();
        for( final Enumeration e = entries.keys(); e.hasMoreElements(); ) {
            final Object source = e.nextElement();
            text.append( "  " ).append( display( source ) ).append( System.lineSeparator() );
            final Object[] targets = (Object[]) entries.get( source );
            for( int k = 0; k < targets.length; k++ ) {
                // Name k labels target k. When names is null or shorter than the targets, the
                // extra targets are printed without a label.
                text.append( "    -> " ).append( ( names != null && k < names.length ) ? names[k] + ": " : "" )
                        .append( display( targets[k] ) ).append( System.lineSeparator() );
            }
        }
        return text.toString();
    }

    private static String display( final Object entry ) {
        // URLs are printed without credentials, so user names and passwords stay out of the text.
        return ( entry instanceof FileObject ) ? VFSUtils.getDisplayURIWithoutCredentials( (FileObject) entry, null ) : String.valueOf( entry );
    }
}
