// Stand-in for the maker's config library: a configuration kept as a properties file in a
// directory. It holds the option groups ("<group>.<name>") and the state of registered units
// ("<unit>:<key>") in one store; registering a unit restores its state (a window's bounds, a
// SettingsReceiver's values) and unregistering or saving stores it.
package com.lf.commons.config;

import com.lf.commons.core.Commons;
import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.commons.persistence.Persistent;
import com.lf.commons.prefs.OptionsRegistry;
import com.lf.commons.registry.RegisteredUnit;
import com.lf.commons.props.SecureProperties;
import com.lf.commons.settings.SettingsReceiver;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public abstract class AbstractConfig implements Persistent, PropertySource, OptionsRegistry {

    protected File baseDir;
    protected File configDir;
    protected SecureProperties store = new SecureProperties();
    private File configFile;
    private final Hashtable<String, Object> units = new Hashtable<>();
    private final Hashtable<String, Object> options = new Hashtable<>();
    private final Hashtable<String, ConfigListener> listeners = new Hashtable<>();

    @I18nTexts({ @I18nText(key = "CONFIG_COMMENT", text = "Configuration") })
    public AbstractConfig() {
    }

    /** A configuration in the file of the directory; what the file holds is read at once */
    public AbstractConfig(File dir, String fileName) {
        baseDir = dir;
        configDir = dir;
        configFile = new File(dir, fileName);
        try (InputStream in = new FileInputStream(configFile)) {
            store.load(in);
        } catch (Exception e) {
            // no configuration yet
        }
    }

    protected void registerOptions(String group, Object page) {
        options.put(group, page);
        OptionsRegistry.REGISTERED.put(group, page);
    }

    protected Object getRegisteredOptions(String group) {
        return options.get(group);
    }

    protected void addConfigListener(String key, ConfigListener listener) {
        listeners.put(key, listener);
    }

    protected void addConfigListener(ConfigListener listener) {
        listeners.put(listener.getClass().getName(), listener);
    }

    protected void removeConfigListener(String key) {
        listeners.remove(key);
    }

    /** The live store of options and unit states */
    public Properties getStore() {
        return store;
    }

    public Properties getProperties() {
        return store;
    }

    /** The store as settings ("<unit>:<key>") */
    public Settings getStorage() {
        return new Settings(store);
    }

    protected File getCacheDir() {
        File cache = new File(configDir, "cache");
        cache.mkdirs();
        return cache;
    }

    protected void finalize() {
    }

    /**
     * Adds the default options that are missing (with reset, drops the store first) and restores
     * the state of the units registered so far.
     */
    public boolean load(boolean reset) {
        if (reset) store.clear();
        saveOptions();
        for (Map.Entry<String, Object> unit : units.entrySet()) configure(unit.getKey(), unit.getValue());
        return configFile != null && configFile.exists();
    }

    /** Stores the state of the registered units and writes the configuration file */
    public boolean save() {
        saveOptions();
        writeFileTypes();
        for (Map.Entry<String, Object> unit : units.entrySet()) keep(unit.getKey(), unit.getValue());
        Properties text = new Properties();
        for (Map.Entry<Object, Object> entry : store.entrySet()) {
            if (entry.getValue() instanceof String || entry.getValue() instanceof Number || entry.getValue() instanceof Boolean) {
                text.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        try (OutputStream out = new FileOutputStream(configFile)) {
            text.store(out, Commons.getText(AbstractConfig.class, "CONFIG_COMMENT"));
        } catch (Exception e) {
            return false;
        }
        for (Map.Entry<String, ConfigListener> listener : listeners.entrySet()) listener.getValue().configSaved(listener.getKey());
        return true;
    }

    protected void writeFileTypes() {
    }

    protected void saveOptions() {
    }

    /** Keeps a unit and restores its state */
    public void register(String unit, Object component) {
        units.put(unit, component);
        configure(unit, component);
    }

    /** Stores the state of a unit and forgets it */
    public void unregister(String unit) {
        Object component = units.remove(unit);
        if (component != null) keep(unit, component);
    }

    /** The registered units of the class */
    public RegisteredUnit[] getUnits(Class type) {
        java.util.Vector<RegisteredUnit> found = new java.util.Vector<>();
        for (Object component : units.values()) if (type.isInstance(component)) found.add((RegisteredUnit) component);
        return found.toArray(new RegisteredUnit[0]);
    }

    private void configure(String unit, Object component) {
        if (component instanceof SettingsReceiver) ((SettingsReceiver) component).configureUnit(unit, getStorage());
        String bounds = store.getProperty(unit + ":bounds");
        if (component instanceof Window && bounds != null) {
            String[] xywh = bounds.split(",");
            ((Window) component).setBounds(Integer.parseInt(xywh[0]), Integer.parseInt(xywh[1]), Integer.parseInt(xywh[2]),
                    Integer.parseInt(xywh[3]));
        }
    }

    private void keep(String unit, Object component) {
        if (component instanceof SettingsReceiver) ((SettingsReceiver) component).storeUnit(unit, getStorage());
        if (component instanceof Window && ((Window) component).isShowing()) {
            java.awt.Rectangle r = ((Window) component).getBounds();
            store.setProperty(unit + ":bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
        }
    }
}
