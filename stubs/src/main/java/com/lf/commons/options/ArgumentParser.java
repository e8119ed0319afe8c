// Stand-in for the maker's options library: parses command line arguments by their definitions.
// An option takes as many values as its arity says ("+": up to the next option); an undeclared
// "-name" is kept without values; every other argument is positional.
package com.lf.commons.options;

import com.lf.commons.util.ArgumentDefinition;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class ArgumentParser {

    /** The positional arguments */
    public static String[] getDeclarations(String[] args, ArgumentDefinition[] definitions) {
        Vector<String> positional = new Vector<>();
        scan(args, definitions, null, null, null, positional);
        return positional.toArray(new String[0]);
    }

    /**
     * Puts each option with its values into options ("-name" -> String[]); the options named in
     * multiple also get all their occurrences in additional ("-name" -> Vector of String[]).
     */
    public static void parse(String[] args, Hashtable options, String[] positional, Hashtable additional, String[] multiple) {
        scan(args, DEFINITIONS.get(), options, additional, multiple, new Vector<>());
    }

    /** The definitions of the last getDeclarations call, for parse */
    private static final ThreadLocal<ArgumentDefinition[]> DEFINITIONS = ThreadLocal.withInitial(() -> new ArgumentDefinition[0]);

    private static void scan(String[] args, ArgumentDefinition[] definitions, Hashtable options, Hashtable additional,
            String[] multiple, Vector<String> positional) {
        if (options == null) DEFINITIONS.set(definitions);
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            ArgumentDefinition definition = null;
            for (ArgumentDefinition candidate : definitions) if (arg.equals("-" + candidate.getName())) definition = candidate;
            if (definition == null && !arg.startsWith("-")) {
                positional.add(arg);
                continue;
            }
            int count = (definition == null) ? 0 : definition.getArity().equals("+") ? -1 : Integer.parseInt(definition.getArity());
            Vector<String> values = new Vector<>();
            while (i + 1 < args.length && (count < 0 ? !args[i + 1].startsWith("-") || values.isEmpty() : values.size() < count)) {
                values.add(args[++i]);
            }
            if (options == null) continue;
            String[] array = values.toArray(new String[0]);
            options.put(arg, array);
            if (multiple != null && Arrays.asList(multiple).contains(arg)) {
                Vector occurrences = (Vector) additional.computeIfAbsent(arg, key -> new Vector());
                occurrences.add(array);
            }
        }
    }
}
