// Stand-in for the maker's wizard library: the step that chooses files ("SELECTION": the paths).
package com.lf.commons.wizard.steps;

import com.lf.commons.config.Settings;

import java.io.File;

import javax.swing.JFileChooser;

public class FileSelectionStep extends BasicStep {

    private final JFileChooser chooser = new JFileChooser();
    private Settings wizardData;

    public FileSelectionStep() {
        chooser.setControlButtonsAreShown(false);
        chooser.setName("fileChooser");
        add(chooser);
    }

    public void setDirectory(File directory) {
        chooser.setCurrentDirectory(directory);
    }

    /** A JFileChooser selection mode (0 files, 1 directories, 2 both) */
    public void setSelectionMode(int mode) {
        chooser.setFileSelectionMode(mode);
    }

    public void setMultiSelectionEnabled(boolean enabled) {
        chooser.setMultiSelectionEnabled(enabled);
    }

    /** The wizard's shared data; the selection is kept there too */
    public void setWizardData(Settings wizardData) {
        this.wizardData = wizardData;
    }

    public Settings getSettings() {
        File[] files = chooser.isMultiSelectionEnabled() ? chooser.getSelectedFiles()
                : (chooser.getSelectedFile() != null) ? new File[] { chooser.getSelectedFile() } : new File[0];
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getAbsolutePath();
        Settings settings = new Settings();
        settings.put("SELECTION", paths);
        if (wizardData != null) wizardData.put("SELECTION", paths);
        return settings;
    }

    public void onLeave() {
        getSettings();
    }

    public void configureUnit(String unitName, Settings settings) {
        String directory = (String) settings.read(unitName + ":directory", String.class);
        if (directory != null && new File(directory).isDirectory()) chooser.setCurrentDirectory(new File(directory));
    }

    public void storeUnit(String unitName, Settings settings) {
        settings.setValue(unitName + ":directory", chooser.getCurrentDirectory().getPath());
    }
}
