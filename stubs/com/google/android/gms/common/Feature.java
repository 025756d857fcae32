/*
 * Stand-in for a Play-services common type (the library is served only as an AAR, which this
 * build cannot use): a plain holder of the values the fragments in this tree construct it with.
 */
package com.google.android.gms.common;

public final class Feature {
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
