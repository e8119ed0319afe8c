// Stand-in for the maker's settings library: the host that registers settings receivers.
package com.lf.commons.settings;

public interface SettingsManager {
}
