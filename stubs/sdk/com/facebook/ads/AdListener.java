/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

/**
 * Receives an ad's load result and clicks.
 */
public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
