package com.lf.digester.cache.sync;

import com.lf.commons.config.Settings;

import java.util.Hashtable;

/**
 * The generate templates chosen in synchronization settings: "sourceTemplate" and
 * "sourceTemplateRefresh" for the source set, "targetTemplate.&lt;set&gt;" and
 * "targetTemplateRefresh.&lt;set&gt;" for each target set.
 */
public class TemplateSettings {

    /** The template of the source set, or null */
    public static String getSourceTemplate( final Settings settings ) {
        final String template = (String) settings.getValue( "sourceTemplate", String.class, "" );
        // A missing key and an empty value both give null.
        return template.isEmpty() ? null : template;
    }

    public static boolean isSourceTemplateRefresh( final Settings settings ) {
        return settings.getBoolean( "sourceTemplateRefresh", false );
    }

    /** Target set -> template */
    public static Hashtable getTargetTemplates( final Settings settings ) {
        final Hashtable templates = new Hashtable( 0 );
        for( final String key : settings.getKeys() ) {
            // 15 is the length of "targetTemplate.", so "targetTemplate.backup" maps set "backup".
            // "targetTemplateRefresh.x" keys do not match because the 15th character is 'R', not
            // '.'.
            if( key.startsWith( "targetTemplate." ) ) templates.put( key.substring( 15 ), settings.getValue( key, String.class ) );
        }
        return templates;
    }

    /** Target set -> Boolean refresh flag, for every set with a template */
    public static Hashtable getTargetTemplateRefreshes( final Settings settings ) {
        final Hashtable refreshes = new Hashtable( 0 );
        // Only sets that have a template get a flag; a refresh flag for a set without a template
        // is ignored.
        for( final Object set : getTargetTemplates( settings ).keySet() ) {
            refreshes.put( set, settings.getBoolean( "targetTemplateRefresh." + set, false ) );
        }
        return refreshes;
    }
}
