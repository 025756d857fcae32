/*
 * Stand-in for a Play-services common type (the library is served only as an AAR, which this
 * build cannot use): a plain holder of the values the fragments in this tree construct it with.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        // Plain "code: message" here; the library's Status prints a labelled field list.
        return statusCode + ": " + statusMessage;
    }
}
