/*
 * Stand-in for a Play-services common type (the library is served only as an AAR, which this
 * build cannot use): a plain holder of the values the fragments in this tree construct it with.
 */
package com.google.android.gms.common.server;

public final class FavaDiagnosticsEntity {
    public final int versionCode;
    public final String namespace;
    public final int value;

    public FavaDiagnosticsEntity(int versionCode, String namespace, int value) {
        this.versionCode = versionCode;
        this.namespace = namespace;
        this.value = value;
    }
}
