// Stand-in for the maker's adapter library: turns values into text.
package com.lf.commons.adapter;

import java.util.Base64;

public class Adapters {

    public interface Adapter<T> {
        String marshal(T value);
    }

    /** The adapter for bytes: Base64 text */
    public static Adapter<byte[]> forType(Class<byte[]> type) {
        return value -> Base64.getEncoder().encodeToString(value);
    }
}
