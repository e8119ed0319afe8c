package com.lf.digester;

import com.lf.commons.config.Settings;
import com.lf.commons.task.TaskMonitor;
import com.lf.commons.task.TaskRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the tests: files in a test's directory, settings of flags, tasks run to their end and
 * the command line run as a user runs it.
 */
public final class TestFiles {

    private TestFiles() {
    }

    /** Writes the file (and its directories) below dir */
    public static File write(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        // The parent is at least dir; directories that already exist are fine.
        file.getParentFile().mkdirs();
        // Written and read back as UTF-8.
        Files.writeString(file.toPath(), content);
        return file;
    }

    public static String read(File dir, String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    /** Settings with the flags set */
    public static Settings settings(String... flags) {
        Settings settings = new Settings();
        // Only true values are put; flags not named stay unset.
        for (String flag : flags) settings.setValue(flag, true);
        return settings;
    }

    /** Runs the task to its end; returns its messages, a line each */
    public static String run(TaskRunner task) throws Exception {
        TaskMonitor monitor = new TaskMonitor();
        while (monitor.poll(task)) Thread.sleep(10);
        StringBuilder text = new StringBuilder();
        // Each message is a String[]; only its first element is kept.
        for (Object message : task.getMessages()) text.append(((String[]) message)[0]).append('\n');
        return text.toString();
    }

    /** Output (standard output, then standard error) and exit status of a command-line run */
    public record Run(String out, String err, int status) {
    }

    /** Runs the command line's main in a child JVM in dir, with dir/home as the home directory */
    public static Run cli(File dir, String... args) throws Exception {
        // The test's own java binary and class path are used. Headless keeps the GUI out, and
        // user.home points below dir, so the real home is never touched.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + new File(dir, "home").getPath(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "com.lf.digester.cli.DigesterCLI"));
        command.addAll(List.of(args));
        File out = new File(dir, "out.txt"), err = new File(dir, "err.txt");
        // Output goes to files rather than pipes, so the child never blocks on a full pipe while
        // waitFor waits.
        Process process = new ProcessBuilder(command).directory(dir).redirectOutput(out).redirectError(err).start();
        int status = process.waitFor();
        // The files are read only after exit; each run in the same dir overwrites them.
        return new Run(Files.readString(out.toPath(), StandardCharsets.UTF_8), Files.readString(err.toPath(), StandardCharsets.UTF_8), status);
    }
}
