package com.lf.digester.cache;

import com.lf.commons.util.ByteConverter;
import com.lf.digester.cache.model.DigestEntry;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.bouncycastle.util.encoders.Hex;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads the program's XML digest file ("summary") back: one entry per whole digest of each
 * target, its partial digests (those with a <code>pos</code>) as parts of the entry before them,
 * and its PGP signatures as "PGPSIG" entries.
 */
public class XmlManifestParser {

    private Element summary;

    /**
     * Reads the document; input that is not XML leaves the parser without a summary.
     */
    public void parse( final InputStream in ) {
        // Any failure, I/O included, leaves summary null instead of propagating; isDigestXml then
        // returns false.
        try {
            final Document document = new SAXBuilder().build( in );
            summary = document.getRootElement();
        } catch( Exception e ) {
            summary = null;
        }
    }

    /** True if the document is a digest summary */
    public boolean isDigestXml() {
        return summary != null && "summary".equals( summary.getName() );
    }

    /**
     * Call only after parse has found a document; summary is not checked here or in the other
     * readers.
     */
    public String getVersion() {
        return summary.getAttributeValue( "version" );
    }

    /** The number of targets */
    public int getFileCount() {
        return targets().size();
    }

    /** The file of the first target, or null */
    public File getFirstFile( final File baseDir ) {
        return targets().isEmpty() ? null : fileOf( (Element) targets().get( 0 ), baseDir );
    }

    public FileObject getFirstFile( final FileObject baseDir ) throws FileSystemException {
        return targets().isEmpty() ? null : urlOf( (Element) targets().get( 0 ), baseDir );
    }

    /**
     * Adds the entries of every target, resolved against baseDir, to out. With failOnError a
     * bad digest value stops the reading; otherwise it is skipped. Signatures are read when
     * withSignatures is set; onlyExisting skips targets whose files do not exist.
     * @return null when read, else the error text
     */
    public String readEntries( final boolean failOnError, final File baseDir, final Vector out
            , final boolean withSignatures, final boolean onlyExisting ) {
        for( final Object target : targets() ) {
            final File file = fileOf( (Element) target, baseDir );
            // onlyExisting is tested before reading, so a missing file adds no entries and cannot
            // fail the read.
            if( onlyExisting && !file.exists() ) continue;
            final String error = readTarget( (Element) target, file, null, out, failOnError, withSignatures );
            // The first error ends the whole read; entries of earlier targets stay in out.
            if( error != null ) return error;
        }
        return null;
    }

    public String readEntries( final boolean failOnError, final FileObject baseDir, final Vector out
            , final boolean withSignatures, final boolean onlyExisting ) throws FileSystemException {
        for( final Object target : targets() ) {
            final FileObject url = urlOf( (Element) target, baseDir );
            if( onlyExisting && !url.exists() ) continue;
            final String error = readTarget( (Element) target, null, url, out, failOnError, withSignatures );
            if( error != null ) return error;
        }
        return null;
    }

    private List targets() {
        return summary.getChildren( "target" );
    }

    private static File fileOf( final Element target, final File baseDir ) {
        // relpath takes precedence; abspath is used only when relpath is absent or empty.
        final String relpath = target.getAttributeValue( "relpath", "" );
        return relpath.isEmpty() ? new File( target.getAttributeValue( "abspath", "" ) ) : new File( baseDir, relpath );
    }

    private static FileObject urlOf( final Element target, final FileObject baseDir ) throws FileSystemException {
        final String relpath = target.getAttributeValue( "relpath", "" );
        return baseDir.resolveFile( relpath.isEmpty() ? target.getAttributeValue( "abspath", "" ) : relpath );
    }

    private static String readTarget( final Element target, final File file, final FileObject url
            , final Vector out, final boolean failOnError, final boolean withSignatures ) {
        // A missing length becomes -1. A non-numeric one throws here, outside the per-child
        // handler, whatever failOnError says.
        final long size = Long.parseLong( target.getAttributeValue( "length", "-1" ) );
        final long timestamp = parseTime( target.getAttributeValue( "modified", "" ) );
        // whole holds the latest whole digest. Each partial digest attaches to the entry before
        // it; partials that come before any whole digest are dropped.
        DigestEntry whole = null;
        for( final Object child : target.getChildren() ) {
            final Element element = (Element) child;
            final String text = element.getTextTrim();
            try {
                if( element.getName().equals( "digest" ) && !text.isEmpty() ) {
                    // Only format="hex" is read as hex; anything else, or no format, is read as
                    // Base64. The hex text is re-encoded from the bytes, so it is lower case
                    // whatever the input.
                    final byte[] bytes = "hex".equals( element.getAttributeValue( "format" ) )
                            ? Hex.decode( text ) : Base64.getDecoder().decode( text );
                    final String hex = Hex.toHexString( bytes );
                    final String algorithm = element.getAttributeValue( "algorithm" );
                    final String pos = element.getAttributeValue( "pos" );
                    if( pos == null ) {
                        whole = new DigestEntry( file, url, algorithm, bytes, hex, 0L, 1, "", null, size, timestamp );
                        out.addElement( whole );
                    } else if( whole != null ) {
                        whole.addPart( new PartialDigest( algorithm, Long.parseLong( pos ), bytes, hex ) );
                    }
                } else if( element.getName().equals( "pgpsig" ) && withSignatures && !text.isEmpty() ) {
                    // getText keeps the inner line breaks of the armored block; only the ends are
                    // trimmed and one newline appended.
                    final String armored = element.getText().trim() + "\n";
                    out.addElement( new DigestEntry( file, url, "PGPSIG", ByteConverter.toBytes( armored ), armored, 0L, 1
                            , element.getAttributeValue( "keyid", "" ), element.getAttributeValue( "keyurl" ), size, timestamp ) );
                }
            } catch( RuntimeException e ) {
                // Without failOnError the bad child is skipped and reading goes on; it adds no
                // entry.
                if( failOnError ) return "Invalid digest (" + text + ")";
            }
        }
        return null;
    }

    /** The time of a "modified" attribute in milliseconds, or -1 */
    private static long parseTime( final String text ) {
        try {
            // The pattern is that of java.util.Date.toString. The English locale lets day and
            // month names parse under any default locale.
            return new SimpleDateFormat( "EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH ).parse( text ).getTime();
        } catch( Exception e ) {
            return -1L;
        }
    }
}
