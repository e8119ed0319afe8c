package com.lf.digester.engine.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.task.TaskMonitor;
import com.lf.commons.task.TaskRunner;
import com.lf.commons.util.OrderedHashtable;
import com.lf.digester.cache.generate.GenerateTask;
import com.lf.digester.check.UrlTypeDetector;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Synchronizations as the command line starts them, with settings as DigesterArgumentBuilder
 * builds them.
 */
class SynchronizeTaskTest {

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
        for (String flag : FLAGS) settings.setValue(flag, false);
        for (String flag : flags) settings.setValue(flag, true);
        settings.setValue("textFieldInclude", "");
        settings.setValue("textFieldIgnore", "");
        return settings;
    }

    static String run(TaskRunner task) throws Exception {
        TaskMonitor monitor = new TaskMonitor();
        while (monitor.poll(task)) Thread.sleep(10);
        StringBuilder text = new StringBuilder();
        for (Object message : task.getMessages()) text.append(((String[]) message)[0]).append('\n');
        return text.toString();
    }

    /** Synchronizes the source directory into the target sets (name, directory, name, directory...) */
    String sync(Settings options, boolean reverse, String reverseSet, String... sets) throws Exception {
        OrderedHashtable entries = new OrderedHashtable(1);
        String[] names = new String[sets.length / 2];
        Object[] targets = new Object[sets.length / 2];
        for (int i = 0; i < names.length; i++) {
            names[i] = sets[2 * i];
            targets[i] = new File(dir, sets[2 * i + 1]);
            ((File) targets[i]).mkdirs();
        }
        entries.put(new File(dir, "source"), targets);
        Hashtable refresh = new Hashtable();
        for (String name : names) refresh.put(name, Boolean.FALSE);
        return run(SynchronizeTask.create(null, null, entries, names, options, null, true, false,
                UrlTypeDetector.loadOptions("CheckOptions", new Settings(), true), null, null, new Hashtable(), null, -1, null, false,
                new Hashtable(), refresh, reverse, reverseSet));
    }

    @Test
    void transferAllCopiesEveryFileIntoEachTargetSet() throws Exception {
        write("source/a.txt", "a");
        write("source/sub/b.txt", "b");
        String log = sync(settings("radioButtonTransferAll", "checkBoxSubdirs"), false, null, "one", "t1", "two", "t2");
        for (String target : new String[] { "t1", "t2" }) {
            assertEquals("a", read(target + "/a.txt"), log);
            assertEquals("b", read(target + "/sub/b.txt"), log);
        }
    }

    @Test
    void optimizedBySizeAndTimestampCopiesOnlyTheChangedFile() throws Exception {
        File same = write("source/same.txt", "same");
        File changed = write("source/changed.txt", "new!");
        File sameTarget = write("target/same.txt", "same");
        write("target/changed.txt", "old");
        sameTarget.setLastModified(same.lastModified());

        File marker = new File(dir, "target/same.txt");
        long before = marker.lastModified();
        // the comparison runs only with a digest format and algorithm; no digest files exist here
        String log = sync(settings("radioButtonOptimize", "checkBoxFileSizes", "checkBoxTimestamps", "checkBoxOverwrite",
                "checkBoxGNUTarget", "checkBoxMD5"), false, null, "set", "target");
        assertEquals("new!", read("target/changed.txt"), log);
        assertEquals(before, marker.lastModified(), log);
        assertTrue(changed.exists());
    }

    @Test
    void optimizedByDigestsCopiesTheDifferingFileAndItsDigestFile() throws Exception {
        write("source/a.txt", "aaaa");
        write("source/b.txt", "bbbb");
        write("target/a.txt", "aaaa");
        write("target/b.txt", "xxxx");
        Settings generate = new Settings();
        for (String flag : new String[] { "checkBoxMD5", "checkBoxGNUTarget", "checkBoxIgnoreDigests" }) generate.setValue(flag, true);
        for (String side : new String[] { "source", "target" }) {
            run(GenerateTask.create(null, new File[] { new File(dir, side) }, null, generate, null, null, true, false, false,
                    new Settings(), null, null, -1, null, new KeyPairInformation[0], new Hashtable(), null, null));
        }
        String log = sync(settings("radioButtonOptimize", "checkBoxDigests", "checkBoxGNUTarget", "checkBoxMD5", "checkBoxOverwrite"),
                false, null, "set", "target");
        assertEquals("bbbb", read("target/b.txt"), log);
        assertEquals(read("source/b.txt.md5"), read("target/b.txt.md5"), log);
        assertEquals("aaaa", read("target/a.txt"), log);
    }

    @Test
    void ignoreMaskSkipsMatchingFiles() throws Exception {
        write("source/keep.txt", "k");
        write("source/skip.log", "s");
        Settings options = settings("radioButtonTransferAll");
        options.setValue("textFieldIgnore", ".*\\.log");
        String log = sync(options, false, null, "set", "target");
        assertTrue(new File(dir, "target/keep.txt").exists(), log);
        assertFalse(new File(dir, "target/skip.log").exists(), log);
    }

    @Test
    void reverseModeCopiesFromATargetSetBackToTheSource() throws Exception {
        new File(dir, "source").mkdirs();
        write("target/back.txt", "back");
        String log = sync(settings("radioButtonTransferAll"), true, "set", "set", "target");
        assertEquals("back", read("source/back.txt"), log);
    }

    @Test
    void existingTargetsAreKeptWithoutOverwrite() throws Exception {
        write("source/a.txt", "new");
        write("target/a.txt", "old");
        String log = sync(settings("radioButtonTransferAll"), false, null, "set", "target");
        assertEquals("old", read("target/a.txt"), log);
        sync(settings("radioButtonTransferAll", "checkBoxOverwrite"), false, null, "set", "target");
        assertEquals("new", read("target/a.txt"));
    }
}
