// Stand-in for the maker's util library: named values (name -> value).
package com.lf.commons.util;

import java.util.LinkedHashMap;

public class ValueMap extends LinkedHashMap<String, Object> {

    public ValueMap(int capacity) {
        super(Math.max(capacity, 1));
    }
}
