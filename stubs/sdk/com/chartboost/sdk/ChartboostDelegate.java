package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost callbacks (the real SDK is an ad network service this machine can't
 * have). Chartboost calls the one delegate set through {@link Chartboost#setDelegate} on the main
 * thread; every callback does nothing until overridden.
 */
public abstract class ChartboostDelegate {

    public void didInitialize() {
    }

    /**
     * This stub never asks; Chartboost asks before each interstitial request.
     */
    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didFailToRecordClick(String uri, CBError.CBClickError error) {
    }

    public void willDisplayVideo(String location) {
    }
}
