package com.lf.digester.cache.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.task.TaskMonitor;
import com.lf.commons.task.TaskRunner;
import com.lf.digester.cache.DigestFileChecker;
import com.lf.digester.cache.PartialDigest;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.FileResult;

import java.io.File;
import java.nio.file.Files;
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

    static final String MD5_HELLO = "b1946ac92492d2347c6235b4d2611184";
    static final String SHA256_HELLO = "5891b5b522d5df086d0ff0b110fbd9d21bb4fc7163af34d08286a2e846f6be03";
    static final String MD5_WORLD = "591785b794601e212b260e25925636fd";
    static final String MD5_HEL = "46356afe55fa3cea9cbe73ad442cad47";          // printf 'hel' | md5sum

    @TempDir
    File dir;

    File write(String name, String content) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        return file;
    }

    String read(String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    static Settings settings(String... flags) {
        Settings settings = new Settings();
        for (String flag : flags) settings.setValue(flag, true);
        return settings;
    }

    /** Runs the task as DigesterCLI does and returns its messages */
    static Vector run(File[] files, FileObject[] urls, Settings settings, boolean refresh) throws Exception {
        TaskRunner task = GenerateTask.create(null, files, null, settings, null, null, true, false, refresh, new Settings(),
                urls, new TreeMap(), 0xFFFF, null, new KeyPairInformation[0], new Hashtable(), null, null);
        TaskMonitor monitor = new TaskMonitor();
        while (monitor.poll(task)) Thread.sleep(10);
        return task.getMessages();
    }

    static String text(Vector messages) {
        StringBuilder text = new StringBuilder();
        for (Object message : messages) text.append(((String[]) message)[0]).append('\n');
        return text.toString();
    }

    @Test
    void writesEachKindOfDigestFile() throws Exception {
        write("x.bin", "hello\n");
        write("sub/y.bin", "world\n");
        write("notes.txt", "ignored\n");
        Settings settings = settings("checkBoxMD5", "checkBoxSHA256", "checkBoxGNUTarget", "checkBoxBSDDir", "checkBoxXMLTarget",
                "checkBoxXMLDir", "checkBoxSubdirs", "radioButtonLinear");
        settings.setValue("textFieldInclude", ".*\\.bin");
        settings.setValue("textFieldSHA256", ".sha256");
        settings.setValue("textFieldLinearBytes", "3");
        settings.setValue("textFieldLinearMax", "1");
        settings.setValue("textFieldSummary", "CHECKSUMS");
        Vector messages = run(new File[] { dir }, null, settings, false);

        assertEquals(MD5_HELLO + " *x.bin\n", read("x.bin.md5"));
        assertEquals(SHA256_HELLO + " *x.bin\n", read("x.bin.sha256"));
        assertEquals(MD5_WORLD + " *y.bin\n", read("sub/y.bin.md5"));
        assertEquals("MD5 (x.bin) = " + MD5_HELLO + "\n", read("CHECKSUMS.md5"));
        assertEquals("MD5 (y.bin) = " + MD5_WORLD + "\n", read("sub/CHECKSUMS.md5"));
        assertFalse(new File(dir, "notes.txt.md5").exists());

        Vector entries = new Vector();
        FileResult xml = DigestFileChecker.checkFile(new File(dir, "x.bin.digest"), entries, new Hashtable(), 1, false, null,
                null, true, true, true, ".asc", false, "read");
        assertEquals(7, xml.getFileType());
        assertEquals(2, entries.size());
        DigestEntry md5 = (DigestEntry) entries.get(0);
        assertEquals(MD5_HELLO, md5.getHexDigest());
        assertEquals(MD5_HEL, ((PartialDigest) md5.getParts().get(0)).getHexDigest());
        assertTrue(new File(dir, "CHECKSUMS.digest").exists());
        assertTrue(text(messages).contains("0 error(s)"), text(messages));
    }

    @Test
    void calculateOnlyReportsDigestsAndWritesNothing() throws Exception {
        File x = write("x.bin", "hello\n");
        Vector messages = run(new File[] { x }, null, settings("checkBoxMD5", "radioButtonNoFiles", "checkBoxGNUTarget"), false);
        assertTrue(text(messages).contains("MD5 (" + x.getPath() + ") = " + MD5_HELLO), text(messages));
        assertEquals(List.of("x.bin"), List.of(dir.list()));
    }

    @Test
    void existingFilesAreKeptWithoutOverwrite() throws Exception {
        File x = write("x.bin", "hello\n");
        write("x.bin.md5", "kept");
        run(new File[] { x }, null, settings("checkBoxMD5", "checkBoxGNUTarget"), false);
        assertEquals("kept", read("x.bin.md5"));
        run(new File[] { x }, null, settings("checkBoxMD5", "checkBoxGNUTarget", "checkBoxOverwrite"), false);
        assertEquals(MD5_HELLO + " *x.bin\n", read("x.bin.md5"));
    }

    @Test
    void refreshReusesTrustedDigestsAndRemovesArtifacts() throws Exception {
        File x = write("x.bin", "hello\n");
        File y = write("y.bin", "world\n");
        File stored = write("x.bin.md5", MD5_WORLD + " *x.bin\n");     // a stored value that is not x's digest
        stored.setLastModified(x.lastModified());
        write("gone.bin.md5", MD5_HELLO + " *gone.bin\n");
        Settings settings = settings("checkBoxMD5", "checkBoxGNUTarget", "checkBoxOverwrite", "checkBoxSkipTimestampGNUBSD",
                "checkBoxRefreshRemoveArtifacts");
        run(new File[] { x, y }, null, settings, true);
        assertEquals(MD5_WORLD + " *x.bin\n", read("x.bin.md5"));
        assertEquals(MD5_WORLD + " *y.bin\n", read("y.bin.md5"));
        assertFalse(new File(dir, "gone.bin.md5").exists());

        // a digest file younger than its target is not trusted: the digest is computed again
        stored.setLastModified(x.lastModified() + 60000);
        run(new File[] { x }, null, settings, true);
        assertEquals(MD5_HELLO + " *x.bin\n", read("x.bin.md5"));
    }

    @Test
    void writesDigestFilesOfUrls() throws Exception {
        write("x.bin", "hello\n");
        FileObject folder = VFS.getManager().resolveFile(dir.toURI().toString());
        Settings settings = settings("checkBoxMD5", "checkBoxGNUTarget", "checkBoxGNUDir");
        run(null, new FileObject[] { folder }, settings, false);
        assertEquals(MD5_HELLO + " *x.bin\n", read("x.bin.md5"));
        assertEquals(MD5_HELLO + " *x.bin\n", read("summary.md5"));
    }
}
