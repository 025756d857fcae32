/*
 * Starts the ad SDKs when the Android game activity is created and acts as the ad helper's
 * listener, supplying its ad unit configs and receiving its events. onCreate calls initializeAds,
 * which initializes AdMob's MobileAds first; its completion callback, logAdapterStatus, then
 * creates DoodleAds. If MobileAds.initialize throws an Error, DoodleAds is created at once
 * instead. The lifecycle overrides forward resume, pause and destroy to DoodleAds after the
 * framework call, and most listener callbacks are empty or only log.
 */
package app.chess;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.doodlemobile.helper.AdFormatType;
import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.BannerConfig;
import com.doodlemobile.helper.BannerSize;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;
import com.doodlemobile.helper.DoodleAdsMaxAmazonListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdsLauncherActivity extends AndroidApplication implements DoodleAdsListener {
    /**
     * Set by the first initializeAds call so every later call returns at once; because the swap is
     * atomic, two racing callers still let only one through.
     */
    public final AtomicBoolean initStarted = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the activity is set up before it is handed to the ad SDKs
        // as both Context and listener.
        this.initializeAds();
    }

    @Override
    public void onShowAmazonVideo(float v, float v1) {
    }

    @Override
    public void onShowAmazonInterstitial(float v, float v1) {
    }

    @Override
    public void onLoadMaxAmazonBanner(DoodleAdsMaxAmazonListener doodleAdsMaxAmazonListener) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the ad helper is dropped so the lifecycle callback still completes;
        // onPause and onDestroy follow the same pattern.
        try {
            DoodleAds.onResume();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            DoodleAds.onPause();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            DoodleAds.onDestroy();
        } catch (Exception e) {

        }
    }


    @Override
    public void onInterstitialAdLoadError(AdsType adsType, int errorCode) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getApsAppKey() {
        return "";
    }

    @Override
    public DAdsConfig[] getInterstitialConfigs() {
        // A single AdMob unit is the only interstitial source given to the helper.
        DAdsConfig interstitial = new DAdsConfig(AdsType.Admob, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        return new DAdsConfig[]{interstitial};
    }

    @Override
    public DAdsConfig[] getVideoAdsConfigs() {
        // No video ad units are configured here; null is returned rather than an empty array.
        return null;
    }


    @Override
    public BannerConfig[] getAdmobBannerConfigs() {
        // A single AdMob unit at the standard BANNER size.
        return new BannerConfig[]{
                new BannerConfig(AdsType.Admob, "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY", true, BannerSize.BANNER)
        };
    }

    @Override
    public Class getCustomEventAdapterClass(AdFormatType adFormatType) {
        return null;
    }

    @Override
    public Bundle getCustomEventExtrasBundle(AdFormatType adFormatType) {
        return null;
    }


    @Override
    public void onFacebookInterstitialDismissed() {

    }

    @Override
    public void onFacebookInterstitialDisplayed() {

    }

    @Override
    public void onFacebookLoggingImpression(AdsType adsType, float v, String s, String s1, String s2, String s3) {

    }

    @Override
    public void onFacebookVideoClosed() {

    }

    @Override
    public void onFacebookVideoCompleted() {

    }

    @Override
    public void onFacebookVideoLoggingImpression(AdsType adsType, float v, String s, String s1, String s2, String s3) {

    }

    @Override
    public void onInterstitialAdClosed() {

    }

    @Override
    public void onInterstitialAdEcpm(AdsType adsType, float v, String s, String s1, String s2, String s3) {

    }

    @Override
    public void onInterstitialAdLoaded() {

    }

    @Override
    public void onInterstitialAdShowed(AdsType adsType) {

    }

    @Override
    public void onVideoAdLoadError(AdsType adsType, int i) {

    }

    @Override
    public void onVideoAdsClosed(AdsType adsType) {
        Log.d("DoodleAds", " onVideoAdsClosed:" + adsType);
    }

    @Override
    public void onVideoAdsEcpm(AdsType adsType, float v, String s, String s1, String s2, String s3) {

    }

    @Override
    public void onVideoAdsReady(AdsType adsType) {
        Log.d("DoodleAds", " onVideoAdsReady:" + adsType);
    }

    @Override
    public void onVideoAdsShowed(AdsType adsType) {

    }

    @Override
    public void onVideoAdsShowedFailed(AdsType adsType) {

    }

    @Override
    public void onVideoAdsSkipped(AdsType adsType) {
        Log.d("DoodleAds", " onVideoAdsSkiped:" + adsType);
    }

    @Override
    public void onVideoShowStart(AdsType adsType) {

    }

    @Override
    public void onAdaptiveBannerHeight(int i) {

    }

    /**
     * Only the first call does work. On API 21 and above it starts AdMob asynchronously and
     * continues in logAdapterStatus. Only an Error is caught here, not an Exception; it falls back
     * to DoodleAds.onCreate without the set of initialized classes. On API 20 and below neither
     * path runs, so DoodleAds.onCreate is not called from here.
     */
    public final void initializeAds() {
        if (this.initStarted.getAndSet(true)) {
            return;
        }
        if (Build.VERSION.SDK_INT > 20) {
            try {
                MobileAds.initialize(this, status -> this.logAdapterStatus(status));
            } catch (Error e) {
                e.printStackTrace();
                DoodleAds.onCreate(this, this);
            }
        }

    }

    /**
     * Runs as the MobileAds completion callback. It logs each adapter's description and latency,
     * then creates DoodleAds with a set naming the MobileAds class; on the success path, this is
     * the only place DoodleAds.onCreate is called.
     */
    private void logAdapterStatus(InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            Log.d("DoodleAds", String.format(
                    "admob Adapter name: %s, Description: %s, Latency: %d",
                    adapterClass, status.getDescription(), status.getLatency()));
        }
        Set<String> initClass = new HashSet<>();
        initClass.add("com.google.android.gms.ads.MobileAds");
        DoodleAds.onCreate(this, this, initClass);
    }
}
