/*
 * Stand-in for Google Mobile Ads, an outside ad service that cannot be had here: it starts
 * nothing and reports no ad adapters.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
