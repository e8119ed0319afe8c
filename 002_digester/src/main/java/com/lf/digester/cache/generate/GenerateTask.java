/*
 * Computes digests, and optionally PGP signatures, for local files and VFS URLs, then writes the
 * digest files the settings select or only logs the values. create builds the task and its
 * TaskRunner, and run drives the whole job. run first collects targets, optionally reuses stored
 * digests through DigestCache or DigestCollection, and computes the rest with digest and
 * computeDigests. Every computed or reused DigestEntry goes into one shared entries vector, and
 * each writer adds FileResult or DigestResult objects to one results vector. run counts those
 * results for the final summary, and failOnError checks them to stop early.
 */
package com.lf.digester.cache.generate;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.core.Core;
import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.crypto.digest.Algorithms;
import com.lf.commons.i18n.I18nMessage;
import com.lf.commons.i18n.I18nMessages;
import com.lf.commons.pgp.KeyRing;
import com.lf.commons.pgp.PgpKeyRing;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.task.TaskRunner;
import com.lf.commons.ui.dialogs.ProgressSink;
import com.lf.commons.ui.progress.SecondaryProgressSink;
import com.lf.commons.ui.tools.ToolHost;
import com.lf.commons.util.CommonUtils;
import com.lf.digester.cache.DigestCache;
import com.lf.digester.cache.DigestCollection;
import com.lf.digester.cache.DigestFileWriter;
import com.lf.digester.cache.DigestWriter;
import com.lf.digester.cache.PartialDigest;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.DigestResult;
import com.lf.digester.cache.model.FileResult;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.core.MessageBundle;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.util.encoders.Hex;

/**
 * The generate engine: computes the selected digests of files and URLs and writes the digest files
 * that the settings ask for (GNU and BSD per target and per directory, XML per target and per
 * directory), or only reports the digests. In refresh mode the digests already stored in trusted
 * digest files are used again, and digest files of other formats and of vanished targets can be
 * removed.
 */
public class GenerateTask implements Runnable {

    /** All format codes: GNU, BSD per target and directory, PGP, XML per target and directory */
    private static final int[] ALL_FORMATS = { 1, 2, 3, 4, 5, 7, 8 };

    /**
     * Used for logging, progress, the cancel check and the message list passed to writers; create
     * sets it before run can be called.
     */
    TaskRunner taskRunner;
    /**
     * Never null after create, since a null argument is replaced by an empty array; the same holds
     * for urls.
     */
    File[] files;
    FileObject[] urls;
    /**
     * Source of every option, read through flag and getValue with defaults, so a missing key falls
     * back instead of failing.
     */
    Settings settings;
    boolean failOnError;
    boolean refresh;
    /**
     * Passed to DigestCollection together with cacheMaxAge on refresh; may be null.
     */
    TreeMap urlCache;
    long cacheMaxAge;
    /**
     * run may set this to null when signing cannot be used, after which sign adds no signatures.
     */
    KeyPairInformation[] signingKeys;
    /**
     * Looked up by formatted key id in sign; a missing map or id stores a null key URL.
     */
    Hashtable keyUrls;
    /**
     * Gives passphrases only when it is a KeyRing; it is also handed to the XML writers.
     */
    PgpKeyRing keyStore;
    VFSConnection connection;

    /**
     * Looked up through MessageBundle.getMessage with this class as the key owner; report fills
     * %file% and %error%, and run fills the SUMMARY counts.
     */
    @I18nMessages( messages = { @I18nMessage(key = "DIALOG_TITLE", text = "Generate digests")
            , @I18nMessage(key = "NO_ALGORITHM", text = "No algorithm selected")
            , @I18nMessage(key = "CALCULATED", text = "%algo% (%file%) = %digest%")
            , @I18nMessage(key = "SIGNED", text = "PGP signature of %file% by key %keyid%:")
            , @I18nMessage(key = "WRITTEN", text = "Written")
            , @I18nMessage(key = "READ", text = "Read")
            , @I18nMessage(key = "REUSED", text = "Reusing the stored digests of %file%")
            , @I18nMessage(key = "READ_ERROR", text = "Error while reading %file% (%error%)")
            , @I18nMessage(key = "SUMMARY", text = "%targets% target(s), %written% file(s) written, %skipped% skipped, %errors% error(s)")
    } )
    public GenerateTask() {
    }

    /**
     * Factory method.
     *
     * @param icon icon of the progress window
     * @param files files and directories to digest
     * @param templateName name of the template the settings come from (null if none)
     * @param settings generate settings
     * @param host window host
     * @param progressSink progress sink
     * @param showProgress show a progress window
     * @param failOnError stop at the first error
     * @param refresh reuse stored digests and rewrite the digest files
     * @param generalOptions general options
     * @param urls URLs and URL directories to digest
     * @param urlCache cache of URL contents (may be null)
     * @param cacheMaxAge age limit of the cached URL contents
     * @param progressSinkAlt secondary progress sink
     * @param signingKeys keys to sign with
     * @param keyUrls key id -> URL of the key
     * @param keyStore key store
     * @param connection connection of the URLs (may be null)
     * @return the task
     */
    public static TaskRunner create( final Icon icon, final File[] files, final String templateName
            , final Settings settings, final ToolHost host, final ProgressSink progressSink
            , final boolean showProgress, final boolean failOnError, final boolean refresh
            , final Settings generalOptions, final FileObject[] urls, final TreeMap urlCache
            , final long cacheMaxAge, final SecondaryProgressSink progressSinkAlt
            , final KeyPairInformation[] signingKeys, final Hashtable keyUrls, final PgpKeyRing keyStore
            , final VFSConnection connection ) {
        // The title gets the template name in parentheses when one is given, for example "Generate
        // digests (nightly)".
        final GenerateTask runnable = new GenerateTask();
        final String title = MessageBundle.getMessage( GenerateTask.class, "DIALOG_TITLE" )
                + ( ( templateName != null ) ? " (" + templateName + ")" : "" );
        runnable.taskRunner = new TaskRunner( runnable, title, title, "[commons] Digest Generator", 0, true
                , false, 0, false, icon, false, true, true, false, null, showProgress );
        // Replacing null arrays with empty ones lets run loop over files and urls without null
        // checks.
        runnable.files = ( files != null ) ? files : new File[0];
        runnable.urls = ( urls != null ) ? urls : new FileObject[0];
        runnable.settings = settings;
        runnable.failOnError = failOnError;
        runnable.refresh = refresh;
        runnable.urlCache = urlCache;
        runnable.cacheMaxAge = cacheMaxAge;
        runnable.signingKeys = signingKeys;
        runnable.keyUrls = keyUrls;
        runnable.keyStore = keyStore;
        runnable.connection = connection;
        return runnable.taskRunner;
    }

    /**
     * Runs the job in this order: pick algorithms, collect targets, reuse stored digests on
     * refresh, compute the rest, write digest files, optionally clean up old files, then log the
     * summary. Writing needs every entry first, because the per-directory files cover all targets
     * of a directory.
     */
    public void run() {
        final Vector algorithms = UrlTypeDetector.getSelectedAlgorithms( settings );
        // signing requires a license key: without one no key signs, the digests are still written
        if( signingKeys != null && signingKeys.length > 0 && !KeyRing.isAvailable() ) {
            taskRunner.logWithLevel( Core.getInstance().getLicenseManager().getMessage( "COMMONS-0025"
                    , MessageBundle.getInstance().getProductName(), true ), "err" );
            // Dropping the keys here also means the next check treats the job as having nothing to
            // do when no algorithm is selected.
            signingKeys = null;
        }
        // Stops before any reading when the job would produce neither a digest nor a signature.
        if( algorithms.isEmpty() && ( signingKeys == null || signingKeys.length == 0 ) ) {
            taskRunner.logWithLevel( MessageBundle.getMessage( GenerateTask.class, "NO_ALGORITHM" ), "err" );
            return;
        }
        final Vector targets = new Vector( 0 );
        // Absolute paths let parents and byParent find a parent directory even for relative
        // arguments.
        for( final File file : files ) collect( file.getAbsoluteFile(), targets, true );
        final Vector urlTargets = new Vector( 0 );
        for( final FileObject url : urls ) collect( url, urlTargets, true );

        final Vector entries = new Vector( 0 );
        final Vector results = new Vector( 0 );
        // Copies, so that reused targets can be removed while targets still lists everything to
        // write.
        final Vector pendingFiles = new Vector( targets );
        final Vector pendingUrls = new Vector( urlTargets );
        DigestCache cache = null;
        DigestCollection collection = null;
        if( refresh ) {
            // The cache reads the digest files stored beside the targets, in the formats from
            // refreshFormats, so that matching stored digests can be reused.
            cache = new DigestCache( parents( targets ), false, refreshFormats(), flag( "checkBoxVerbose" ), settings
                    , null, taskRunner, text( "READ" ) );
            final Vector reused = cache.selectMatching( targets, algorithms, flag( "checkBoxSkipTimestampGNUBSD" )
                    , flag( "checkBoxSkipTimestampPGP" ), flag( "checkBoxSkipTimestampXML" ), flag( "checkBoxSkipEntrySizeXML" )
                    , flag( "checkBoxSkipEntryTimestampXML" ), intermediatesWanted(), flag( "checkBoxRefreshIgnoreMissing" ), false );
            for( final Object file : reused ) {
                // A reused file contributes its stored entries instead of being read again, and
                // later writes treat them like computed ones.
                entries.addAll( cache.getDigestsFor( (File) file ) );
                report( "REUSED", ( (File) file ).getPath() );
            }
            pendingFiles.removeAll( reused );
            collection = new DigestCollection( parents( urlTargets ), false, refreshFormats(), flag( "checkBoxVerbose" )
                    , settings, null, taskRunner, urlCache, cacheMaxAge, text( "READ" ) );
            final Vector reusedUrls = collection.collectMatching( urlTargets, algorithms, flag( "checkBoxSkipTimestampGNUBSD" )
                    , flag( "checkBoxSkipTimestampPGP" ), flag( "checkBoxSkipTimestampXML" ), flag( "checkBoxSkipEntrySizeXML" )
                    , flag( "checkBoxSkipEntryTimestampXML" ), intermediatesWanted(), flag( "checkBoxRefreshIgnoreMissing" ), false );
            for( final Object url : reusedUrls ) {
                entries.addAll( collection.getDigestsFor( (FileObject) url ) );
                report( "REUSED", VFSUtils.getDisplayURIUsernameOnly( (FileObject) url, null ) );
            }
            // URLs are matched through VFSUtils.contains, the same test parents uses for
            // FileObject.
            pendingUrls.removeIf( url -> VFSUtils.contains( reusedUrls, (FileObject) url ) );
        }
        // compute what was not reused
        final int count = targets.size() + urlTargets.size();
        // Reused targets count as already done. For example, with 10 targets and 4 reused, done
        // starts at 4 and the first computed target moves progress to 50%. When there are no
        // targets, neither loop runs, so count is never used as a divisor.
        int done = count - pendingFiles.size() - pendingUrls.size();
        for( final Object target : pendingFiles ) {
            // digest returns false only after a failure with failOnError set, so a failure
            // otherwise just leaves that target without entries.
            if( taskRunner.isCancelled() || !digest( target, ( (File) target ).getPath(), algorithms, entries ) ) break;
            taskRunner.setProgress( 100.0F * ++done / count );
        }
        for( final Object target : pendingUrls ) {
            if( taskRunner.isCancelled() ) break;
            if( !digest( target, VFSUtils.getDisplayURIUsernameOnly( (FileObject) target, null ), algorithms, entries ) ) break;
            taskRunner.setProgress( 100.0F * ++done / count );
        }
        // With radioButtonNoFiles the digests have already been logged by digest and sign, so
        // nothing is written.
        if( !flag( "radioButtonNoFiles" ) && !( failOnError && hasError( results ) ) ) {
            writeFiles( targets, algorithms, entries, results );
            writeUrls( urlTargets, algorithms, entries, results );
            // Refresh is required here because cache and collection are created only in refresh
            // mode.
            if( refresh && flag( "checkBoxRefreshRemoveOther" ) ) {
                // Gets the formats being written, so stored files of any other format can be
                // removed; refreshFormats read all formats for this case.
                cache.removeOtherFormats( writeFormats() );
                collection.removeOtherFormats( writeFormats() );
            }
            if( refresh && flag( "checkBoxRefreshRemoveArtifacts" ) ) {
                cache.removeArtifacts();
                collection.removeArtifacts();
            }
        }
        // Status 1 counts as written, 2 as an error, and any other value as skipped.
        int written = 0, skipped = 0, errors = 0;
        for( final Object result : results ) {
            final int status = ( result instanceof FileResult ) ? ( (FileResult) result ).getStatus()
                    : ( (DigestResult) result ).getStatus();
            if( status == 1 ) written++;
            else if( status == 2 ) errors++;
            else skipped++;
        }
        taskRunner.setProgress( 100.0F );
        // The summary is logged at "err" level when at least one write failed.
        taskRunner.logWithLevel( MessageBundle.getMessage( GenerateTask.class, "SUMMARY"
                , new String[] { "(%targets%)", "(%written%)", "(%skipped%)", "(%errors%)" }
                , new String[] { String.valueOf( count ), String.valueOf( written ), String.valueOf( skipped )
                        , String.valueOf( errors ) } ), ( errors > 0 ) ? "err" : "out" );
    }

    // ****************************************************************************************
    // Targets
    // ****************************************************************************************

    /**
     * Adds the file to targets, or the files of a directory given by the user (those of its
     * subdirectories too with checkBoxSubdirs).
     */
    private void collect( final File file, final Vector targets, final boolean given ) {
        // Directories named by the caller are always expanded, while nested ones are expanded only
        // with checkBoxSubdirs. For example, given A containing file f and folder B, f is
        // collected and B's contents only when the box is set.
        if( file.isDirectory() ) {
            if( !given && !flag( "checkBoxSubdirs" ) ) return;
            final File[] children = file.listFiles();
            // listFiles returns null on an I/O error, in which case the directory contributes
            // nothing.
            if( children == null ) return;
            // Sorting by pathname keeps the target order, and with it the order of lines in
            // per-directory files, stable between runs.
            Arrays.sort( children );
            for( final File child : children ) collect( child, targets, false );
        } else if( accepts( file.getName(), file.getPath() ) ) {
            targets.addElement( file );
        }
    }

    /**
     * URL version of the same walk, with children sorted by VFSUtils' comparator. Any VFS error is
     * logged for that URL and drops only the part below it.
     */
    private void collect( final FileObject url, final Vector targets, final boolean given ) {
        try {
            if( url.isFolder() ) {
                if( !given && !flag( "checkBoxSubdirs" ) ) return;
                final FileObject[] children = url.getChildren();
                Arrays.sort( children, VFSUtils.getFileObjectComparator() );
                for( final FileObject child : children ) collect( child, targets, false );
            } else if( accepts( url.getName().getBaseName(), url.getName().getURI() ) ) {
                targets.addElement( url );
            }
        } catch( Exception e ) {
            report( "READ_ERROR", url.getName().getURI(), e );
        }
    }

    /**
     * True if the name matches textFieldInclude (when given) and not textFieldIgnore (when given),
     * and, with checkBoxIgnoreDigests, the path is not a digest file.
     */
    private boolean accepts( final String name, final String path ) {
        // matches requires the whole name to fit the regex. For example, ".*\.iso" accepts
        // "disk.iso" but not "disk.iso.md5".
        final String include = (String) settings.getValue( "textFieldInclude", String.class, "" );
        final String ignore = (String) settings.getValue( "textFieldIgnore", String.class, "" );
        if( !include.isEmpty() && !name.matches( include ) ) return false;
        if( !ignore.isEmpty() && name.matches( ignore ) ) return false;
        // With checkBoxIgnoreDigests a file is kept only when UrlTypeDetector.detectFileType
        // returns 100 for its path.
        return !flag( "checkBoxIgnoreDigests" ) || UrlTypeDetector.detectFileType( path, settings ) == 100;
    }

    /**
     * Returns each distinct parent directory once; these are the directories whose stored digest
     * files refresh reads. File parents are compared with equals and FileObject parents with
     * VFSUtils.contains.
     */
    private static Vector parents( final Vector targets ) {
        final Vector parents = new Vector( 0 );
        for( final Object target : targets ) {
            try {
                final Object parent = ( target instanceof File ) ? ( (File) target ).getParentFile()
                        : ( (FileObject) target ).getParent();
                if( target instanceof File ? !parents.contains( parent ) : !VFSUtils.contains( parents, (FileObject) parent ) ) {
                    parents.addElement( parent );
                }
            } catch( Exception e ) {
                // no parent: nothing stored beside it
            }
        }
        return parents;
    }

    // ****************************************************************************************
    // Digests
    // ****************************************************************************************

    /**
     * Computes the digests of one file or URL (with their intermediates when the XML output asks
     * for them) and adds an entry per algorithm; with calculate only, reports each digest.
     * @return false if the task is to stop
     */
    private boolean digest( final Object target, final String displayName, final Vector algorithms, final Vector entries ) {
        // Reads the target once for all algorithms and then once per signing key. Any exception,
        // including a bad intermediate setting from intermediatePositions, ends up in the catch.
        try {
            final File file = ( target instanceof File ) ? (File) target : null;
            final FileObject url = ( file == null ) ? (FileObject) target : null;
            // URL length and time come from the VFS content; they are stored in each entry and
            // limit the intermediate positions.
            final long length = ( file != null ) ? file.length() : url.getContent().getSize();
            final long modified = ( file != null ) ? file.lastModified() : url.getContent().getLastModifiedTime();
            final long[] positions = intermediatePositions( length );
            final Vector[] parts = new Vector[algorithms.size()];
            final byte[][] digests;
            // try-with-resources closes the stream even when computing fails.
            try( InputStream in = ( file != null ) ? Files.newInputStream( file.toPath() ) : url.getContent().getInputStream() ) {
                digests = computeDigests( in, algorithms, positions, parts );
            }
            final DigestEntry[] created = new DigestEntry[algorithms.size()];
            // One DigestEntry per algorithm, in the order of algorithms, holding the raw bytes,
            // the hex text from hex, and the parts recorded at each intermediate position.
            for( int i = 0; i < digests.length; i++ ) {
                final byte[] bytes = digests[i];
                created[i] = new DigestEntry( file, url, (String) algorithms.get( i ), bytes, hex( bytes ), 0L, 1, "", null
                        , length, modified );
                for( final Object part : parts[i] ) created[i].addPart( (PartialDigest) part );
                entries.addElement( created[i] );
                if( flag( "radioButtonNoFiles" ) ) {
                    taskRunner.logWithLevel( MessageBundle.getMessage( GenerateTask.class, "CALCULATED"
                            , new String[] { "(%algo%)", "(%file%)", "(%digest%)" }
                            , new String[] { (String) algorithms.get( i ), displayName, created[i].getHexDigest() } ), "out" );
                }
            }
            sign( file, url, displayName, length, modified, entries );
            return true;
        } catch( Exception e ) {
            report( "READ_ERROR", displayName, e );
            return !failOnError;
        }
    }

    /**
     * Signs the file or URL with each signing key (with its passphrase from the key store) and adds
     * a "PGPSIG" entry per signature: the armored text (with the version header textFieldPGPVersion)
     * and the binary signature, the key's user id and the key's URL; with calculate only, reports
     * each signature.
     */
    private void sign( final File file, final FileObject url, final String displayName, final long length, final long modified
            , final Vector entries ) throws Exception {
        // Each key rereads the whole content, since PgpUtils.sign consumes the stream.
        for( final KeyPairInformation key : ( signingKeys != null ) ? signingKeys : new KeyPairInformation[0] ) {
            final String keyId = PgpKeyUtils.formatKeyId( key.getKeyID() );
            // Without a KeyRing store the passphrase is null.
            final String passphrase = ( keyStore instanceof KeyRing ) ? ( (KeyRing) keyStore ).getPassphrase( keyId ) : null;
            final PGPSignature signature;
            try( InputStream in = ( file != null ) ? Files.newInputStream( file.toPath() ) : url.getContent().getInputStream() ) {
                signature = PgpUtils.sign( in, key, passphrase );
            }
            // The armored signature, with the textFieldPGPVersion header, is decoded as UTF-8 and
            // stored in the text slot where digests keep their hex form.
            final String armored = new String( PgpUtils.encode( signature, true
                    , (String) settings.getValue( "textFieldPGPVersion", String.class, "" ) ), StandardCharsets.UTF_8 );
            // The first user id of the key is stored with the entry, and the key URL comes from
            // keyUrls when that map is present.
            entries.addElement( new DigestEntry( file, url, "PGPSIG", signature.getEncoded(), armored, 0L, 1, key.getUserIDs()[0]
                    , ( keyUrls != null ) ? (String) keyUrls.get( keyId ) : null, length, modified ) );
            if( flag( "radioButtonNoFiles" ) ) {
                taskRunner.logWithLevel( MessageBundle.getMessage( GenerateTask.class, "SIGNED", new String[] { "(%file%)", "(%keyid%)" }
                        , new String[] { displayName, keyId } ) + "\n" + armored, "out" );
            }
        }
    }

    /** The extension of signature files: the first of textFieldPGPExtension, else .asc (radioButtonPGPASCII) or .sig */
    private String pgpExtension() {
        // Only the first whitespace-separated token is used. For example, " .sig .asc " gives
        // ".sig", while a blank field splits to "" and falls back to the ASCII or binary default.
        final String extension = ( (String) settings.getValue( "textFieldPGPExtension", String.class, "" ) ).trim().split( "\\s+" )[0];
        return !extension.isEmpty() ? extension : flag( "radioButtonPGPASCII" ) ? ".asc" : ".sig";
    }

    /**
     * Reads the stream to its end and returns its digest for each algorithm; the digests of the
     * first bytes up to each of the positions go into parts (a PartialDigest each) when parts is
     * given.
     */
    public static byte[][] computeDigests( final InputStream in, final Vector algorithms, final long[] positions
            , final Vector[] parts ) throws Exception {
        // Also serves as a public helper: with parts null no intermediates are kept, and with
        // positions empty each read fills the whole 64 KiB buffer. Positions must be positive and
        // strictly ascending, and parts, when given, needs a slot per algorithm.
        final MessageDigest[] digests = new MessageDigest[algorithms.size()];
        for( int i = 0; i < digests.length; i++ ) {
            digests[i] = Algorithms.getInstance( (String) algorithms.get( i ) );
            if( parts != null ) parts[i] = new Vector( 0 );
        }
        final byte[] buffer = new byte[65536];
        long position = 0;
        int next = 0;
        while( true ) {
            // read no further than the next intermediate position
            final long limit = ( next < positions.length ) ? positions[next] - position : buffer.length;
            // Capping the read at the next position makes the running total land exactly on it.
            // For example, with a position of 8192 and a first read of 5000 bytes, the next read
            // asks for at most 3192.
            final int read = in.read( buffer, 0, (int) Math.min( buffer.length, limit ) );
            if( read < 0 ) break;
            for( final MessageDigest digest : digests ) digest.update( buffer, 0, read );
            position += read;
            if( next < positions.length && position == positions[next] ) {
                for( int i = 0; parts != null && i < digests.length; i++ ) {
                    // Digesting a clone yields the prefix digest while the original keeps
                    // accumulating toward the full digest.
                    final byte[] bytes = ( (MessageDigest) digests[i].clone() ).digest();
                    parts[i].addElement( new PartialDigest( (String) algorithms.get( i ), position, bytes, Hex.toHexString( bytes ) ) );
                }
                next++;
            }
        }
        final byte[][] results = new byte[digests.length][];
        // Positions not reached before the end of the stream simply produce no part.
        for( int i = 0; i < digests.length; i++ ) results[i] = digests[i].digest();
        return results;
    }

    private String hex( final byte[] bytes ) {
        final String hex = Hex.toHexString( bytes );
        // Lower case unless comboBoxHexCase says "upper", in any letter case.
        return "upper".equalsIgnoreCase( (String) settings.getValue( "comboBoxHexCase", String.class, "lower" ) )
                ? hex.toUpperCase() : hex;
    }

    /**
     * The byte positions of the intermediate digests: every textFieldLinearBytes bytes (linear) or
     * from comboBoxExpStarting on, doubling (exponential); at most textFieldLinearMax /
     * textFieldExpMax of them, each before the end of the file. None without XML output.
     */
    private long[] intermediatePositions( final long length ) {
        // Positions grow from first, linearly or by doubling, while they stay below length and
        // under the max count. For example, exponential from 8K with max 5 on a 100K file gives
        // 8K, 16K, 32K and 64K, and 128K stops the loop. The position > 0 test stops a zero size
        // from looping forever.
        long[] positions = new long[0];
        if( !intermediatesWanted() || !( flag( "checkBoxXMLTarget" ) || flag( "checkBoxXMLDir" ) ) ) return positions;
        final boolean linear = flag( "radioButtonLinear" );
        final long first = CommonUtils.parseSize( (String) settings.getValue( linear ? "textFieldLinearBytes" : "comboBoxExpStarting"
                , String.class, linear ? "10M" : "8K" ) );
        // A value that is not an integer throws here, and digest reports it as a read error for
        // that target.
        final int max = Integer.parseInt( ( (String) settings.getValue( linear ? "textFieldLinearMax" : "textFieldExpMax"
                , String.class, "5" ) ).trim() );
        for( long position = first; position > 0 && position < length && positions.length < max
                ; position = linear ? position + first : position * 2 ) {
            positions = Arrays.copyOf( positions, positions.length + 1 );
            positions[positions.length - 1] = position;
        }
        return positions;
    }

    private boolean intermediatesWanted() {
        return flag( "radioButtonLinear" ) || flag( "radioButtonExponential" );
    }

    // ****************************************************************************************
    // Digest files
    // ****************************************************************************************

    /** The format codes that the settings write */
    private int[] writeFormats() {
        // Keys line up by index with ALL_FORMATS, both seven long. For example, checkBoxGNUTarget
        // with checkBoxXMLDir gives {1, 8}.
        final String[] keys = { "checkBoxGNUTarget", "checkBoxGNUDir", "checkBoxBSDTarget", "checkBoxBSDDir"
                , "checkBoxPGPTarget", "checkBoxXMLTarget", "checkBoxXMLDir" };
        int[] formats = new int[0];
        for( int i = 0; i < keys.length; i++ ) {
            if( flag( keys[i] ) ) {
                formats = Arrays.copyOf( formats, formats.length + 1 );
                formats[formats.length - 1] = ALL_FORMATS[i];
            }
        }
        return formats;
    }

    /** The formats read on refresh: all of them, or those written */
    private int[] refreshFormats() {
        // When other formats are to be removed, all formats must be read so that cache and
        // collection know those files.
        return ( flag( "radioButtonRefreshAllFormats" ) || flag( "checkBoxRefreshRemoveOther" ) ) ? ALL_FORMATS : writeFormats();
    }

    /**
     * Writes the per-target files first: GNU and BSD once per algorithm, then PGP and XML once per
     * target. The per-directory files follow, grouped by byParent. The writers add their outcomes
     * to results and their messages to the task's message list.
     */
    private void writeFiles( final Vector targets, final Vector algorithms, final Vector entries, final Vector results ) {
        final Vector messages = taskRunner.getMessages();
        final boolean overwrite = flag( "checkBoxOverwrite" ), timestamp = flag( "checkBoxTimestamp" ), verbose = flag( "checkBoxVerbose" );
        final String written = text( "WRITTEN" ), xmlExtension = xmlExtension(), summary = summaryName();
        for( final Object element : targets ) {
            final File target = (File) element;
            for( final Object algorithm : algorithms ) {
                if( flag( "checkBoxGNUTarget" ) ) DigestFileWriter.writeDigestFile( target, entries, results, (String) algorithm
                        , extension( algorithm ), overwrite, timestamp, messages, verbose, written );
                if( flag( "checkBoxBSDTarget" ) ) DigestFileWriter.writeBsdDigestFile( target, entries, results, (String) algorithm
                        , extension( algorithm ), overwrite, timestamp, messages, verbose, written );
            }
            if( flag( "checkBoxPGPTarget" ) ) DigestFileWriter.writePgpSignatureFile( target, entries, results, flag( "radioButtonPGPASCII" )
                    , pgpExtension(), overwrite, timestamp, messages, verbose, written );
            if( flag( "checkBoxXMLTarget" ) ) DigestFileWriter.writeSummaryFile( target, entries, results, xmlExtension, overwrite
                    , flag( "checkBoxAbsPath" ), format(), comment(), timestamp, messages, verbose, urlTemplate(), flag( "checkBoxXMLPGP" )
                    , flag( "checkBoxXMLPGPID" ), flag( "checkBoxXMLPGPName" ), flag( "checkBoxXMLPGPeMail" ), flag( "checkBoxXMLPGPURL" )
                    , written, keyStore );
            // Checked after each target and each directory, so with failOnError writing stops at
            // the first failed file.
            if( failOnError && hasError( results ) ) return;
        }
        for( final Map.Entry<Object, Vector> directory : byParent( targets ).entrySet() ) {
            final File dir = (File) directory.getKey();
            if( flag( "checkBoxGNUDir" ) ) DigestFileWriter.writeChecksumFiles( dir, directory.getValue(), entries, results
                    , algorithms, extensions( algorithms ), overwrite, summary, messages, verbose, written );
            if( flag( "checkBoxBSDDir" ) ) DigestFileWriter.writeBsdChecksumFiles( dir, directory.getValue(), entries, results
                    , algorithms, extensions( algorithms ), overwrite, summary, messages, verbose, written );
            if( flag( "checkBoxXMLDir" ) ) DigestFileWriter.writeSummaryToFile( dir, directory.getValue(), entries, results
                    , overwrite, summary, xmlExtension, flag( "checkBoxAbsPath" ), format(), comment(), messages, verbose
                    , urlTemplate(), flag( "checkBoxXMLPGP" ), flag( "checkBoxXMLPGPID" ), flag( "checkBoxXMLPGPName" )
                    , flag( "checkBoxXMLPGPeMail" ), flag( "checkBoxXMLPGPURL" ), written, keyStore );
            if( failOnError && hasError( results ) ) return;
        }
    }

    /**
     * Same sequence as writeFiles for URLs through DigestWriter, with the connection passed along.
     * The per-directory names here come ready-made as summary plus extension, with "" passed where
     * writeFiles passes summary.
     */
    private void writeUrls( final Vector targets, final Vector algorithms, final Vector entries, final Vector results ) {
        final Vector messages = taskRunner.getMessages();
        final boolean overwrite = flag( "checkBoxOverwrite" ), timestamp = flag( "checkBoxTimestamp" ), verbose = flag( "checkBoxVerbose" );
        final String written = text( "WRITTEN" ), xmlExtension = xmlExtension(), summary = summaryName();
        for( final Object element : targets ) {
            final FileObject target = (FileObject) element;
            for( final Object algorithm : algorithms ) {
                if( flag( "checkBoxGNUTarget" ) ) DigestWriter.writeChecksumFile( target, entries, results, (String) algorithm
                        , extension( algorithm ), overwrite, timestamp, messages, verbose, written, connection );
                if( flag( "checkBoxBSDTarget" ) ) DigestWriter.writeBsdChecksumFile( target, entries, results, (String) algorithm
                        , extension( algorithm ), overwrite, timestamp, messages, verbose, written, connection );
            }
            if( flag( "checkBoxPGPTarget" ) ) DigestWriter.writePgpSignatureFile( target, entries, results, flag( "radioButtonPGPASCII" )
                    , pgpExtension(), overwrite, timestamp, messages, verbose, written );
            if( flag( "checkBoxXMLTarget" ) ) DigestWriter.writeSummaryFile( target, entries, results, xmlExtension, overwrite
                    , flag( "checkBoxAbsPath" ), format(), comment(), timestamp, messages, verbose, urlTemplate(), flag( "checkBoxXMLPGP" )
                    , flag( "checkBoxXMLPGPID" ), flag( "checkBoxXMLPGPName" ), flag( "checkBoxXMLPGPeMail" ), flag( "checkBoxXMLPGPURL" )
                    , written, keyStore, connection );
            if( failOnError && hasError( results ) ) return;
        }
        for( final Map.Entry<Object, Vector> directory : byParent( targets ).entrySet() ) {
            final FileObject dir = (FileObject) directory.getKey();
            if( flag( "checkBoxGNUDir" ) ) DigestWriter.writeChecksumFiles( dir, directory.getValue(), entries, results
                    , algorithms, names( summary, algorithms ), overwrite, "", messages, verbose, written, connection );
            if( flag( "checkBoxBSDDir" ) ) DigestWriter.writeBsdChecksumFiles( dir, directory.getValue(), entries, results
                    , algorithms, names( summary, algorithms ), overwrite, "", messages, verbose, written, connection );
            if( flag( "checkBoxXMLDir" ) ) DigestWriter.writeSummaryFiles( dir, directory.getValue(), entries, results
                    , overwrite, "", summary + xmlExtension, flag( "checkBoxAbsPath" ), format(), comment(), messages, verbose
                    , urlTemplate(), flag( "checkBoxXMLPGP" ), flag( "checkBoxXMLPGPID" ), flag( "checkBoxXMLPGPName" )
                    , flag( "checkBoxXMLPGPeMail" ), flag( "checkBoxXMLPGPURL" ), written, keyStore, connection );
            if( failOnError && hasError( results ) ) return;
        }
    }

    /** The targets grouped by their directories, in the order met */
    private static Map<Object, Vector> byParent( final Vector targets ) {
        // Groups by comparing String.valueOf of the parent, so separate objects for the same
        // directory share a group. A LinkedHashMap keeps the first-seen order, and a target whose
        // parent cannot be resolved gets no directory files.
        final Map<Object, Vector> groups = new LinkedHashMap<>();
        for( final Object target : targets ) {
            final Object key;
            try {
                key = ( target instanceof File ) ? ( (File) target ).getParentFile() : ( (FileObject) target ).getParent();
            } catch( Exception e ) {
                continue;
            }
            Vector group = null;
            for( final Map.Entry<Object, Vector> known : groups.entrySet() ) {
                // The scan checks every known group, so a later key with the same text wins.
                if( String.valueOf( known.getKey() ).equals( String.valueOf( key ) ) ) group = known.getValue();
            }
            if( group == null ) groups.put( key, group = new Vector( 0 ) );
            group.addElement( target );
        }
        return groups;
    }

    /**
     * True as soon as any result has status 2.
     */
    private static boolean hasError( final Vector results ) {
        for( final Object result : results ) {
            final int status = ( result instanceof FileResult ) ? ( (FileResult) result ).getStatus()
                    : ( (DigestResult) result ).getStatus();
            if( status == 2 ) return true;
        }
        return false;
    }

    private String extension( final Object algorithm ) {
        return UrlTypeDetector.getExtension( (String) algorithm, settings );
    }

    private Vector extensions( final Vector algorithms ) {
        return names( "", algorithms );
    }

    /** The per-directory file name of each algorithm: prefix and extension */
    private Vector names( final String prefix, final Vector algorithms ) {
        final Vector names = new Vector( algorithms.size() );
        for( final Object algorithm : algorithms ) names.addElement( prefix + extension( algorithm ) );
        return names;
    }

    private String xmlExtension() {
        // Only the first token of the field is used, defaulting to ".digest".
        return ( (String) settings.getValue( "textFieldXMLExtension", String.class, ".digest" ) ).trim().split( "\\s+" )[0];
    }

    /** The name of the per-directory files, without extension */
    private String summaryName() {
        return (String) settings.getValue( "textFieldSummary", String.class, "summary" );
    }

    private String format() {
        return (String) settings.getValue( "comboBoxDigestFormat", String.class, "hex" );
    }

    private String comment() {
        return (String) settings.getValue( "textFieldXMLComment", String.class, "" );
    }

    private String urlTemplate() {
        // null when checkBoxURL is off, even if textFieldURL holds text.
        return flag( "checkBoxURL" ) ? (String) settings.getValue( "textFieldURL", String.class, "" ) : null;
    }

    private boolean flag( final String key ) {
        // A missing key counts as false.
        return settings.getBoolean( key, false );
    }

    private static String text( final String key ) {
        return MessageBundle.getMessage( GenerateTask.class, key );
    }

    private void report( final String key, final String name ) {
        taskRunner.logWithLevel( MessageBundle.getMessage( GenerateTask.class, key, new String[] { "(%file%)" }
                , new String[] { name } ), "out" );
    }

    private void report( final String key, final String name, final Exception e ) {
        taskRunner.logWithLevel( MessageBundle.getMessage( GenerateTask.class, key, new String[] { "(%file%)", "(%error%)" }
                , new String[] { name, String.valueOf( e.getMessage() ) } ), "err" );
    }
}
