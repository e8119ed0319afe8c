/*
 * Parses one candidate digest file into DigestEntry objects and appends them to the caller's entry
 * Vector, also mapping each entry to its source file in the caller's Hashtable. checkFile first
 * turns away non-digest, missing, unreadable or unaccepted files, then sends type 1 to the XML
 * parser, type 3 to the PGP signature parser and every other type to the GNU/BSD text parser. Each
 * parser gathers entries in a local Vector and publishes them only once the whole file has been
 * read without error, so a failed file adds nothing. Each returns a FileResult holding a layout
 * code, a status code (2 on any error), a short log text and an entry count. When asked, each also
 * appends {text, "out"|"err"} pairs to a message Vector, with texts looked up in MessageBundle by
 * key.
 */
package com.lf.digester.cache;

import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.crypto.digest.Algorithms;
import com.lf.commons.i18n.I18nMessage;
import com.lf.commons.i18n.I18nMessages;
import com.lf.commons.util.ByteConverter;
import com.lf.commons.text.TextUtils;
import com.lf.digester.cache.check.FileComments;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.FileResult;
import com.lf.digester.core.MessageBundle;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import org.bouncycastle.openpgp.PGPSignature;

/**
 * Used only through its static methods; the constructor refuses to build an instance outside
 * design time.
 */
public class DigestFileChecker {

    /**
     * Default texts for the keys this class passes to
     * MessageBundle.getMessage(DigestFileChecker.class, key); the %file%, %algo%, %version% and
     * %class% placeholders are filled in by the methods below.
     */
    @I18nMessages( messages = { @I18nMessage(key = "UNEXPECTED_ERROR_CLASS", text = "Unexpected error (%class%)")
            , @I18nMessage(key = "ERROR_MIXED_FORMATS", text = "Mixed GNU and BSD lines")
            , @I18nMessage(key = "ERROR_MIXED_FORMATS_MSG", text = "Error while reading file %file% (mixed GNU/BSD lines)")
            , @I18nMessage(key = "ERROR_INVALID_HEX", text = "Invalid hex digest found")
            , @I18nMessage(key = "ERROR_INVALID_HEX_MSG", text = "Error while reading file %file% (invalid hex)")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT", text = "Not a GNU/BSD file")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_MSG", text = "Error while reading file %file% (not a GNU/BSD file)")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_XML", text = "Not a Digester XML file")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_XML_MSG", text = "Error while reading file %file% (unknown format)")
            , @I18nMessage(key = "ERROR_UNSUPPORTED_ALGO", text = "Unsupported algorithm (%algo%)")
            , @I18nMessage(key = "ERROR_UNSUPPORTED_ALGO_MSG", text = "Error while reading file %file% (unsupported algorithm)")
            , @I18nMessage(key = "ERROR_UNSUPPORTED_VERSION", text = "Unsupported XML version (%version%)")
            , @I18nMessage(key = "ERROR_UNSUPPORTED_VERSION_MSG", text = "Error while reading file %file% (unsupported version)")
            , @I18nMessage(key = "CHECKED_FILE_MSG", text = "Analyzed digest file %file%")
            , @I18nMessage(key = "CHECKED_FILE_MSG_URL", text = "Analyzed digest URL %url%")
            , @I18nMessage(key = "ERROR_INVALID_XML_MSG", text = "Error while reading file %file% (invalid XML)")
            , @I18nMessage(key = "FILE_READ_ERROR_MSG", text = "Unexpected error while reading file %file%")
            , @I18nMessage(key = "CHECKED_URL_MSG", text = "Analyzed digest URL %url%")
            , @I18nMessage(key = "ERROR_INVALID_XML_MSG_URL", text = "Error while reading URL %url% (invalid XML)")
            , @I18nMessage(key = "ERROR_UNSUPPORTED_VERSION_MSG_URL", text = "Error while reading URL %url% (unsupported version)")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_XML_URL", text = "Not a Digester XML URL")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_XML_MSG_URL", text = "Error while reading URL %url% (unknown format)")
            , @I18nMessage(key = "URL_READ_ERROR_MSG", text = "Unexpected error while reading URL %url%")
            , @I18nMessage(key = "ERROR_MIXED_FORMATS_MSG_URL", text = "Error while reading URL %url% (mixed GNU/BSD lines)")
            , @I18nMessage(key = "ERROR_INVALID_HEX_MSG_URL", text = "Error while reading URL %url% (invalid hex)")
            , @I18nMessage(key = "ERROR_UNSUPPORTED_ALGO_MSG_URL", text = "Error while reading URL %url% (unsupported algorithm)")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_URL", text = "Not a GNU/BSD URL")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_MSG_URL", text = "Error while reading URL %url% (not a GNU/BSD URL)")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_PGP", text = "Not a PGP signature file")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_PGP_MSG", text = "Error while reading file %file% (not a PGP signature file)")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_PGP_URL", text = "Not a PGP signature URL")
            , @I18nMessage(key = "ERROR_UNKNOWN_FORMAT_PGP_MSG_URL", text = "Error while reading URL %url% (not a PGP signature URL)")
    } )
    public DigestFileChecker() throws InstantiationException {
        super();
        // Beans.isDesignTime() is false in a normal run, so creating an instance fails there, and
        // callers must use the static methods.
        if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * The checks run in a fixed order and the first match decides the result. Type 100 is tested
     * before any file-system check, so such a file gets status 3 without being touched on disk.
     * Skipped files (type 100 or a type not accepted) get status 3 with an "out" message. Missing
     * or unreadable files get status 2 with an "err" message. All of these skips return an entry
     * count of 0 and leave entries and the map unchanged.
     */
    public static FileResult checkFile( final File file, final Vector proposedEntries
            , final Hashtable filesForProposedEntries, final int fileType
            , final boolean saveMessages, final Vector messages, final String expectedAlgo
            , final boolean acceptGnuFormat, final boolean acceptBsdFormat, final boolean acceptedType
            , final String acceptedPgpSignatureSuffix, final boolean checkXmlFiles, final String log ) {
        FileResult result = null;
        if( fileType == 100 ) {
            final String comment = MessageBundle.getMessage( FileComments.class, "COMMENT_NO_DIGEST" );
            result = new FileResult( file, fileType, 3, comment, 0 );
            if( saveMessages ) {
                // Doubles every backslash in the path, so C:\data\x.md5 becomes C:\\data\\x.md5
                // before it is passed as the value for the "(%file%)" placeholder.
                final String fileName = file.getAbsolutePath().replaceAll( "([\\\\])", "\\\\\\\\" );
                final String message = MessageBundle.getMessage( FileComments.class, "COMMENT_NO_DIGEST_MSG"
                        , new String[] { "(%file%)" } , new String[] { fileName } );
                // Each message is a two-element array: the text and the stream it belongs to,
                // either "out" or "err".
                messages.addElement( new String[] { message, "out" } );
            }
        } else if( !file.isFile() ) {
            final String comment = MessageBundle.getMessage( FileComments.class, "COMMENT_NO_FILE" );
            result = new FileResult( file, fileType, 2, comment, 0 );
            if( saveMessages ) {
                final String fileName = file.getAbsolutePath().replaceAll( "([\\\\])", "\\\\\\\\" );
                final String message = MessageBundle.getMessage( FileComments.class, "COMMENT_NO_FILE_MSG"
                        , new String[] { "(%file%)" } , new String[] { fileName } );
                messages.addElement( new String[] { message, "err" } );
            }
        } else if( !file.exists() ) {
            final String comment = MessageBundle.getMessage( FileComments.class, "COMMENT_NOT_EXIST" );
            result = new FileResult( file, fileType, 2, comment, 0 );
            if( saveMessages ) {
                final String fileName = file.getAbsolutePath().replaceAll( "([\\\\])", "\\\\\\\\" );
                final String message = MessageBundle.getMessage( FileComments.class, "COMMENT_NOT_EXIST_MSG"
                        , new String[] { "(%file%)" } , new String[] { fileName } );
                messages.addElement( new String[] { message, "err" } );
            }
        } else if( !file.canRead() ) {
            final String comment = MessageBundle.getMessage( FileComments.class, "COMMENT_CANNOT_READ" );
            result = new FileResult( file, fileType, 2, comment, 0 );
            if( saveMessages ) {
                final String fileName = file.getAbsolutePath().replaceAll( "([\\\\])", "\\\\\\\\" );
                final String message = MessageBundle.getMessage( FileComments.class, "COMMENT_CANNOT_READ_MSG"
                        , new String[] { "(%file%)" } , new String[] { fileName } );
                messages.addElement( new String[] { message, "err" } );
            }
        } else if( !acceptedType ) {
            final String comment = MessageBundle.getMessage( FileComments.class, "COMMENT_IGNORED_TYPE" );
            result = new FileResult( file, fileType, 3, comment, 0 );
            if( saveMessages ) {
                final String fileName = file.getAbsolutePath().replaceAll( "([\\\\])", "\\\\\\\\" );
                final String message = MessageBundle.getMessage( FileComments.class, "COMMENT_IGNORED_TYPE_MSG"
                        , new String[] { "(%file%)" } , new String[] { fileName } );
                messages.addElement( new String[] { message, "out" } );
            }
        } else if( fileType == 1 ) {
            // A null message Vector is how the parsers learn that no messages are wanted; they
            // test for null before building any text.
            result = DigestFileChecker.parseXmlDigests( file, proposedEntries, filesForProposedEntries
                    , saveMessages ? messages : null, checkXmlFiles, log );
        } else if( fileType == 3 ) {
            result = DigestFileChecker.parsePgpSignatures( file, proposedEntries
                    , acceptedPgpSignatureSuffix, filesForProposedEntries
                    , saveMessages ? messages : null, log );
        } else {
            // Any type other than 1, 3 and 100 is read as a GNU/BSD text digest file, and the
            // three flags choose which line layouts are allowed.
            result = DigestFileChecker.parseTextDigests( file, proposedEntries, filesForProposedEntries
                , expectedAlgo, acceptGnuFormat, acceptBsdFormat
                , saveMessages ? messages : null, log );
        }
        return result;
    }

    /**
     * Reads the file line by line, and each line must fully match either the GNU or the BSD
     * layout. algFormat starts at 100 (no entry yet). Each accepted entry then sets it to 1 or 3
     * if it is the first entry and isDigestFileOf accepts it, or to 2 or 4 otherwise (GNU or BSD
     * respectively). Because every later line resets it, 1 or 3 survives only for a single-entry
     * file. The first error stops reading, sets the status to 2 and the count to 0.
     */
    public static FileResult parseTextDigests( final File file
            , final Vector entries, final Hashtable map, final String expectedAlgo
            , final boolean acceptGnuFormat, final boolean acceptBsdFormat
            , final Vector optionalMessages, final String log ) {
        // format: 1 = parsed, 2 = error
        int format = 1
          , algFormat = 100
          , entryCnt = 0;
        // GNU example: "0a1b2c3d *app.bin" gives hex 0a1b2c3d in group 1, " *" in group 2 and name
        // app.bin in group 3. BSD example: "SHA-256 (app.bin) = 0a1b2c3d" gives algorithm SHA-256
        // in group 1, name app.bin in group 2 and hex in group 3. Both patterns are anchored, so
        // they must match the whole line.
        final String gnuexpr = "^([A-Fa-f0-9]+)([ ]+[\\* ]?)(.+)$"
                , bsdexpr = "^([A-Za-z0-9\\-]+)[ ]+[\\(](.+)[\\)][ ]+[\\=][ ]+([A-Fa-f0-9]+)$";
        // GNU lines carry no algorithm name, so they use the caller's expectedAlgo; each BSD line
        // replaces it with the name it declares.
        String expectedAlg = expectedAlgo
          , briefLog = log;
        // Holds the parsed entries until the whole file has been read; the caller's Vector and map
        // receive them only if the status is still 1 at the end.
        final Vector localEntries = new Vector( 0 );
        try( final LineNumberReader reader = new LineNumberReader( new FileReader( file ) ) ) {
            String line = null;
            while( ( line = reader.readLine() ) != null ) {
                // Blank lines are skipped. An empty or all-blank file therefore ends with status
                // 1, algFormat 100 and 0 entries, and is reported as parsed.
                if( line.trim().isEmpty() ) continue;
                // replaceFirst with an anchored pattern returns "" only when the entire line
                // matches, which makes it a whole-line match test. GNU is tried before BSD, and a
                // layout whose flag is off is never tried.
                if( acceptGnuFormat && line.replaceFirst( gnuexpr, "" ).isEmpty() ) {
                    final String digest = line.replaceFirst( gnuexpr, "$1" );
                    final String entryName = line.replaceFirst( gnuexpr, "$3" );
                    final File realFile = new File( file.getParent() + File.separator + entryName );
                    // The regex already limits the digest to hex characters, so only its length is
                    // left to check: an odd length such as "abc" (3) cannot be split into whole
                    // bytes and is rejected.
                    if( digest.length() % 2 == 0 ) {
                        // The count is raised before the checks below, so entryCnt == 1 identifies
                        // the first entry in the file.
                        entryCnt++;
                        // BSD lines were already read
                        if( algFormat == 3 || algFormat == 4 ) {
                            format = 2;
                            briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_MIXED_FORMATS" );
                            // Setting the count back to 0 makes a failed file report no entries,
                            // even if some lines parsed before the error.
                            entryCnt = 0;
                            if( optionalMessages != null ) {
                                String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_MIXED_FORMATS_MSG" );
                                final StringBuffer logBuf = new StringBuffer( msg );
                                TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                                msg = logBuf.toString();
                                optionalMessages.addElement( new String[] { msg, "err" } );
                            }
                            break;
                        } else if( entryCnt == 1 && DigestCollector.isDigestFileOf( file, realFile ) ) {
                            algFormat = 1;
                        } else algFormat = 2;
                        // The entry keeps the digest both as bytes from ByteConverter.toBytes and
                        // as the original hex text; the other constructor arguments are the same
                        // fixed values used in every parser of this class.
                        localEntries.addElement( new DigestEntry( realFile, null, expectedAlg
                                , ByteConverter.toBytes( digest ), digest
                                , 0L, 1, "", null, -1L, -1L ) );
                    } else {
                        format = 2;
                        briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_INVALID_HEX" );
                        entryCnt = 0;
                        if( optionalMessages != null ) {
                            String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_INVALID_HEX_MSG" );
                            final StringBuffer logBuf = new StringBuffer( msg );
                            TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                            msg = logBuf.toString();
                            optionalMessages.addElement( new String[] { msg, "err" } );
                        }
                        break;
                    }
                } else if( acceptBsdFormat && line.replaceFirst( bsdexpr, "" ).isEmpty() ) {
                    // For BSD lines the algorithm comes from the line itself, so the caller's
                    // expectedAlgo plays no part here.
                    expectedAlg = line.replaceFirst( bsdexpr, "$1" );
                    final String digest = line.replaceFirst( bsdexpr, "$3" );
                    final String entryName = line.replaceFirst( bsdexpr, "$2" );
                    final File realFile = new File( file.getParent() + File.separator + entryName );
                    if( !Algorithms.isSupported( expectedAlg ) ) {
                        format = 2;
                        briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNSUPPORTED_ALGO" )
                                .replaceAll( "(%algo%)", expectedAlg );
                        entryCnt = 0;
                        if( optionalMessages != null ) {
                            String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNSUPPORTED_ALGO_MSG" );
                            final StringBuffer logBuf = new StringBuffer( msg );
                            TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                            msg = logBuf.toString();
                            optionalMessages.addElement( new String[] { msg, "err" } );
                        }
                        break;
                    } else if( digest.length() % 2 == 0 ) {
                        entryCnt++;
                        // GNU lines were already read
                        if( algFormat == 1 || algFormat == 2 ) {
                            format = 2;
                            briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_MIXED_FORMATS" );
                            entryCnt = 0;
                            if( optionalMessages != null ) {
                                String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_MIXED_FORMATS_MSG" );
                                final StringBuffer logBuf = new StringBuffer( msg );
                                TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                                msg = logBuf.toString();
                                optionalMessages.addElement( new String[] { msg, "err" } );
                            }
                            break;
                        } else if( entryCnt == 1 && DigestCollector.isDigestFileOf( file, realFile ) ) {
                            algFormat = 3;
                        } else algFormat = 4;
                        localEntries.addElement( new DigestEntry( realFile, null, expectedAlg
                                , ByteConverter.toBytes( digest ), digest
                                , 0L, 1, "", null, -1L, -1L ) );
                    } else {
                        format = 2;
                        briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_INVALID_HEX" );
                        entryCnt = 0;
                        if( optionalMessages != null ) {
                            String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_INVALID_HEX_MSG" );
                            final StringBuffer logBuf = new StringBuffer( msg );
                            TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                            msg = logBuf.toString();
                            optionalMessages.addElement( new String[] { msg, "err" } );
                        }
                        break;
                    }
                } else {
                    // This branch is reached when a non-blank line matches no enabled layout. With
                    // both accept flags false, the first non-blank line always ends up here.
                    format = 2;
                    briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNKNOWN_FORMAT" );
                    entryCnt = 0;
                    if( optionalMessages != null ) {
                        String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNKNOWN_FORMAT_MSG" );
                        final StringBuffer logBuf = new StringBuffer( msg );
                        TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                        msg = logBuf.toString();
                        optionalMessages.addElement( new String[] { msg, "err" } );
                    }
                    break;
                }
            }
            // Entries are published only on success, and each one is mapped to the digest file it
            // came from.
            if( format == 1 ) {
                for( Object element : localEntries ) {
                    final DigestEntry entry = (DigestEntry) element;
                    entries.addElement( entry );
                    map.put( entry, file );
                }
                if( optionalMessages != null ) {
                    String msg = MessageBundle.getMessage( DigestFileChecker.class, "CHECKED_FILE_MSG" );
                    final StringBuffer logBuf = new StringBuffer( msg );
                    TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                    msg = logBuf.toString();
                    optionalMessages.addElement( new String[] { msg, "out" } );
                }
            }
        } catch( final Exception e ) {
            format = 2;
            briefLog = MessageBundle.getMessage( DigestFileChecker.class, "UNEXPECTED_ERROR_CLASS" )
                    .replaceAll( "(%class%)", e.getClass().getSimpleName() );
            if( optionalMessages != null ) {
                String msg = MessageBundle.getMessage( DigestFileChecker.class, "FILE_READ_ERROR_MSG" );
                final StringBuffer logBuf = new StringBuffer( msg );
                TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                msg = logBuf.toString();
                optionalMessages.addElement( new String[] { msg, "err" } );
            }
        } finally {
            // Clearing the local Vector empties only that buffer; entries already published stay
            // in the caller's Vector and map.
            localEntries.removeAllElements();
        }
        // The count here is what was set on the last path taken, and the error paths inside the
        // loop leave it at 0.
        return new FileResult( file, algFormat, format, briefLog, entryCnt );
    }

    /**
     * Reads PGP signatures for one target file. algFormat is always 5, and entryCnt counts the
     * signatures read.
     */
    public static FileResult parsePgpSignatures( final File file
            , final Vector entries, final String acceptedPgpSignatureSuffix, final Hashtable map
            , final Vector optionalMessages, final String log ) {
        // Code 5 marks a PGP signature result whatever the outcome, unlike the other parsers,
        // which keep 100 on failure.
        final int algFormat = 5;
        int format = 1;
        final String charset = "UTF-8";
        String briefLog = log;
        final Vector localEntries = new Vector( 0 );
        int entryCnt = 0;
        Vector sigs = null;
        FileInputStream in = null;
        PGPSignature[] binarySigs = null;
        try {
            in = new FileInputStream( file );
            // Armored signature blocks are tried first and come back as Strings. Only when none
            // are found is the file read a second time as binary signatures.
            sigs = PgpUtils.readSignatureBlocks( in );
            if( sigs.isEmpty() ) {
                // The first read has used up the stream, so it is closed and the file is opened
                // again from the start for the binary read.
                in.close();
                in = new FileInputStream( file );
                binarySigs = PgpUtils.readSignatures( in );
            }
            // The signed file is taken to be the signature file's name with the accepted suffix
            // removed, e.g. "app.jar.sig" with suffix ".sig" gives "app.jar" in the same
            // directory.
            final String entryName = DigestFileChecker.baseNameWithoutSuffix( file, acceptedPgpSignatureSuffix );
            File realFile = null;
            if( entryName != null ) {
                realFile = new File( file.getParent() + File.separator + entryName );
            }
            // With no suffix configured or none matching, the entries point at the signature file
            // itself.
            if( realFile == null ) realFile = file;
            if( !sigs.isEmpty() ) {
                for( Object element : sigs ) {
                    final String sigBlock = (String) element;
                    // Every entry is tagged with the algorithm name "PGPSIG" and stores the
                    // signature block text; each signature in the file gives its own entry for the
                    // same target file.
                    final DigestEntry entry = new DigestEntry( realFile, null, "PGPSIG"
                            , ByteConverter.toBytes( sigBlock ), sigBlock
                            , 0L, 1, "", null, -1L, -1L );
                    localEntries.addElement( entry );
                    entryCnt++;
                }
            } else if( binarySigs != null && binarySigs.length >= 1 ) {
                for( PGPSignature sig : binarySigs ) {
                    // Binary signatures are turned into text through PgpUtils.encode and decoded
                    // as UTF-8, so both branches store a String block in the same kind of entry.
                    String sigBlock = new String( PgpUtils.encode( sig, true, null ), charset );
                    final DigestEntry entry = new DigestEntry( realFile, null, "PGPSIG"
                            , ByteConverter.toBytes( sigBlock ), sigBlock
                            , 0L, 1, "", null, -1L, -1L );
                    localEntries.addElement( entry );
                    entryCnt++;
                }
            } else {
                // Neither armored nor binary signatures were found, so the file is rejected with
                // the PGP-specific message and a count of 0.
                format = 2;
                briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNKNOWN_FORMAT_PGP" );
                if( optionalMessages != null ) {
                    String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNKNOWN_FORMAT_PGP_MSG" );
                    final StringBuffer logBuf = new StringBuffer( msg );
                    TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                    msg = logBuf.toString();
                    optionalMessages.addElement( new String[] { msg, "err" } );
                }
            }
            // Published only on success, the same way the text parser publishes.
            if( format == 1 ) {
                for( Object element : localEntries ) {
                    final DigestEntry entry = (DigestEntry) element;
                    entries.addElement( entry );
                    map.put( entry, file );
                }
                if( optionalMessages != null ) {
                    String msg = MessageBundle.getMessage( DigestFileChecker.class, "CHECKED_FILE_MSG" );
                    final StringBuffer logBuf = new StringBuffer( msg );
                    TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                    msg = logBuf.toString();
                    optionalMessages.addElement( new String[] { msg, "out" } );
                }
            }
        } catch( final Exception e ) {
            format = 2;
            briefLog = MessageBundle.getMessage( DigestFileChecker.class, "UNEXPECTED_ERROR_CLASS" )
                    .replaceAll( "(%class%)", e.getClass().getSimpleName() );
            if( optionalMessages != null ) {
                String msg = MessageBundle.getMessage( DigestFileChecker.class, "FILE_READ_ERROR_MSG" );
                final StringBuffer logBuf = new StringBuffer( msg );
                TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                msg = logBuf.toString();
                optionalMessages.addElement( new String[] { msg, "err" } );
            }
        } finally {
            // The finally block clears both buffers and closes whichever stream is still open.
            localEntries.removeAllElements();
            if( sigs != null ) sigs.removeAllElements();
            if( in != null ) {
                try {
                    // A failure while closing is ignored, so it cannot change a result that has
                    // already been decided.
                    in.close();
                } catch( final Exception e ) {}
            }
        }
        return new FileResult( file, algFormat, format, briefLog, entryCnt );
    }

    /**
     * XmlManifestParser must first parse the stream; only after that are isDigestXml, getVersion,
     * readEntries, getFileCount and getFirstFile called on it. Files that are not Digester XML, or
     * whose version is not "1.0" or "1.1", give status 2 with algFormat 100. On success algFormat
     * is 7 when the manifest lists a single file and isDigestFileOf accepts it, otherwise 8. The
     * count includes each entry's parts.
     */
    public static FileResult parseXmlDigests( final File file
            , final Vector entries, final Hashtable map
            , final Vector optionalMessages, final boolean checkXmlFiles, final String log ) {
        int format = 1
          , algFormat = 100
          , entryCnt = 0;
        String briefLog = log;
        Vector localEntries = null;
        try {
            final XmlManifestParser parser = new XmlManifestParser();
            // The stream is closed as soon as parsing ends; later calls work only on the parser's
            // parsed state.
            try( final InputStream in = java.nio.file.Files.newInputStream( file.toPath() ) ) {
                parser.parse( in );
            }
            if( parser.isDigestXml() ) {
                final String version = parser.getVersion();
                // A missing version (null) is handled as unsupported, the same as any string other
                // than the two accepted ones.
                if( version != null && ( version.equals( "1.0" ) || version.equals( "1.1" ) ) ) {
                    final File baseDir = file.getParentFile();
                    localEntries = new Vector( 0 );
                    // readEntries fills localEntries and returns an error text, or null on
                    // success; checkXmlFiles is handed through unchanged from checkFile.
                    final String parserError = parser.readEntries( true, baseDir, localEntries, checkXmlFiles, false );
                    if( parserError == null ) {
                        // Here entries are published while they are counted, which is safe because
                        // readEntries has already reported success.
                        for( Object element : localEntries ) {
                            final DigestEntry entry = (DigestEntry) element;
                            entries.addElement( entry );
                            map.put( entry, file );
                            entryCnt++;
                            // Each part adds to the count, so an entry with 3 parts counts as 4.
                            final Vector parts = entry.getParts();
                            if( parts != null ) {
                                entryCnt += parts.size();
                            }
                        }
                        final int fileCount = parser.getFileCount();
                        final File firstFile = parser.getFirstFile( baseDir );
                        // If the manifest lists several files, isDigestFileOf is still called on
                        // the first file, but the result is 8 either way.
                        if( fileCount == 1 && DigestCollector.isDigestFileOf( file, firstFile ) ) {
                            algFormat = 7;
                        } else {
                            algFormat = 8;
                        }
                        if( optionalMessages != null ) {
                            String msg = MessageBundle.getMessage( DigestFileChecker.class, "CHECKED_FILE_MSG" );
                            final StringBuffer logBuf = new StringBuffer( msg );
                            TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                            msg = logBuf.toString();
                            optionalMessages.addElement( new String[] { msg, "out" } );
                        }
                    } else {
                        format = 2;
                        // The parser's own error text becomes the short log as it is.
                        briefLog = parserError;
                        if( optionalMessages != null ) {
                            String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_INVALID_XML_MSG" );
                            final StringBuffer logBuf = new StringBuffer( msg );
                            TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                            msg = logBuf.toString();
                            optionalMessages.addElement( new String[] { msg, "err" } );
                        }
                    }
                } else {
                    format = 2;
                    briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNSUPPORTED_VERSION" )
                            .replaceAll( "(%version%)", Matcher.quoteReplacement( String.valueOf( version ) ) );
                    if( optionalMessages != null ) {
                        String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNSUPPORTED_VERSION_MSG" );
                        final StringBuffer logBuf = new StringBuffer( msg );
                        TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                        msg = logBuf.toString();
                        optionalMessages.addElement( new String[] { msg, "err" } );
                    }
                }
            } else {
                // The XML parsed, but isDigestXml did not recognise it as a Digester manifest.
                format = 2;
                briefLog = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNKNOWN_FORMAT_XML" );
                if( optionalMessages != null ) {
                    String msg = MessageBundle.getMessage( DigestFileChecker.class, "ERROR_UNKNOWN_FORMAT_XML_MSG" );
                    final StringBuffer logBuf = new StringBuffer( msg );
                    TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                    msg = logBuf.toString();
                    optionalMessages.addElement( new String[] { msg, "err" } );
                }
            }
        } catch( final Exception e ) {
            // Any exception, including one thrown by the XML parse, becomes status 2 with the
            // exception class name in the short log.
            format = 2;
            briefLog = MessageBundle.getMessage( DigestFileChecker.class, "UNEXPECTED_ERROR_CLASS" )
                    .replaceAll( "(%class%)", e.getClass().getSimpleName() );
            if( optionalMessages != null ) {
                String msg = MessageBundle.getMessage( DigestFileChecker.class, "FILE_READ_ERROR_MSG" );
                final StringBuffer logBuf = new StringBuffer( msg );
                TextUtils.replace( logBuf, "%file%", file.getAbsolutePath() );
                msg = logBuf.toString();
                optionalMessages.addElement( new String[] { msg, "err" } );
            }
        } finally {
            // localEntries is still null if the method failed before the version check passed.
            if( localEntries != null ) localEntries.removeAllElements();
        }
        return new FileResult( file, algFormat, format, briefLog, entryCnt );
    }

    /**
     * The suffix is split on single spaces into candidate suffixes, and the first one that ends
     * the file name wins, so order matters. With ".sig .asc", "a.tar.asc" gives "a.tar". Returns
     * null when the suffix is null or blank, or when no candidate matches.
     */
    private static String baseNameWithoutSuffix( final File file ,final String suffix ) {
        String retVal = null;
        // A null return makes parsePgpSignatures fall back to the signature file itself as the
        // target.
        if( suffix == null || suffix.trim().isEmpty() ) return retVal;
        try {
            final String[] candidates = suffix.split( "[ ]" );
            final String fileName = file.getName();
            for( String candidate : candidates ) {
                if( fileName.endsWith( candidate ) ) {
                    retVal = fileName.substring( 0, fileName.length() - candidate.length() );
                    break;
                }
            }
        } catch( final Exception e ) {}
        return retVal;
    }

}
