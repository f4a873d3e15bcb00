package com.applovin.sdk;

/**
 * Stand-in for the AppLovin click callback (not the real SDK). Called on the main thread.
 */
public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
