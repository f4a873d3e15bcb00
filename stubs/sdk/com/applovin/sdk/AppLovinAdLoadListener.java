package com.applovin.sdk;

/**
 * Stand-in for the AppLovin load callback (not the real SDK). The stand-in calls it on the main
 * thread.
 */
public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
