/*
 * Runs the command-line program in a child JVM through TestFiles.cli, with a fresh temporary
 * directory per test that holds both the data files and, under home, the program's configuration.
 * Each test checks the exit status, the standard output and error text, and the files left on
 * disk. The tests cover version and help output, generating and checking GNU digest files by path
 * and by file URL, calculate-only runs, refresh, sync by explicit sets and by a saved mapping,
 * rejected argument combinations, and a licence file that cannot be verified.
 */
package com.lf.digester.cli;

import static com.lf.digester.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.digester.TestFiles;
import com.lf.digester.TestFiles.Run;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line as a user runs it: the real main in a child JVM with its own home directory.
 * Expected digests were computed with md5sum.
 */
class DigesterCLITest {

    /**
     * The digest the tests expect for a file holding hello and a newline; generated files and
     * printed output are compared against it.
     */
    static final String MD5_HELLO = "b1946ac92492d2347c6235b4d2611184";

    /**
     * JUnit creates a new directory for each test method, so digest, configuration and licence
     * files written by one test do not reach another.
     */
    @TempDir
    File dir;

    /**
     * Every child run of a test gets the same directory, so files placed under dir/home before a
     * call are seen by that call, as the configuration and licence tests require.
     */
    Run cli(String... args) throws Exception {
        return TestFiles.cli(dir, args);
    }

    @Test
    void versionAndHelp() throws Exception {
        Run version = cli("-version");
        assertEquals(0, version.status());
        // The output is searched rather than compared whole, so other lines printed around the
        // version text do not fail the test.
        assertTrue(version.out().contains("DigesterCLI 1.0.0 Build 1 (2026-12-12)"), version.out());
        // Giving a mode name after -help prints the options of that mode; both its heading and one
        // sync-only option must appear.
        Run help = cli("-help", "sync");
        assertEquals(0, help.status());
        assertTrue(help.out().contains("Supported sync mode options include:"), help.out());
        assertTrue(help.out().contains("-flipsourcetarget <set>"), help.out());
    }

    @Test
    void generateWritesDigestFilesAndCheckFindsChanges() throws Exception {
        File x = write(dir, "data/x.bin", "hello\n");
        // -gnupertarget writes one file next to the target, named after it with the algorithm's
        // extension; its line is the digest, a space, an asterisk and the bare file name.
        Run generate = cli("-generate", "-md5", "-gnupertarget", x.getPath());
        assertEquals(0, generate.status(), generate.err());
        assertEquals(MD5_HELLO + " *x.bin\n", Files.readString(new File(dir, "data/x.bin.md5").toPath()));

        // The check is given the directory rather than the digest file, so it must find x.bin.md5
        // inside it.
        Run check = cli("-check", "-md5", "-checkgnu", new File(dir, "data").getPath());
        assertTrue(check.out().contains("1 digest(s) checked: 1 OK"), check.out() + check.err());
        // One letter changes but the size stays at 6 bytes, so only the digest comparison can
        // report the mismatch.
        Files.writeString(x.toPath(), "hellO\n");
        check = cli("-check", "-md5", "-checkgnu", new File(dir, "data").getPath());
        assertTrue(check.err().contains("Mismatch: " + x.getPath() + " (MD5)"), check.err());

        // The digest file can also be named by a file: URL; after the change above this run
        // reports one mismatch.
        Run url = cli("-check", "-md5", "-checkgnu", new File(dir, "data/x.bin.md5").toURI().toString());
        assertTrue(url.err().contains("1 mismatch(es)"), url.out() + url.err());
    }

    @Test
    void calculateOnlyPrintsDigestsAndWritesNothing() throws Exception {
        File x = write(dir, "data/x.bin", "hello\n");
        // -calculateonly prints lines of the form algorithm (path) = digest and must not create
        // the digest file.
        Run run = cli("-generate", "-calculateonly", "-md5", "-gnupertarget", x.getPath());
        assertTrue(run.out().contains("MD5 (" + x.getPath() + ") = " + MD5_HELLO), run.out());
        assertFalse(new File(dir, "data/x.bin.md5").exists());
    }

    @Test
    void refreshReusesTrustedDigests() throws Exception {
        File x = write(dir, "data/x.bin", "hello\n");
        // The stored digest differs from the real one, so the output shows whether refresh reused
        // it or computed a new one.
        File md5 = write(dir, "data/x.bin.md5", "00000000000000000000000000000000 *x.bin\n");
        // With the digest file's time equal to the data file's, refresh keeps the stored digest
        // unchanged.
        md5.setLastModified(x.lastModified());
        cli("-refresh", "-md5", "-gnupertarget", "-overwrite", "-refreshgnubsdtimestamp", x.getPath());
        assertEquals("00000000000000000000000000000000 *x.bin\n", Files.readString(md5.toPath()));
        // Once the digest file is 60000 ms later than the data file, the same command rewrites it
        // with the real digest, so reuse depends on the two times matching.
        md5.setLastModified(x.lastModified() + 60000);
        cli("-refresh", "-md5", "-gnupertarget", "-overwrite", "-refreshgnubsdtimestamp", x.getPath());
        assertEquals(MD5_HELLO + " *x.bin\n", Files.readString(md5.toPath()));
    }

    @Test
    void syncCopiesIntoATargetSet() throws Exception {
        write(dir, "source/a.txt", "a");
        write(dir, "source/sub/b.txt", "b");
        new File(dir, "target").mkdirs();
        // -targetset takes a set name followed by a directory; -subdirectories is what brings
        // sub/b.txt into the target.
        Run run = cli("-sync", "-transferall", "-subdirectories", "-sourceset", new File(dir, "source").getPath(),
                "-targetset", "backup", new File(dir, "target").getPath());
        assertEquals(0, run.status());
        // Besides the exit status, the error text must not report a rejected source/target
        // mapping.
        assertFalse(run.err().contains("Invalid source/target mapping"), run.err());
        assertEquals("b", Files.readString(new File(dir, "target/sub/b.txt").toPath()), run.out() + run.err());
    }

    @Test
    void aSyncMappingAndAGenerateTemplateOfTheConfiguration() throws Exception {
        write(dir, "source/a.txt", "hello\n");
        new File(dir, "target").mkdirs();
        // The configuration is written before the child starts. The backslash keeps each colon
        // inside the key, in properties syntax, and the file defines the generate template md5tpl
        // and the sync mapping nightly, which names md5tpl as its source template.
        write(dir, "home/.digester-1.x.x/digester.conf", String.join("\n", "GenerateOptions\\:md5tpl.checkBoxMD5=true",
                "GenerateOptions\\:md5tpl.checkBoxGNUTarget=true", "Sync\\:nightly.targetSets=backup",
                "Sync\\:nightly.entry.1.source=" + new File(dir, "source"), "Sync\\:nightly.entry.1.target.backup=" + new File(dir, "target"),
                "Sync\\:nightly.option.radioButtonTransferAll=true", "Sync\\:nightly.option.sourceTemplate=md5tpl", ""));
        Run run = cli("-sync", "-syncmapping", "nightly");
        // The .md5 file beside the copy in the target shows that the mapping's source template ran
        // as part of the sync.
        assertEquals(MD5_HELLO + " *a.txt\n", Files.readString(new File(dir, "target/a.txt.md5").toPath()), run.out() + run.err());
        File b = write(dir, "b.bin", "hello\n");
        // The same template drives a plain generate run and writes the same format next to b.bin.
        cli("-generate", "-template", "md5tpl", b.getPath());
        assertEquals(MD5_HELLO + " *b.bin\n", Files.readString(new File(dir, "b.bin.md5").toPath()));
    }

    @Test
    void invalidCommandLinesExitWithStatusOne() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        // Each row pairs with the message at the same index: no mode at all, two modes, check
        // combined with -calculateonly, an unknown intermediates mode, and no algorithm.
        String[][] invalid = { {}, { "-check", "-generate", "-md5", x.getPath() }, { "-check", "-calculateonly", "-md5", x.getPath() },
            { "-generate", "-xmlintermediates", "often", "-md5", x.getPath() }, { "-generate", x.getPath() } };
        String[] messages = { "Exactly one of the supported operation modes", "Exactly one of the supported operation modes",
            "Invalid operation mode", "The specified mode for XML intermediates is invalid", "At least one digest algorithm" };
        for (int i = 0; i < invalid.length; i++) {
            Run run = cli(invalid[i]);
            // The joined arguments name the failing row in the assertion message.
            assertEquals(1, run.status(), String.join(" ", invalid[i]));
            assertTrue(run.err().contains(messages[i]), run.err());
        }
    }

    @Test
    void aLicenceKeyThatCannotBeVerifiedStopsTheRun() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        cli("-version");
        // Any text in the licence file that cannot be verified makes the next run exit with status
        // 1 before it writes a digest file.
        write(dir, "home/.digester-1.x.x/license/key.lic", "any licence key");
        Run run = cli("-generate", "-md5", "-gnupertarget", x.getPath());
        assertEquals(1, run.status());
        assertTrue(run.err().contains("license key is not valid"), run.err());
        assertFalse(new File(dir, "x.bin.md5").exists());
    }
}
