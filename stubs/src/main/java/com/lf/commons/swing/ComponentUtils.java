// Stand-in for the maker's swing library: helpers for component trees.
package com.lf.commons.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

public class ComponentUtils {

    /** Adds the components under container whose class has the given name */
    public static void collectComponents(Container container, Vector found, String className) {
        for (Component child : container.getComponents()) {
            if (child.getClass().getName().equals(className)) found.add(child);
            if (child instanceof Container) collectComponents((Container) child, found, className);
        }
    }

    /** Lets go of collected components */
    public static void release(Vector components) {
        components.clear();
    }
}
