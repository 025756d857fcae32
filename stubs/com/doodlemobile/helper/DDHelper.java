/*
 * Stand-in for the DoodleMobile ad helper, an outside ad service that cannot be had here.
 * It shows no ads; it records what the game asked of it so that a test can see it.
 */
package com.doodlemobile.helper;

import android.app.Activity;

public final class DDHelper {
    /** How often the store's rating page was asked for. */
    public static int ratingRequests;

    private DDHelper() {
    }

    public static void rating(Activity activity) {
        ratingRequests++;
    }
}
