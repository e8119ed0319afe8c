// Stand-in for the maker's argument library: reading parsed command line options ("-name" ->
// String[] of values) and writing them.
package com.lf.commons.args;

import java.util.Hashtable;

public class ArgumentTools {

    /** True if the option is present; with remove, it is consumed */
    public static boolean hasFlag(Hashtable options, String name, boolean remove) {
        boolean present = options.containsKey(name);
        if (remove) options.remove(name);
        return present;
    }

    /** The values of the option joined by blanks, or def if it is absent; with remove, it is consumed */
    public static String getValue(Hashtable options, String name, String def, boolean remove) {
        String[] values = (String[]) (remove ? options.remove(name) : options.get(name));
        return (values == null || values.length == 0) ? def : String.join(" ", values);
    }

    /** The value of the option, or null */
    public static String getString(Hashtable options, String name, boolean remove) {
        return getValue(options, name, null, remove);
    }

    /** The argument after the token, or null */
    public static String getValueAfter(String[] args, String token) {
        for (int i = 0; i < args.length - 1; i++) if (args[i].equals(token)) return args[i + 1];
        return null;
    }

    /** The arguments with "--name" written as "-name" */
    public static String[] convertArguments(String[] args) {
        String[] converted = args.clone();
        for (int i = 0; i < converted.length; i++) {
            if (converted[i].startsWith("--") && converted[i].length() > 2) converted[i] = converted[i].substring(1);
        }
        return converted;
    }

    /** The value in double quotes */
    public static String quote(String value) {
        return "\"" + value + "\"";
    }
}
