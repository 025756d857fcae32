/*
 * Stand-in for Google Mobile Ads, an outside ad service that cannot be had here: it starts
 * nothing and reports no ad adapters.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
