// Stand-in for the maker's UI library: a part of the program that adds items to the context menu
// of the file lists and takes part in their filters.
package com.lf.commons.ui.filemanager;

import java.io.File;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

public interface FileMenuProvider {

    /** The menu items for selected files; a null item stands for a separator */
    JMenuItem[] buildMenuItems(File[] files);

    File[] filterFiles(File[] files, boolean selectable);

    File[] selectFiles(File[] files, boolean openable);

    File[] getSupportedFiles(File[] files);

    JMenuItem[] buildObjectMenuItems(FileObject[] objects);

    FileObject[] filterObjects(FileObject[] objects, boolean selectable);

    FileObject[] selectObjects(FileObject[] objects, boolean openable);

    FileObject[] getSupportedObjects(FileObject[] objects);
}
