// Stand-in for the maker's persistence library: something whose state is kept in a storage of
// "<unit>:<key>" values.
package com.lf.commons.persistence;

import com.lf.commons.config.Settings;

public interface Persistent {

    Settings getStorage();
}
