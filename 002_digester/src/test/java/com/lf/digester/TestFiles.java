package com.lf.digester;

import com.lf.commons.config.Settings;
import com.lf.commons.task.TaskMonitor;
import com.lf.commons.task.TaskRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Helpers of the tests: files in a test's directory, settings of flags, and tasks run to their end.
 */
public final class TestFiles {

    private TestFiles() {
    }

    /** Writes the file (and its directories) below dir */
    public static File write(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        return file;
    }

    public static String read(File dir, String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    /** Settings with the flags set */
    public static Settings settings(String... flags) {
        Settings settings = new Settings();
        for (String flag : flags) settings.setValue(flag, true);
        return settings;
    }

    /** Runs the task to its end; returns its messages, a line each */
    public static String run(TaskRunner task) throws Exception {
        TaskMonitor monitor = new TaskMonitor();
        while (monitor.poll(task)) Thread.sleep(10);
        StringBuilder text = new StringBuilder();
        for (Object message : task.getMessages()) text.append(((String[]) message)[0]).append('\n');
        return text.toString();
    }
}
