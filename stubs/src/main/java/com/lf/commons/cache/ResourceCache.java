// Stand-in for the maker's cache library: loads images by URL once and keeps them.
package com.lf.commons.cache;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class ResourceCache {

    private static final ResourceCache INSTANCE = new ResourceCache();
    private final Hashtable<Object, Object> images = new Hashtable<>();

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    /** The image at the URL (a String), as an ImageIcon */
    public Object get(Object url) {
        return images.computeIfAbsent(url, key -> {
            try {
                return new ImageIcon(new URL(String.valueOf(key)));
            } catch (Exception e) {
                return new ImageIcon();
            }
        });
    }
}
