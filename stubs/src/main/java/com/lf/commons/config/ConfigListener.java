// Stand-in for the maker's config library: told when the configuration has been saved.
package com.lf.commons.config;

public interface ConfigListener {

    void configSaved(String key);
}
