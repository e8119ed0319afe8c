// Stand-in for the maker's swing library: loads icons by URL and keeps them.
package com.lf.commons.swing;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class IconLoader {

    private static final Hashtable<String, ImageIcon> ICONS = new Hashtable<>();

    public static ImageIcon loadIcon(String url) {
        return ICONS.computeIfAbsent(url, key -> {
            try {
                return new ImageIcon(new URL(key));
            } catch (Exception e) {
                return new ImageIcon();
            }
        });
    }
}
