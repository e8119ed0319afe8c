// Stand-in for the maker's util library: a command line option and how many values it takes
// ("0", "1", "2", or "+" for one or more).
package com.lf.commons.util;

public class ArgumentDefinition {

    private final String name;
    private final String arity;

    public ArgumentDefinition(String name, String arity) {
        this.name = name;
        this.arity = arity;
    }

    public String getName() {
        return name;
    }

    public String getArity() {
        return arity;
    }
}
