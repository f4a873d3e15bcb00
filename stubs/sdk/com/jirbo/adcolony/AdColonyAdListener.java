package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony ad callbacks (not the real SDK): started when the ad is on screen,
 * attempt finished when it is closed. Called on the main thread.
 */
public interface AdColonyAdListener {

    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
