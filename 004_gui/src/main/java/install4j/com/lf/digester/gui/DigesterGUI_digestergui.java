/*
 * Starts the GUI entry class through the install4j Unix launcher, first setting a launcher id and
 * turning SWT off in system properties, then passing a fixed properties set and the command-line
 * arguments.
 */
package install4j.com.lf.digester.gui;

public final class DigesterGUI_digestergui {

    private DigesterGUI_digestergui() {
    }

    public static void main(String[] args) {
        // These are set before start is called, so they are already in place when the launcher
        // runs.
        System.setProperty("install4j.launcherId", "1094");
        System.setProperty("install4j.swt", "false");
        com.install4j.runtime.launcher.UnixLauncher.start("com.lf.digester.gui.DigesterGUI", "launch", "f018a5ff", getProperties(), args);
    }

    private static java.util.Properties getProperties() {
        // A new Properties object is built on each call, so callers never share it.
        java.util.Properties properties = new java.util.Properties();
        properties.setProperty("10005", "0");
        properties.setProperty("10011", "1");
        properties.setProperty("102", "0");
        properties.setProperty("104", "0");
        properties.setProperty("106", "1");
        properties.setProperty("125", "1");
        properties.setProperty("148", "0");
        properties.setProperty("158", "0");
        properties.setProperty("162", "0");
        properties.setProperty("164", "1");
        properties.setProperty("169", "0");
        properties.setProperty("executablePath", "digestergui");
        return properties;
    }

}
