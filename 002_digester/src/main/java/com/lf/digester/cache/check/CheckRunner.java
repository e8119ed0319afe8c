package com.lf.digester.cache.check;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.i18n.I18nMessage;
import com.lf.commons.i18n.I18nMessages;
import com.lf.commons.io.IoSettings;
import com.lf.commons.pgp.PgpKeyRing;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.security.PGPKeyStore;
import com.lf.commons.task.TaskRunner;
import com.lf.commons.ui.filemanager.FileManagerView;
import com.lf.commons.ui.task.ProgressView;
import com.lf.commons.ui.vfs.VfsManagerView;
import com.lf.digester.cache.DigestFileChecker;
import com.lf.digester.cache.DigestVerifier;
import com.lf.digester.cache.PartialDigest;
import com.lf.digester.cache.generate.GenerateTask;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.DigestResult;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.core.DigesterConfig;
import com.lf.digester.core.MessageBundle;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.util.encoders.Hex;

/**
 * The check engine: reads the given digest files (GNU, BSD, the program's XML, PGP signatures)
 * and the digest files in the given directories, computes the digests of the files and URLs they
 * name again and reports each as OK, mismatch or missing, with a summary. URLs are checked in
 * place, or first downloaded into a directory and checked there.
 */
public class CheckRunner implements Runnable {

    TaskRunner taskRunner;
    File[] files;
    Settings settings;
    boolean failOnError;
    FileObject[] digestUrls;
    IoSettings io;
    FileObject[] targetUrls;
    FileObject[] standaloneUrls;
    String[] algorithms;
    TreeMap urlCache;
    long cacheMaxAge;
    boolean download;
    File downloadDir;
    boolean overwrite;
    PgpKeyRing keyStore;

    /**
     * stopped is set to failOnError at every failure, so it can only become true when failOnError
     * is set.
     */
    private int ok, mismatches, missing, errors;
    private boolean stopped;

    @I18nMessages( messages = { @I18nMessage(key = "DIALOG_TITLE", text = "Check digests")
            , @I18nMessage(key = "READ", text = "Read")
            , @I18nMessage(key = "OK", text = "OK: %file% (%algo%)")
            , @I18nMessage(key = "MISMATCH", text = "Mismatch: %file% (%algo%)")
            , @I18nMessage(key = "MISMATCH_AT", text = "Mismatch at byte %pos%: %file% (%algo%)")
            , @I18nMessage(key = "MISSING", text = "Missing: %file%")
            , @I18nMessage(key = "SIGNATURE_OK", text = "OK: %file% (PGP signature by key %keyid%)")
            , @I18nMessage(key = "SIGNATURE_MISMATCH", text = "Mismatch: %file% (PGP signature by key %keyid%)")
            , @I18nMessage(key = "UNKNOWN_KEY", text = "Unknown PGP key %keyid%, signature of %file% ignored")
            , @I18nMessage(key = "KEY_DOWNLOADED", text = "PGP key %keyid% read from %url%")
            , @I18nMessage(key = "CALCULATED", text = "%algo% (%file%) = %digest%")
            , @I18nMessage(key = "DOWNLOADED", text = "Downloaded %url% to %file%")
            , @I18nMessage(key = "DOWNLOAD_EXISTS", text = "%file% exists, not downloaded")
            , @I18nMessage(key = "ERROR", text = "Error while checking %file% (%error%)")
            , @I18nMessage(key = "STOPPED", text = "Stopped at the first error")
            , @I18nMessage(key = "SUMMARY", text = "%checked% digest(s) checked: %ok% OK, %mismatches% mismatch(es), %missing% missing, %errors% error(s)")
    } )
    public CheckRunner() {
    }

    /**
     * Factory method of the check task.
     *
     * @param icon icon of the progress window
     * @param files digest files and directories to check
     * @param settings check settings
     * @param progressView window that lists running tasks (may be null)
     * @param fileView window of the local files (may be null)
     * @param showProgress show a progress window
     * @param failOnError stop at the first error
     * @param digestUrls digest URLs (or folders) to check
     * @param io copy settings
     * @param targetUrls URLs named by the digest URLs (downloaded with them)
     * @param urlView window of the URLs (may be null)
     * @param standaloneUrls URLs without a digest URL: their digests are reported
     * @param algorithms algorithms of the standalone URLs
     * @param urlCache cache of URL contents (may be null)
     * @param cacheMaxAge age limit of the cached URL contents
     * @param download download the URLs first
     * @param downloadDir directory to download into
     * @param overwrite overwrite downloaded files
     * @param keyStore PGP key store
     * @return the task
     */
    public static TaskRunner createTask( final Icon icon, final File[] files, final Settings settings
            , final ProgressView progressView, final FileManagerView fileView, final boolean showProgress
            , final boolean failOnError, final FileObject[] digestUrls, final IoSettings io, final FileObject[] targetUrls
            , final VfsManagerView urlView, final FileObject[] standaloneUrls, final String[] algorithms
            , final TreeMap urlCache, final long cacheMaxAge, final boolean download, final File downloadDir
            , final boolean overwrite, final PgpKeyRing keyStore ) {
        final CheckRunner runnable = create( files, settings, progressView, fileView, urlView, failOnError, digestUrls
                , io, urlCache, cacheMaxAge, keyStore );
        final String title = MessageBundle.getMessage( CheckRunner.class, "DIALOG_TITLE" );
        runnable.taskRunner = new TaskRunner( runnable, title, title, "[commons] Digest Checker", 0, true, false, 0
                , false, icon, false, true, true, false, null, showProgress );
        // Null arrays become empty so run can loop over them directly.
        runnable.targetUrls = ( targetUrls != null ) ? targetUrls : new FileObject[0];
        runnable.standaloneUrls = ( standaloneUrls != null ) ? standaloneUrls : new FileObject[0];
        runnable.algorithms = ( algorithms != null ) ? algorithms : new String[0];
        runnable.download = download;
        runnable.downloadDir = downloadDir;
        runnable.overwrite = overwrite;
        return runnable.taskRunner;
    }

    /**
     * Creates a check of the given files and URLs without a task; it reads digest URLs for
     * DigestTask.
     */
    public static CheckRunner create( final File[] files, final Settings settings, final ProgressView progressView
            , final FileManagerView fileView, final VfsManagerView urlView, final boolean failOnError
            , final FileObject[] urls, final IoSettings io, final TreeMap urlCache, final long cacheMaxAge
            , final PgpKeyRing keyStore ) {
        final CheckRunner runner = new CheckRunner();
        runner.files = ( files != null ) ? files : new File[0];
        runner.settings = settings;
        runner.failOnError = failOnError;
        runner.digestUrls = ( urls != null ) ? urls : new FileObject[0];
        runner.io = ( io != null ) ? io : IoSettings.getDefault();
        runner.urlCache = urlCache;
        runner.cacheMaxAge = cacheMaxAge;
        runner.keyStore = keyStore;
        return runner;
    }

    public void run() {
        try {
            // With download, everything is copied before anything is checked. Targets are copied
            // before any digest file is checked, so they are in place when it is. Standalone URLs
            // only get their digests reported.
            if( download ) {
                final Vector downloaded = new Vector( 0 );
                // download gives null on error; the null is kept here and skipped below.
                for( final FileObject url : digestUrls ) downloaded.addElement( download( url ) );
                // Target copies are only needed on disk, not as a list.
                for( final FileObject url : targetUrls ) download( url );
                for( final Object file : downloaded ) {
                    if( file != null && !stopped ) checkDigestFile( (File) file );
                }
                for( final FileObject url : standaloneUrls ) {
                    final File file = download( url );
                    if( file != null && !stopped ) reportDigests( file );
                }
            } else {
                for( final FileObject url : digestUrls ) {
                    if( !stopped ) checkUrl( url, true );
                }
            }
            // Local files are checked in both modes, after the URLs.
            for( final File file : files ) {
                if( !stopped ) checkFile( file, true );
            }
        } catch( Exception e ) {
            error( "?", e );
        }
        if( stopped ) taskRunner.logWithLevel( text( "STOPPED" ), "err" );
        taskRunner.setProgress( 100.0F );
        // The checked count is ok + mismatches + missing; errors are not part of it. The summary
        // goes to err level if anything failed.
        taskRunner.logWithLevel( MessageBundle.getMessage( CheckRunner.class, "SUMMARY"
                , new String[] { "(%checked%)", "(%ok%)", "(%mismatches%)", "(%missing%)", "(%errors%)" }
                , new String[] { String.valueOf( ok + mismatches + missing ), String.valueOf( ok ), String.valueOf( mismatches )
                        , String.valueOf( missing ), String.valueOf( errors ) } )
                , ( mismatches + missing + errors > 0 ) ? "err" : "out" );
    }

    // ****************************************************************************************
    // Local files
    // ****************************************************************************************

    /**
     * Checks a digest file, or the digest files in a directory (in its subdirectories too with
     * checkBoxSubdirs) whose names match textFieldInclude and not textFieldIgnore.
     */
    private void checkFile( final File file, final boolean given ) {
        if( file.isDirectory() ) {
            // A directory named directly is always entered; subdirectories are entered only with
            // checkBoxSubdirs.
            if( !given && !flag( "checkBoxSubdirs" ) ) return;
            final File[] children = file.listFiles();
            if( children == null ) return;
            Arrays.sort( children );
            for( final File child : children ) {
                // Tested per child, so stopping or cancelling ends the walk between files.
                if( stopped || taskRunner.isCancelled() ) return;
                if( child.isDirectory() ) checkFile( child, false );
                else if( accepts( child.getName() ) && UrlTypeDetector.detectFileType( child.getPath(), settings ) != 100 ) {
                    checkDigestFile( child );
                }
            }
        } else {
            checkDigestFile( file );
        }
    }

    private void checkDigestFile( final File digestFile ) {
        final Vector entries = new Vector( 0 );
        final Vector messages = taskRunner.getMessages();
        final String path = digestFile.getPath();
        final int type = UrlTypeDetector.detectFileType( path, settings );
        final String algorithm = UrlTypeDetector.detectDigests( path, settings );
        // Status 2 counts one error. With failOnError the entries read from the file are then not
        // checked; otherwise they still are.
        final int status = DigestFileChecker.checkFile( digestFile, entries, new Hashtable()
                , type, true, messages, algorithm, flag( "checkBoxGNUTarget" ), flag( "checkBoxBSDTarget" ), acceptsType( type, algorithm )
                , (String) settings.getValue( "textFieldPGPExtension", String.class, ".asc .sig" ), flag( "checkBoxXMLPGP" )
                , text( "READ" ) ).getStatus();
        if( status == 2 ) {
            errors++;
            stopped = failOnError;
        }
        for( final Object entry : entries ) {
            if( stopped || taskRunner.isCancelled() ) return;
            checkEntry( (DigestEntry) entry );
        }
    }

    // ****************************************************************************************
    // URLs
    // ****************************************************************************************

    /**
     * Reads a digest URL with the settings of this check.
     */
    public DigestResult read( final FileObject url, final Vector entries ) {
        final String uri = url.getName().getURI();
        final int type = UrlTypeDetector.detectFileType( uri, settings );
        final String algorithm = UrlTypeDetector.detectDigests( uri, settings );
        // taskRunner is null for a runner made by create alone; messages are then not collected.
        return DigestVerifier.verifyUrl( url, entries, new Hashtable(), type, true, taskRunner != null ? taskRunner.getMessages() : null
                , algorithm, flag( "checkBoxGNUTarget" ), flag( "checkBoxBSDTarget" ), urlCache, cacheMaxAge, acceptsType( type, algorithm )
                , (String) settings.getValue( "textFieldPGPExtension", String.class, ".asc .sig" ), flag( "checkBoxXMLPGP" ), text( "READ" ) );
    }

    private void checkUrl( final FileObject url, final boolean given ) throws Exception {
        if( url.isFolder() ) {
            if( !given && !flag( "checkBoxSubdirs" ) ) return;
            final FileObject[] children = url.getChildren();
            Arrays.sort( children, VFSUtils.getFileObjectComparator() );
            for( final FileObject child : children ) {
                if( stopped || taskRunner.isCancelled() ) return;
                if( child.isFolder() ) checkUrl( child, false );
                else if( accepts( child.getName().getBaseName() )
                        && UrlTypeDetector.detectFileType( child.getName().getURI(), settings ) != 100 ) {
                    // A non-folder child passes given=false, which only matters for folders, and
                    // reaches the reading branch below.
                    checkUrl( child, false );
                }
            }
            return;
        }
        final Vector entries = new Vector( 0 );
        // As for local files: status 2 counts one error, and with failOnError the entries are
        // skipped.
        if( read( url, entries ).getStatus() == 2 ) {
            errors++;
            stopped = failOnError;
        }
        for( final Object entry : entries ) {
            if( stopped || taskRunner.isCancelled() ) return;
            checkEntry( (DigestEntry) entry );
        }
    }

    /**
     * Copies a URL into the download directory (unless it is there and overwrite is off).
     * @return the copy, or null on error
     */
    private File download( final FileObject url ) {
        // Copies are named by base name alone, so two URLs with the same base name share one file
        // in downloadDir.
        final File file = new File( downloadDir, url.getName().getBaseName() );
        try {
            // An existing copy is reused as is and treated like a fresh download.
            if( file.exists() && !overwrite ) {
                message( "DOWNLOAD_EXISTS", new String[] { "(%file%)" }, new String[] { file.getPath() }, "out" );
                return file;
            }
            // The result of mkdirs is not checked; if the directory is missing, opening the output
            // fails and counts as an error.
            downloadDir.mkdirs();
            try( InputStream in = VFSUtils.openCachedURL( url, urlCache, cacheMaxAge )
                    ; OutputStream out = Files.newOutputStream( file.toPath() ) ) {
                final byte[] buffer = new byte[io.bufferSize];
                // read returns -1 at the end of the stream, which ends the loop.
                for( int read = in.read( buffer ); read >= 0; read = in.read( buffer ) ) out.write( buffer, 0, read );
            }
            message( "DOWNLOADED", new String[] { "(%url%)", "(%file%)" }
                    , new String[] { VFSUtils.getDisplayURIWithoutCredentials( url, null ), file.getPath() }, "out" );
            return file;
        } catch( Exception e ) {
            error( VFSUtils.getDisplayURIWithoutCredentials( url, null ), e );
            // The caller skips a null result.
            return null;
        }
    }

    /** Reports the digests of a downloaded URL that no digest file names */
    private void reportDigests( final File file ) {
        try( InputStream in = Files.newInputStream( file.toPath() ) ) {
            // No positions are requested. digests[i] belongs to algorithms[i].
            final byte[][] digests = GenerateTask.computeDigests( in, new Vector( Arrays.asList( algorithms ) ), new long[0], null );
            for( int i = 0; i < algorithms.length; i++ ) {
                message( "CALCULATED", new String[] { "(%algo%)", "(%file%)", "(%digest%)" }
                        , new String[] { algorithms[i], file.getPath(), Hex.toHexString( digests[i] ) }, "out" );
            }
        } catch( Exception e ) {
            error( file.getPath(), e );
        }
    }

    // ****************************************************************************************
    // Entries
    // ****************************************************************************************

    /**
     * Computes the digest of the file or URL of an entry again and compares it (and, with
     * checkBoxIntermediates, its intermediate digests; with checkBoxMismatch only up to the first
     * that differs). Signatures and algorithms that are not selected are left out.
     */
    private void checkEntry( final DigestEntry entry ) {
        final String algorithm = entry.getAlgorithm();
        // Signatures are checked whatever algorithms are selected.
        if( entry.isPgpSignature() ) {
            checkSignature( entry );
            return;
        }
        // Unselected algorithms are skipped without being counted.
        if( !selected( algorithm ) ) return;
        final File file = entry.getFile();
        final FileObject url = entry.getTargetFile();
        final String name = ( file != null ) ? file.getPath() : VFSUtils.getDisplayURIWithoutCredentials( url, null );
        final String[] patterns = { "(%file%)", "(%algo%)" };
        final String[] values = { name, algorithm };
        try {
            // The local file is used when present, else the URL. A target that is not there counts
            // as missing, not as an error.
            if( ( file != null ) ? !file.isFile() : !url.isFile() ) {
                missing++;
                stopped = failOnError;
                message( "MISSING", patterns, values, "err" );
                return;
            }
            // Without checkBoxIntermediates no positions are passed, and only the whole digest is
            // compared.
            final List parts = flag( "checkBoxIntermediates" ) ? entry.getParts() : new Vector( 0 );
            final long[] positions = new long[parts.size()];
            for( int i = 0; i < positions.length; i++ ) positions[i] = ( (PartialDigest) parts.get( i ) ).getPosition();
            // Out slot for the intermediate digests; it is read only when there are parts.
            final Vector[] computedParts = new Vector[1];
            final byte[] digest;
            try( InputStream in = ( file != null ) ? Files.newInputStream( file.toPath() ) : VFSUtils.openCachedURL( url, urlCache, cacheMaxAge ) ) {
                digest = GenerateTask.computeDigests( in, new Vector( List.of( algorithm ) ), positions, computedParts )[0];
            }
            boolean equal = Arrays.equals( digest, entry.getDigest() );
            for( int i = 0; i < parts.size(); i++ ) {
                final PartialDigest part = (PartialDigest) parts.get( i );
                // A part with no computed counterpart at its index counts as different.
                final boolean partEqual = i < computedParts[0].size()
                        && Arrays.equals( part.getDigest(), ( (PartialDigest) computedParts[0].get( i ) ).getDigest() );
                if( !partEqual ) {
                    equal = false;
                    message( "MISMATCH_AT", new String[] { "(%file%)", "(%algo%)", "(%pos%)" }
                            , new String[] { name, algorithm, String.valueOf( part.getPosition() ) }, "err" );
                    // With checkBoxMismatch only the first differing part is reported.
                    if( flag( "checkBoxMismatch" ) ) break;
                }
            }
            // Each entry counts once, as OK or as mismatch, however many parts differ.
            if( equal ) {
                ok++;
                message( "OK", patterns, values, "out" );
            } else {
                mismatches++;
                stopped = failOnError;
                message( "MISMATCH", patterns, values, "err" );
            }
        } catch( Exception e ) {
            error( name, e );
        }
    }

    /**
     * Verifies a PGP signature with its key from the key store. A key that is not there is ignored
     * (radioButtonPGPKeyIgnore), or read from the key URL of the signature (radioButtonPGPKeyDownload)
     * and, with checkBoxPGPKeyInstall, kept in the key store.
     */
    private void checkSignature( final DigestEntry entry ) {
        final File file = entry.getFile();
        final FileObject url = entry.getTargetFile();
        final String name = ( file != null ) ? file.getPath() : VFSUtils.getDisplayURIWithoutCredentials( url, null );
        try {
            if( ( file != null ) ? !file.isFile() : !url.isFile() ) {
                missing++;
                stopped = failOnError;
                message( "MISSING", new String[] { "(%file%)" }, new String[] { name }, "err" );
                return;
            }
            // One entry can hold several signatures; each is counted on its own.
            for( final PGPSignature signature : PgpUtils.readSignatures( new java.io.ByteArrayInputStream( entry.getDigest() ) ) ) {
                final String keyId = PgpKeyUtils.formatKeyId( signature.getKeyID() );
                final String[] patterns = { "(%file%)", "(%keyid%)" };
                final String[] values = { name, keyId };
                KeyPairInformation key = ( keyStore != null ) ? keyStore.findKeyPair( keyId ) : null;
                // A key is downloaded only if it is not in the store, the download option is set
                // and the entry names a key URL.
                if( key == null && flag( "radioButtonPGPKeyDownload" ) && entry.getKeyUrl() != null && !entry.getKeyUrl().isEmpty() ) {
                    key = downloadKey( entry.getKeyUrl(), keyId );
                }
                if( key == null ) {
                    // A signature with an unknown key is reported but not counted.
                    message( "UNKNOWN_KEY", patterns, values, "out" );
                    continue;
                }
                final boolean valid;
                // The signed data is read again for every signature.
                try( InputStream in = ( file != null ) ? Files.newInputStream( file.toPath() ) : VFSUtils.openCachedURL( url, urlCache, cacheMaxAge ) ) {
                    valid = PgpUtils.verify( in, signature, key );
                }
                if( valid ) {
                    ok++;
                    message( "SIGNATURE_OK", patterns, values, "out" );
                } else {
                    mismatches++;
                    stopped = failOnError;
                    message( "SIGNATURE_MISMATCH", patterns, values, "err" );
                }
            }
        } catch( Exception e ) {
            error( name, e );
        }
    }

    /** Reads the keys at the URL (into the key store, saved, with checkBoxPGPKeyInstall) and returns the key with the id */
    private KeyPairInformation downloadKey( final String keyUrl, final String keyId ) throws Exception {
        // Without checkBoxPGPKeyInstall, or when keyStore is not a PGPKeyStore, the keys go into a
        // new store used only for this lookup.
        final PGPKeyStore store = ( flag( "checkBoxPGPKeyInstall" ) && keyStore instanceof PGPKeyStore ) ? (PGPKeyStore) keyStore : new PGPKeyStore();
        try( InputStream in = VFSUtils.getURL( null, keyUrl ).getContent().getInputStream() ) {
            store.importKeys( in );
        }
        // installed keys of the program's key store are kept for the next run
        final DigesterConfig config = MessageBundle.getInstance().getConfig();
        if( store == MessageBundle.getInstance().getKeyStore() && config != null ) config.save();
        message( "KEY_DOWNLOADED", new String[] { "(%keyid%)", "(%url%)" }, new String[] { keyId, keyUrl }, "out" );
        // This is null if the URL held no key with this id; the signature is then reported as from
        // an unknown key.
        return store.findKeyPair( keyId );
    }

    // ****************************************************************************************
    // Settings
    // ****************************************************************************************

    /** True if the file name matches textFieldInclude (when given) and not textFieldIgnore (when given) */
    private boolean accepts( final String name ) {
        final String include = (String) settings.getValue( "textFieldInclude", String.class, "" );
        final String ignore = (String) settings.getValue( "textFieldIgnore", String.class, "" );
        // Both settings are regular expressions that must match the whole name, as String.matches
        // requires.
        return ( include.isEmpty() || name.matches( include ) ) && ( ignore.isEmpty() || !name.matches( ignore ) );
    }

    /**
     * True if digest files of the detected type are checked: checkBoxXMLExtension, checkBoxPGPExtension,
     * GNU/BSD files with checkBoxGNUTarget or checkBoxBSDTarget and checkBox&lt;ALG&gt;
     */
    private boolean acceptsType( final int type, final String algorithm ) {
        // Types 1 and 3 depend only on their own checkbox. Type 2 also needs GNU or BSD enabled.
        // The remaining cases pass if the algorithm is unknown (null) or selected.
        if( type == 1 ) return flag( "checkBoxXMLExtension" );
        if( type == 3 ) return flag( "checkBoxPGPExtension" );
        if( type == 2 && !flag( "checkBoxGNUTarget" ) && !flag( "checkBoxBSDTarget" ) ) return false;
        return algorithm == null || selected( algorithm );
    }

    /** True if the algorithm is selected (checkBox&lt;ALG&gt;) */
    private boolean selected( final String algorithm ) {
        return UrlTypeDetector.getSelectedAlgorithms( settings ).contains( algorithm );
    }

    private boolean flag( final String key ) {
        // A setting that is not present reads as false.
        return settings.getBoolean( key, false );
    }

    private static String text( final String key ) {
        return MessageBundle.getMessage( CheckRunner.class, key );
    }

    private void message( final String key, final String[] patterns, final String[] values, final String level ) {
        taskRunner.logWithLevel( MessageBundle.getMessage( CheckRunner.class, key, patterns, values ), level );
    }

    private void error( final String name, final Exception e ) {
        errors++;
        stopped = failOnError;
        // String.valueOf turns a null exception message into "null" instead of failing.
        message( "ERROR", new String[] { "(%file%)", "(%error%)" }, new String[] { name, String.valueOf( e.getMessage() ) }, "err" );
    }
}
