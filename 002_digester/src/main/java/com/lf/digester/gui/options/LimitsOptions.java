package com.lf.digester.gui.options;

import com.lf.commons.gui.options.TitledOptions;

import java.util.Properties;

// **********************************************************************
// Class LimitsOptions
// **********************************************************************
/**
 * The options page of the limits above which the program asks before it goes on: the number of
 * files ("&lt;group&gt;.maxFiles") and their total size ("&lt;group&gt;.maxLength", such as "1G").
 */
public class LimitsOptions extends TitledOptions
  {
    /**
     * Both limits of a group are written together; the file count is stored as a decimal string so
     * that getInt can parse it back.
     */
    public static void register(String group, Properties props, int maxFiles, String maxLength)
      {
        props.setProperty(group + ".maxFiles", String.valueOf(maxFiles));
        props.setProperty(group + ".maxLength", maxLength);
      }

    /** The most files processed without asking */
    public static int getInt(String group, Properties props, int def)
      {
        // The default is used only when the key is absent; a stored value that is not an integer
        // throws NumberFormatException.
        return Integer.parseInt(props.getProperty(group + ".maxFiles", String.valueOf(def)));
      }

    /** The most bytes processed without asking */
    public static String getString(String group, Properties props, String def)
      {
        // Returned unparsed, such as "1G".
        return props.getProperty(group + ".maxLength", def);
      }
  }
