/*
 * Stand-in for a Play-services common type (the library is served only as an AAR, which this
 * build cannot use): a plain holder of the values the fragments in this tree construct it with.
 */
package com.google.android.gms.common.internal;

public final class TelemetryData {
    public final int apiCode;

    public TelemetryData(int apiCode) {
        this.apiCode = apiCode;
    }
}
