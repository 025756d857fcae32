/*
 * Stand-in for a Play-services common type (the library is served only as an AAR, which this
 * build cannot use): a plain holder of the values the fragments in this tree construct it with.
 */
package com.google.android.gms.common.data;

import android.database.CursorWindow;
import android.os.Bundle;

public final class DataHolder {
    public final int versionCode;
    public final String[] columns;
    public final CursorWindow[] windows;
    public final int statusCode;
    public final Bundle metadata;
    /** First row of each window, and the row count of all; set by u(). */
    public int[] windowStartRows;
    public int rowCount;

    public DataHolder(int versionCode, String[] columns, CursorWindow[] windows, int statusCode, Bundle metadata) {
        this.versionCode = versionCode;
        this.columns = columns;
        this.windows = windows;
        this.statusCode = statusCode;
        this.metadata = metadata;
    }

    /** Indexes the windows: where each one starts, and how many rows they hold in all. */
    public void u() {
        int count = windows == null ? 0 : windows.length;
        windowStartRows = new int[count];
        rowCount = 0;
        for (int i = 0; i < count; i++) {
            windowStartRows[i] = rowCount;
            rowCount += windows[i].getNumRows();
        }
    }
}
