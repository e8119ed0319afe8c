// Stand-in for the maker's settings library: a control whose state is restored from and stored
// to a unit of the settings.
package com.lf.commons.settings;

import com.lf.commons.config.Settings;

public interface SettingsReceiver {

    void configureUnit(String unitName, Settings settings);

    void storeUnit(String unitName, Settings settings);

    void unitRegistered(SettingsManager manager, String unitName);

    void unitUnregistered(SettingsManager manager, String unitName);
}
