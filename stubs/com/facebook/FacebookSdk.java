/*
 * Stand-in for the Facebook SDK, an outside analytics service that cannot be had here: it keeps
 * what it is told and sends nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static String applicationId;
    public static boolean initialized;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
