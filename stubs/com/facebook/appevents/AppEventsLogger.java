/*
 * Stand-in for the Facebook SDK, an outside analytics service that cannot be had here: it keeps
 * what it is told and sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    public static boolean activated;

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        activated = true;
    }
}
