/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters call. Not the real SDK.
 */
package com.google.android.gms.ads;

/**
 * Receives an ad's events; each method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
