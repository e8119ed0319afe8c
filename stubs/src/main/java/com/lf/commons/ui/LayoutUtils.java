// Stand-in for the maker's UI library: layout helpers.
package com.lf.commons.ui;

import java.awt.Component;
import java.awt.Dimension;

public class LayoutUtils {

    /** Gives all components the preferred size of the largest of them */
    public static void alignSizes(Component[] components) {
        int width = 0, height = 0;
        for (Component component : components) {
            width = Math.max(width, component.getPreferredSize().width);
            height = Math.max(height, component.getPreferredSize().height);
        }
        for (Component component : components) component.setPreferredSize(new Dimension(width, height));
    }
}
