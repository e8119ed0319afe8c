// Stand-in for the maker's registry library: a part of the program that is registered as a unit
// with the configuration and can be found there by its class.
package com.lf.commons.registry;

public interface RegisteredUnit {
}
