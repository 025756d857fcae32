/*
 * Stand-in for the DoodleMobile ad helper, an outside ad service that cannot be had here.
 * It shows no ads; it records what the game asked of it so that a test can see it.
 */
package com.doodlemobile.helper;

import android.app.Activity;

import java.util.Set;

public final class DoodleAds {
    /** The listener given to onCreate; null until the ads were started. */
    public static DoodleAdsListener listener;
    /** The ad networks already started, as onCreate was told. */
    public static Set<String> initialized;
    public static int interstitialsShown;
    public static boolean bannerShown;
    public static boolean resumed;

    private DoodleAds() {
    }

    public static void onCreate(Activity activity, DoodleAdsListener adsListener) {
        listener = adsListener;
    }

    public static void onCreate(Activity activity, DoodleAdsListener adsListener, Set<String> initializedNetworks) {
        initialized = initializedNetworks;
        onCreate(activity, adsListener);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void onDestroy() {
        listener = null;
    }

    public static void showInterstitial() {
        interstitialsShown++;
    }

    public static void showBanner(boolean show) {
        bannerShown = show;
    }
}
