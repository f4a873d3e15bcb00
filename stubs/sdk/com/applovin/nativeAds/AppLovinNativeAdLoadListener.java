package com.applovin.nativeAds;

import java.util.List;

/**
 * Stand-in for the AppLovin native load callback (not the real SDK). The stand-in calls it on the
 * main thread.
 */
public interface AppLovinNativeAdLoadListener {

    void onNativeAdsLoaded(List<AppLovinNativeAd> ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
