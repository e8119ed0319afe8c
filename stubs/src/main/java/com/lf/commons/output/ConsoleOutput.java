// Stand-in for the maker's output library: prints task messages to the console.
package com.lf.commons.output;

import java.util.Vector;

public class ConsoleOutput {

    /**
     * Prints the messages after index last ("err" ones to standard error) and returns the index
     * of the last one printed.
     */
    public static int printFrom(Vector messages, int last) {
        int size = messages.size();
        for (int i = last + 1; i < size; i++) {
            String[] message = (String[]) messages.get(i);
            String text = message[0].endsWith("\n") ? message[0] : message[0] + System.lineSeparator();
            if ("err".equals(message[1])) System.err.print(text);
            else System.out.print(text);
        }
        System.out.flush();
        return size - 1;
    }
}
