// Stand-in for the maker's application library: how many uses an ObjectFactory entry is kept for.
package com.lf.commons.app.policy;

public class CountPolicy {

    private final int count;

    public CountPolicy(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
