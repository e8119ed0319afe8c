package com.lf.digester.cache.generate;

import com.lf.commons.config.Settings;

import java.util.Hashtable;

/**
 * The stored "GenerateOptions" unit: the generate templates, each a named set of generate
 * settings, kept as "&lt;unit&gt;:&lt;template&gt;.&lt;key&gt;".
 */
public class GenerateOptions {

    /** Template name -> Settings */
    private final Hashtable settings = new Hashtable( 0 );

    /**
     * Reads the templates of the unit from the storage.
     */
    public void configureUnit( final String unit, final Settings storage ) {
        // Clears first, so templates read by an earlier call do not survive a reload.
        settings.clear();
        for( final String key : storage.getKeys() ) {
            // The dot search starts after "unit:", so the template name ends at the first dot
            // after the prefix. For unit "G", the key "G:fast.a.b" gives template "fast" and
            // setting "a.b".
            final int dot = key.indexOf( '.', unit.length() + 1 );
            // Keys of other units, and keys with no dot after the prefix, are skipped.
            if( !key.startsWith( unit + ":" ) || dot < 0 ) continue;
            final String name = key.substring( unit.length() + 1, dot );
            Settings template = (Settings) settings.get( name );
            if( template == null ) settings.put( name, template = new Settings() );
            template.setValue( key.substring( dot + 1 ), storage.getRawValue( key ) );
        }
    }

    /**
     * Returns a copy of the named template, or null if there is none.
     */
    public Settings getTemplate( final String name ) {
        final Settings template = (Settings) settings.get( name );
        return ( template == null ) ? null : new Settings( template );
    }

    /** The templates: name -> Settings */
    public Hashtable getSettings() {
        // This is the live table, so changes to it change the stored templates.
        return settings;
    }
}
