/*
 * Stand-in for the DoodleMobile ad helper, an outside ad service that cannot be had here.
 * It shows no ads; it records what the game asked of it so that a test can see it.
 */
package com.doodlemobile.helper;

import android.app.Activity;
import android.os.Bundle;

/**
 * Callbacks and config getters for an ad helper; in this tree DoodleAds.onCreate only stores the
 * implementation and onDestroy clears it, so none of these methods is ever called.
 */
public interface DoodleAdsListener {
    void onShowAmazonVideo(float v, float v1);
    void onShowAmazonInterstitial(float v, float v1);
    void onLoadMaxAmazonBanner(DoodleAdsMaxAmazonListener listener);
    void onInterstitialAdLoadError(AdsType adsType, int errorCode);
    Activity getActivity();
    String getApsAppKey();
    DAdsConfig[] getInterstitialConfigs();
    DAdsConfig[] getVideoAdsConfigs();
    BannerConfig[] getAdmobBannerConfigs();
    Class getCustomEventAdapterClass(AdFormatType adFormatType);
    Bundle getCustomEventExtrasBundle(AdFormatType adFormatType);
    void onFacebookInterstitialDismissed();
    void onFacebookInterstitialDisplayed();
    void onFacebookLoggingImpression(AdsType adsType, float v, String s, String s1, String s2, String s3);
    void onFacebookVideoClosed();
    void onFacebookVideoCompleted();
    void onFacebookVideoLoggingImpression(AdsType adsType, float v, String s, String s1, String s2, String s3);
    void onInterstitialAdClosed();
    void onInterstitialAdEcpm(AdsType adsType, float v, String s, String s1, String s2, String s3);
    void onInterstitialAdLoaded();
    void onInterstitialAdShowed(AdsType adsType);
    void onVideoAdLoadError(AdsType adsType, int i);
    void onVideoAdsClosed(AdsType adsType);
    void onVideoAdsEcpm(AdsType adsType, float v, String s, String s1, String s2, String s3);
    void onVideoAdsReady(AdsType adsType);
    void onVideoAdsShowed(AdsType adsType);
    void onVideoAdsShowedFailed(AdsType adsType);
    void onVideoAdsSkipped(AdsType adsType);
    void onVideoShowStart(AdsType adsType);
    void onAdaptiveBannerHeight(int i);
}
