package com.applovin.sdk;

/**
 * Stand-in for the AppLovin display callback (not the real SDK): shown, then hidden when the user
 * closes the ad. Called on the main thread.
 */
public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
