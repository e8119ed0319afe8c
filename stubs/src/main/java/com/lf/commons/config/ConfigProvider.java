// Stand-in for the maker's config library: named properties that a configuration offers the library.
package com.lf.commons.config;

public interface ConfigProvider {

    Object getProperty(String name, Object def);

    void setProperty(String name, Object value);
}
