// Stand-in for the maker's config library: a configuration that keeps its options as properties.
package com.lf.commons.config;

import java.util.Properties;

public interface PropertySource {

    Properties getProperties();
}
