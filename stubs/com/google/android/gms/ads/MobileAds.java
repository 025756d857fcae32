/*
 * Stand-in for Google Mobile Ads, an outside ad service that cannot be had here: it starts
 * nothing and reports no ad adapters.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    public static boolean initialized;

    private MobileAds() {
    }

    /**
     * The listener is called before initialize returns, whereas Google Mobile Ads calls it only
     * after its initialization finishes.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        Map<String, AdapterStatus> none = Collections.emptyMap();
        listener.onInitializationComplete(() -> none);
    }
}
