/*
 * Starts a GUI application through a Unix launcher: main sets two system properties, then hands
 * the target class name, fixed strings, a settings table from getProperties and the command-line
 * arguments to UnixLauncher.start.
 */
package install4j.com.lf.digester.gui;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

public final class DigesterGUI_Digester {
  /**
   * The private constructor blocks instantiation, since only static members are used.
   */
  private DigesterGUI_Digester() {
  }

  public static void main(String[] arguments) {
    System.setProperty("install4j.launcherId", "22");
    System.setProperty("install4j.swt", "false");
    // The command-line arguments are passed on unchanged.
    UnixLauncher.start("com.lf.digester.gui.DigesterGUI", "launch", "1e0b9d9b", getProperties(), arguments);
  }

  /**
   * Builds a new Properties on each call, holding only fixed string values.
   */
  private static Properties getProperties() {
    Properties properties = new Properties();
    properties.setProperty("10005", "0");
    properties.setProperty("10011", "1");
    properties.setProperty("102", "0");
    properties.setProperty("104", "0");
    properties.setProperty("106", "1");
    properties.setProperty("125", "1");
    properties.setProperty("148", "0");
    properties.setProperty("158", "0");
    properties.setProperty("162", "1");
    properties.setProperty("164", "1");
    properties.setProperty("169", "0");
    properties.setProperty("executablePath", "Digester");
    return properties;
  }
}
