// Stand-in for the maker's swing library: loads icons by URL (kept by ResourceCache).
package com.lf.commons.swing;

import com.lf.commons.cache.ResourceCache;

import javax.swing.ImageIcon;

public class IconLoader {

    public static ImageIcon loadIcon(String url) {
        return (ImageIcon) ResourceCache.getInstance().get(url);
    }
}
