package com.lf.digester.cache.generate;

import com.lf.commons.config.Settings;

import java.util.Hashtable;

/**
 * The stored "GenerateOptions" unit: the generate templates, each a named set of generate settings.
 */
public class GenerateOptions {

    /** Template name -> Settings */
    private Hashtable settings = new Hashtable(0);

    /**
     * Reads the templates of the unit from the storage (key "&lt;unit&gt;:templates").
     */
    public void configureUnit( final String unit, final Settings storage ) {
        settings = (Hashtable) storage.getValue( unit + ":templates", Hashtable.class, new Hashtable( 0 ) );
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
        return settings;
    }
}
