/*
 * Runs GenerateTask over files or VFS URLs with flag settings and inspects the digest files it
 * leaves in the temporary directory. One pass writes every layout at once. A calculate-only mode
 * reports digests and writes nothing, and existing files are kept unless overwrite is set. Refresh
 * reuses a stored digest when its file's timestamp equals the target's and removes digest files
 * whose target is gone. File contents are compared exactly, so any change to a line format fails
 * here.
 */
package com.lf.digester.cache.generate;

import static com.lf.digester.TestFiles.write;
import static com.lf.digester.TestFiles.read;
import static com.lf.digester.TestFiles.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.digester.TestFiles;
import com.lf.commons.config.Settings;
import com.lf.digester.cache.DigestFileChecker;
import com.lf.digester.cache.PartialDigest;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.FileResult;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generate task as the command line runs it. Expected digests were computed with md5sum and
 * sha256sum.
 */
class GenerateTaskTest {

    /**
     * Same values as in DigestFilesTest, repeated because those fields are package-private in a
     * different package.
     */
    static final String MD5_HELLO = "b1946ac92492d2347c6235b4d2611184";
    static final String SHA256_HELLO = "5891b5b522d5df086d0ff0b110fbd9d21bb4fc7163af34d08286a2e846f6be03";
    static final String MD5_WORLD = "591785b794601e212b260e25925636fd";
    static final String MD5_HEL = "46356afe55fa3cea9cbe73ad442cad47";          // printf 'hel' | md5sum

    @TempDir
    File dir;

    /** Runs the task as DigesterCLI does and returns its messages */
    static String run(File[] files, FileObject[] urls, Settings settings, boolean refresh) throws Exception {
        // Only files, urls, settings and refresh vary between tests; every other argument is
        // fixed.
        return TestFiles.run(GenerateTask.create(null, files, null, settings, null, null, true, false, refresh, new Settings(),
                urls, new TreeMap(), 0xFFFF, null, new KeyPairInformation[0], new Hashtable(), null, null));
    }

    @Test
    void writesEachKindOfDigestFile() throws Exception {
        write(dir, "x.bin", "hello\n");
        write(dir, "sub/y.bin", "world\n");
        write(dir, "notes.txt", "ignored\n");
        // GNU per target and BSD per directory in text form, XML per target and per directory,
        // subdirectories included, and linear intermediates.
        Settings settings = settings("checkBoxMD5", "checkBoxSHA256", "checkBoxGNUTarget", "checkBoxBSDDir", "checkBoxXMLTarget",
                "checkBoxXMLDir", "checkBoxSubdirs", "radioButtonLinear");
        // Only names ending in .bin are digested, so notes.txt gets no digest file.
        settings.setValue("textFieldInclude", ".*\\.bin");
        settings.setValue("textFieldSHA256", ".sha256");
        // Intermediates every 3 bytes; the first one, over 'hel', is checked below.
        settings.setValue("textFieldLinearBytes", "3");
        settings.setValue("textFieldLinearMax", "1");
        // Base name of the per-directory files, which gives CHECKSUMS.md5 and CHECKSUMS.digest in
        // each directory.
        settings.setValue("textFieldSummary", "CHECKSUMS");
        String messages = run(new File[] { dir }, null, settings, false);

        assertEquals(MD5_HELLO + " *x.bin\n", read(dir, "x.bin.md5"));
        assertEquals(SHA256_HELLO + " *x.bin\n", read(dir, "x.bin.sha256"));
        assertEquals(MD5_WORLD + " *y.bin\n", read(dir, "sub/y.bin.md5"));
        // The per-directory files hold MD5 lines in BSD form only, while the per-target SHA-256
        // file uses the GNU form.
        assertEquals("MD5 (x.bin) = " + MD5_HELLO + "\n", read(dir, "CHECKSUMS.md5"));
        assertEquals("MD5 (y.bin) = " + MD5_WORLD + "\n", read(dir, "sub/CHECKSUMS.md5"));
        assertFalse(new File(dir, "notes.txt.md5").exists());

        Vector entries = new Vector();
        // The per-target XML reads as type 7 with both algorithms, and the MD5 entry comes first.
        FileResult xml = DigestFileChecker.checkFile(new File(dir, "x.bin.digest"), entries, new Hashtable(), 1, false, null,
                null, true, true, true, ".asc", false, "read");
        assertEquals(7, xml.getFileType());
        assertEquals(2, entries.size());
        DigestEntry md5 = (DigestEntry) entries.get(0);
        assertEquals(MD5_HELLO, md5.getHexDigest());
        assertEquals(MD5_HEL, ((PartialDigest) md5.getParts().get(0)).getHexDigest());
        assertTrue(new File(dir, "CHECKSUMS.digest").exists());
        assertTrue(messages.contains("0 error(s)"), messages);
    }

    @Test
    void calculateOnlyReportsDigestsAndWritesNothing() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        // The digest appears in the messages as a BSD-style line with the full path. Afterwards
        // dir holds only x.bin, although the GNU flag is set.
        String messages = run(new File[] { x }, null, settings("checkBoxMD5", "radioButtonNoFiles", "checkBoxGNUTarget"), false);
        assertTrue(messages.contains("MD5 (" + x.getPath() + ") = " + MD5_HELLO), messages);
        assertEquals(List.of("x.bin"), List.of(dir.list()));
    }

    @Test
    void existingFilesAreKeptWithoutOverwrite() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        // Content that is not a digest line; it survives the first run and is replaced only once
        // overwrite is on.
        write(dir, "x.bin.md5", "kept");
        run(new File[] { x }, null, settings("checkBoxMD5", "checkBoxGNUTarget"), false);
        assertEquals("kept", read(dir, "x.bin.md5"));
        run(new File[] { x }, null, settings("checkBoxMD5", "checkBoxGNUTarget", "checkBoxOverwrite"), false);
        assertEquals(MD5_HELLO + " *x.bin\n", read(dir, "x.bin.md5"));
    }

    @Test
    void refreshReusesTrustedDigestsAndRemovesArtifacts() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        File y = write(dir, "y.bin", "world\n");
        File stored = write(dir, "x.bin.md5", MD5_WORLD + " *x.bin\n");     // a stored value that is not x's digest
        // Equal timestamps make refresh trust the stored wrong value, so seeing MD5_WORLD for x
        // afterwards proves the digest was reused and not computed.
        stored.setLastModified(x.lastModified());
        // A digest file with no target; checkBoxRefreshRemoveArtifacts removes it during refresh.
        write(dir, "gone.bin.md5", MD5_HELLO + " *gone.bin\n");
        Settings settings = settings("checkBoxMD5", "checkBoxGNUTarget", "checkBoxOverwrite", "checkBoxSkipTimestampGNUBSD",
                "checkBoxRefreshRemoveArtifacts");
        run(new File[] { x, y }, null, settings, true);
        assertEquals(MD5_WORLD + " *x.bin\n", read(dir, "x.bin.md5"));
        // y had no digest file, so its digest is computed and is y's real one.
        assertEquals(MD5_WORLD + " *y.bin\n", read(dir, "y.bin.md5"));
        assertFalse(new File(dir, "gone.bin.md5").exists());

        // a digest file younger than its target is not trusted: the digest is computed again
        stored.setLastModified(x.lastModified() + 60000);
        run(new File[] { x }, null, settings, true);
        assertEquals(MD5_HELLO + " *x.bin\n", read(dir, "x.bin.md5"));
    }

    @Test
    void refreshOfAUrlReusesTheTrustedAlgorithmBesideAnotherOne() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        File stored = write(dir, "x.bin.md5", MD5_WORLD + " *x.bin\n");     // a stored value that is not x's digest
        stored.setLastModified(x.lastModified());
        // A SHA-1 file with the same timestamp as x lies beside the MD5 file. Only MD5 is
        // requested, and the stored MD5 is still reused for the URL target.
        write(dir, "x.bin.sha1", "f572d396fae9206628714fb2ce00f72e94f2258f *x.bin\n").setLastModified(x.lastModified());
        Settings settings = settings("checkBoxMD5", "checkBoxGNUTarget", "checkBoxOverwrite", "checkBoxSkipTimestampGNUBSD");
        run(null, new FileObject[] { VFS.getManager().resolveFile(x.toURI().toString()) }, settings, true);
        assertEquals(MD5_WORLD + " *x.bin\n", read(dir, "x.bin.md5"));
    }

    @Test
    void writesDigestFilesOfUrls() throws Exception {
        write(dir, "x.bin", "hello\n");
        FileObject folder = VFS.getManager().resolveFile(dir.toURI().toString());
        Settings settings = settings("checkBoxMD5", "checkBoxGNUTarget", "checkBoxGNUDir");
        // The folder URL yields a per-target file and, with no textFieldSummary set, a
        // per-directory file named summary.md5.
        run(null, new FileObject[] { folder }, settings, false);
        assertEquals(MD5_HELLO + " *x.bin\n", read(dir, "x.bin.md5"));
        assertEquals(MD5_HELLO + " *x.bin\n", read(dir, "summary.md5"));
    }
}
