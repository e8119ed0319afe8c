/*
 * Drives SynchronizeTask directly in the test JVM instead of through a child process. settings
 * builds an option set in which every flag in FLAGS starts false and only the named ones are true,
 * and the sync helpers turn name/directory pairs into target directories under a temporary
 * directory. TestFiles.run executes the task and returns its log, which each assertion prints when
 * it fails. The tests cover transfer-all into several sets, optimized transfers by size and time
 * or by digests, an ignore mask, reverse direction, the overwrite switch, and a signing source
 * template refused without a licence.
 */
package com.lf.digester.engine.sync;

import static com.lf.digester.TestFiles.write;
import static com.lf.digester.TestFiles.read;
import static com.lf.digester.TestFiles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.util.OrderedHashtable;
import com.lf.digester.cache.generate.GenerateTask;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.core.MessageBundle;

import java.io.File;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Synchronizations as the command line starts them, with settings as DigesterArgumentBuilder
 * builds them.
 */
class SynchronizeTaskTest {

    /**
     * These flags are cleared each time a settings object is built, so a flag a test does not name
     * is explicitly false rather than absent.
     */
    static final String[] FLAGS = { "radioButtonTransferAll", "radioButtonOptimize", "checkBoxFileSizes", "checkBoxTimestamps",
        "checkBoxDigests", "checkBoxSignatures", "checkBoxXMLFileSizes", "checkBoxXMLTimestamps", "checkBoxIntermediates",
        "checkBoxApplySourceTimestamps", "checkBoxOverwrite", "checkBoxSubdirs", "checkBoxVerbose", "checkBoxResults",
        "checkBoxPreselect", "checkBoxPreview", "checkBoxTimestampGNUBSD", "checkBoxTimestampPGP", "checkBoxTimestampXML",
        "checkBoxEntrySizeXML", "checkBoxEntryTimestampXML", "checkBoxGNUTarget", "checkBoxGNUDir", "checkBoxBSDTarget",
        "checkBoxBSDDir", "checkBoxPGPTarget", "checkBoxXMLTarget", "checkBoxXMLDir", "checkBoxMD2", "checkBoxMD4", "checkBoxMD5",
        "checkBoxRIPEMD128", "checkBoxRIPEMD160", "checkBoxRIPEMD256", "checkBoxRIPEMD320", "checkBoxSHA1", "checkBoxSHA224",
        "checkBoxSHA256", "checkBoxSHA384", "checkBoxSHA512", "checkBoxTiger", "checkBoxWhirlpool" };

    @TempDir
    File dir;

    /**
     * Clearing comes first, so a named flag always ends true even when it is also in FLAGS; the
     * include and ignore masks default to empty strings.
     */
    static Settings settings(String... flags) {
        Settings settings = new Settings();
        for (String flag : FLAGS) settings.setValue(flag, false);
        for (String flag : flags) settings.setValue(flag, true);
        settings.setValue("textFieldInclude", "");
        settings.setValue("textFieldIgnore", "");
        return settings;
    }

    /** Synchronizes the source directory into the target sets (name, directory, name, directory...) */
    String sync(Settings options, boolean reverse, String reverseSet, String... sets) throws Exception {
        // Delegates with an empty template table and no source template.
        return sync(options, new Hashtable(), null, reverse, reverseSet, sets);
    }

    /** The same, running the generate template of the source first */
    String sync(Settings options, Hashtable templates, String sourceTemplate, boolean reverse, String reverseSet, String... sets)
            throws Exception {
        // One entry maps dir/source to the array of target directories, in the same order as
        // names, so targets[i] belongs to the set names[i].
        OrderedHashtable entries = new OrderedHashtable(1);
        // sets holds name/directory pairs, and the integer division drops an odd trailing element;
        // for example one, t1, two, t2 gives the names one and two and the targets dir/t1 and
        // dir/t2.
        String[] names = new String[sets.length / 2];
        Object[] targets = new Object[sets.length / 2];
        for (int i = 0; i < names.length; i++) {
            names[i] = sets[2 * i];
            // Each target directory is created here, so tests only write the files they need into
            // it.
            targets[i] = new File(dir, sets[2 * i + 1]);
            ((File) targets[i]).mkdirs();
        }
        // The source is always dir/source; a test that puts no file in it must create it itself,
        // as the reverse test does.
        entries.put(new File(dir, "source"), targets);
        // no target templates, so the refresh table holds no entry
        return run(SynchronizeTask.create(null, null, entries, names, options, null, true, false,
                UrlTypeDetector.loadOptions("CheckOptions", new Settings(), true), null, null, templates, null, -1, sourceTemplate, false,
                new Hashtable(), new Hashtable(), reverse, reverseSet));
    }

    @Test
    void transferAllCopiesEveryFileIntoEachTargetSet() throws Exception {
        write(dir, "source/a.txt", "a");
        write(dir, "source/sub/b.txt", "b");
        // Two sets each receive a full copy; checkBoxSubdirs is needed for sub/b.txt.
        String log = sync(settings("radioButtonTransferAll", "checkBoxSubdirs"), false, null, "one", "t1", "two", "t2");
        for (String target : new String[] { "t1", "t2" }) {
            assertEquals("a", read(dir, target + "/a.txt"), log);
            assertEquals("b", read(dir, target + "/sub/b.txt"), log);
        }
    }

    @Test
    void optimizedBySizeAndTimestampCopiesOnlyTheChangedFile() throws Exception {
        File same = write(dir, "source/same.txt", "same");
        write(dir, "source/changed.txt", "new!");
        File sameTarget = write(dir, "target/same.txt", "same");
        write(dir, "target/changed.txt", "old");
        // Giving the unchanged copy the source's time makes both size and time equal, while
        // changed.txt differs in size (4 bytes against 3).
        sameTarget.setLastModified(same.lastModified());

        File marker = new File(dir, "target/same.txt");
        // The time recorded here shows afterwards whether the optimized pass left same.txt
        // untouched.
        long before = marker.lastModified();
        // the comparison runs only with a digest format and algorithm; no digest files exist here
        String log = sync(settings("radioButtonOptimize", "checkBoxFileSizes", "checkBoxTimestamps", "checkBoxOverwrite",
                "checkBoxGNUTarget", "checkBoxMD5"), false, null, "set", "target");
        // The replacement also needs checkBoxOverwrite, because the target file already exists.
        assertEquals("new!", read(dir, "target/changed.txt"), log);
        assertEquals(before, marker.lastModified(), log);
        assertEquals("same", read(dir, "target/same.txt"), log);
    }

    @Test
    void optimizedByDigestsCopiesTheDifferingFileAndItsDigestFile() throws Exception {
        write(dir, "source/a.txt", "aaaa");
        write(dir, "source/b.txt", "bbbb");
        write(dir, "target/a.txt", "aaaa");
        write(dir, "target/b.txt", "xxxx");
        Settings generate = new Settings();
        // A real generate run first writes GNU .md5 files in both trees, so the digest comparison
        // has files to compare on each side.
        for (String flag : new String[] { "checkBoxMD5", "checkBoxGNUTarget", "checkBoxIgnoreDigests" }) generate.setValue(flag, true);
        for (String side : new String[] { "source", "target" }) {
            run(GenerateTask.create(null, new File[] { new File(dir, side) }, null, generate, null, null, true, false, false,
                    new Settings(), null, null, -1, null, new KeyPairInformation[0], new Hashtable(), null, null));
        }
        // Both pairs have equal sizes (4 bytes), so only the digest comparison tells b.txt apart
        // from its copy while a.txt stays.
        String log = sync(settings("radioButtonOptimize", "checkBoxDigests", "checkBoxGNUTarget", "checkBoxMD5", "checkBoxOverwrite"),
                false, null, "set", "target");
        assertEquals("bbbb", read(dir, "target/b.txt"), log);
        // The target's digest file must equal the source's, so it is transferred along with the
        // changed file.
        assertEquals(read(dir, "source/b.txt.md5"), read(dir, "target/b.txt.md5"), log);
        assertEquals("aaaa", read(dir, "target/a.txt"), log);
    }

    @Test
    void ignoreMaskSkipsMatchingFiles() throws Exception {
        write(dir, "source/keep.txt", "k");
        write(dir, "source/skip.log", "s");
        Settings options = settings("radioButtonTransferAll");
        // The mask is written as a regular expression; skip.log matches it and keep.txt does not.
        options.setValue("textFieldIgnore", ".*\\.log");
        String log = sync(options, false, null, "set", "target");
        assertTrue(new File(dir, "target/keep.txt").exists(), log);
        assertFalse(new File(dir, "target/skip.log").exists(), log);
    }

    @Test
    void reverseModeCopiesFromATargetSetBackToTheSource() throws Exception {
        // The source has to exist though it is empty, since in reverse mode files flow into it.
        new File(dir, "source").mkdirs();
        write(dir, "target/back.txt", "back");
        // reverse is true and reverseSet names set, the only target set, so its files are copied
        // back into the source.
        String log = sync(settings("radioButtonTransferAll"), true, "set", "set", "target");
        assertEquals("back", read(dir, "source/back.txt"), log);
    }

    @Test
    void existingTargetsAreKeptWithoutOverwrite() throws Exception {
        write(dir, "source/a.txt", "new");
        write(dir, "target/a.txt", "old");
        // Without checkBoxOverwrite the existing target keeps its content even though it differs;
        // the second run, with the flag, replaces it.
        String log = sync(settings("radioButtonTransferAll"), false, null, "set", "target");
        assertEquals("old", read(dir, "target/a.txt"), log);
        sync(settings("radioButtonTransferAll", "checkBoxOverwrite"), false, null, "set", "target");
        assertEquals("new", read(dir, "target/a.txt"));
    }

    @Test
    void aSourceTemplateWithAKeyWritesItsDigestsButNoSignatureWithoutALicence() throws Exception {
        write(dir, "source/p.txt", "p");
        // The key pair is created in the program's own key store, so the template can refer to it
        // by its formatted id.
        KeyPairInformation key = MessageBundle.getInstance().getKeyStore().createKeyPair("Tester <t@example.org>", "secret");
        Settings template = new Settings();
        // The template asks for GNU MD5 output along with PGP and XML-PGP output, whose results
        // (.asc files and a pgpsig element) the assertions below expect to be missing.
        for (String flag : new String[] { "checkBoxMD5", "checkBoxGNUTarget", "checkBoxPGPTarget", "radioButtonPGPASCII",
            "checkBoxXMLTarget", "checkBoxXMLPGP" }) template.setValue(flag, true);
        // The signing keys are stored as a count followed by entries numbered from 1.
        template.setValue("panelKeys.keys.count", 1);
        template.setValue("panelKeys.keys.1", PgpKeyUtils.formatKeyId(key.getKeyID()));
        Hashtable templates = new Hashtable();
        templates.put("signtpl", template);
        String log = sync(settings("radioButtonTransferAll"), templates, "signtpl", false, null, "backup", "target");
        // Signing is refused with a licence message, yet the unsigned outputs are still written:
        // the MD5 file is in the target and the XML file has no pgpsig element.
        assertTrue(log.contains("requires a valid license key"), log);
        assertTrue(new File(dir, "target/p.txt.md5").exists(), log);
        assertFalse(new File(dir, "source/p.txt.asc").exists() || new File(dir, "target/p.txt.asc").exists(), log);
        assertFalse(read(dir, "target/p.txt.digest").contains("<pgpsig"), log);
    }
}
