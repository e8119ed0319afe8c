// Stand-in for the maker's application library: how many uses an ObjectFactory entry is kept for.
package com.lf.commons.app.policy;

public class CountPolicy {

    public CountPolicy(int count) {
    }
}
