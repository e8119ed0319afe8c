// Stand-in for the maker's application library: one kind of object kept by an ObjectFactory, with
// its instance (null until created), when it was last used and how often.
package com.lf.commons.app;

import com.lf.commons.app.policy.CountPolicy;

import java.util.Date;

public class ObjectEntry {

    public Object instance;
    public Date lastAccess;
    public int accessCount;

    public ObjectEntry(Object instance, String key, String className, CountPolicy policy, Date lastAccess, int accessCount,
            int reserved) {
        this.instance = instance;
        this.lastAccess = lastAccess;
        this.accessCount = accessCount;
    }
}
