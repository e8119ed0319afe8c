/*
 * Writes digest files with GenerateTask, then runs the check task over them and asserts on the
 * report lines that TestFiles.run gathers. The check settings decide which digest file kinds are
 * read: with GNU and BSD off, those files are reported as ignored and only the XML digests are
 * counted. Changing a target's content or deleting a target turns OK counts into mismatches and
 * missing entries. Intermediate digests show where a change lies. URLs can be checked in place, or
 * sorted by DigestTask, downloaded and then checked.
 */
package com.lf.digester.cache.check;

import static com.lf.digester.TestFiles.write;
import static com.lf.digester.TestFiles.settings;
import static com.lf.digester.TestFiles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.concurrent.TaskExecutor;
import com.lf.commons.config.Settings;
import com.lf.commons.io.IoSettings;
import com.lf.commons.task.TaskRunner;
import com.lf.digester.algorithm.DigestTask;
import com.lf.digester.cache.generate.GenerateTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The check task as the command line runs it, on digest files written by the generate task.
 */
class CheckRunnerTest {

    @TempDir
    File dir;

    /** Writes GNU, BSD and XML digest files of the files in dir through the generate task */
    void generate(String... flags) throws Exception {
        // Each call is one full generate pass over dir with the given flags; a fresh Settings
        // fills the second settings argument.
        TaskRunner task = GenerateTask.create(null, new File[] { dir }, null, settings(flags), null, null, true, false, false,
                new Settings(), null, null, 0xFFFF, null, new KeyPairInformation[0], new Hashtable(), null, null);
        run(task);
    }

    static String check(File[] files, FileObject[] urls, Settings settings, boolean download, File downloadDir) throws Exception {
        // Either files or urls may be null. The algorithm list is fixed to MD5; download and
        // downloadDir decide whether URLs are first copied to a local folder.
        return run(CheckRunner.createTask(null, files, settings, null, null, true, false, urls, null, null, null, null,
                new String[] { "MD5" }, new TreeMap(), 0xFFFF, download, downloadDir, false, null));
    }

    static Settings checkSettings() {
        // MD5 and SHA-256, reading of GNU per-target, BSD per-target and XML files, and
        // intermediates.
        return settings("checkBoxMD5", "checkBoxSHA256", "checkBoxGNUTarget", "checkBoxBSDTarget", "checkBoxXMLExtension",
                "checkBoxIntermediates");
    }

    @Test
    void generatedDigestFilesCheckOkAndChangesAreReported() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        File y = write(dir, "y.bin", "world\n");
        // Three passes each write two digests, one for x and one for y: GNU MD5 per target, BSD
        // SHA-256 per directory and XML MD5 per directory, six in all.
        generate("checkBoxMD5", "checkBoxGNUTarget", "checkBoxIgnoreDigests");
        generate("checkBoxSHA256", "checkBoxBSDDir", "checkBoxIgnoreDigests");
        generate("checkBoxMD5", "checkBoxXMLDir", "checkBoxIgnoreDigests", "radioButtonExponential");
        String report = check(new File[] { dir }, null, checkSettings(), false, null);
        assertTrue(report.contains("6 digest(s) checked: 6 OK, 0 mismatch(es), 0 missing, 0 error(s)"), report);
        // GNU and BSD files are read only while their checking is on
        report = check(new File[] { dir }, null, settings("checkBoxMD5", "checkBoxSHA256", "checkBoxXMLExtension"), false, null);
        // With GNU and BSD reading off, only the two XML digests are counted.
        assertTrue(report.contains("ignored (type not selected)"), report);
        assertTrue(report.contains("2 digest(s) checked: 2 OK, 0 mismatch(es), 0 missing, 0 error(s)"), report);

        Files.writeString(x.toPath(), "hellO\n");
        y.delete();
        // x keeps its length but changes content, and y is gone, so each of the three digest kinds
        // reports one mismatch and one missing: 3 and 3.
        report = check(new File[] { dir }, null, checkSettings(), false, null);
        assertTrue(report.contains("Mismatch: " + x.getPath() + " (MD5)"), report);
        assertTrue(report.contains("Missing: " + y.getPath()), report);
        assertTrue(report.contains("6 digest(s) checked: 0 OK, 3 mismatch(es), 3 missing, 0 error(s)"), report);
    }

    @Test
    void intermediateDigestsAreCompared() throws Exception {
        File x = write(dir, "x.bin", "hello world, hello world\n");
        // An XML file beside x with an MD5 intermediate every 4 bytes.
        Settings generate = settings("checkBoxMD5", "checkBoxXMLTarget", "radioButtonLinear");
        generate.setValue("textFieldLinearBytes", "4");
        run(GenerateTask.create(null, new File[] { x }, null, generate, null, null, true, false, false, new Settings(), null,
                null, 0xFFFF, null, new KeyPairInformation[0], new Hashtable(), null, null));
        // same length and whole digest changed, first intermediate (4 bytes) still equal
        Files.writeString(x.toPath(), "hellX world, hello world\n");
        File digest = new File(dir, "x.bin.digest");
        String report = check(new File[] { digest }, null, checkSettings(), false, null);
        // The changed byte is at index 4, so the 4-byte intermediate still matches and the report
        // names the later boundaries 8 and 12.
        assertTrue(report.contains("Mismatch at byte 8: "), report);
        assertTrue(report.contains("Mismatch at byte 12: "), report);
        Settings stop = checkSettings();
        // With checkBoxMismatch set, the report names the first differing intermediate and no
        // later one, so byte 12 drops out.
        stop.setValue("checkBoxMismatch", true);
        report = check(new File[] { digest }, null, stop, false, null);
        assertTrue(report.contains("Mismatch at byte 8: ") && !report.contains("Mismatch at byte 12: "), report);
    }

    @Test
    void digestUrlsAreCheckedInPlaceAndDownloaded() throws Exception {
        write(dir, "x.bin", "hello\n");
        generate("checkBoxMD5", "checkBoxGNUTarget", "checkBoxIgnoreDigests");
        FileObject folder = VFS.getManager().resolveFile(dir.toURI().toString());
        FileObject digestUrl = folder.resolveFile("x.bin.md5");
        // A file: URL of the GNU file, checked in place without downloading.
        String report = check(null, new FileObject[] { digestUrl }, checkSettings(), false, null);
        assertTrue(report.contains("1 digest(s) checked: 1 OK"), report);

        // the command line sorts the URLs first, then downloads them and checks the copies
        FileObject[] urls = { digestUrl, folder.resolveFile("x.bin") };
        CheckRunner reader = CheckRunner.create(null, checkSettings(), null, null, null, false, urls, IoSettings.getDefault(),
                new TreeMap(), 0xFFFF, null);
        // DigestTask sorts the URLs into digest, target and standalone groups using the reader's
        // settings: here one digest URL and one target.
        DigestTask sorter = new DigestTask(TaskExecutor.create(null, null, null), urls, checkSettings(), reader);
        sorter.run();
        assertEquals(1, sorter.getDigestUrls().length);
        assertEquals(1, sorter.getTargetUrls().length);
        assertEquals(0, sorter.getStandaloneUrls().length);
        File downloads = new File(dir, "downloads");
        // The three groups go to the task with download on, so both URLs are copied into downloads
        // and the report names the copy's path.
        report = run(CheckRunner.createTask(null, null, checkSettings(), null, null, true, false, sorter.getDigestUrls(), null,
                sorter.getTargetUrls(), null, sorter.getStandaloneUrls(), new String[] { "MD5" }, new TreeMap(), 0xFFFF, true,
                downloads, false, null));
        assertTrue(report.contains("OK: " + new File(downloads, "x.bin").getPath() + " (MD5)"), report);
        assertTrue(List.of(downloads.list()).containsAll(List.of("x.bin", "x.bin.md5")));
    }
}
