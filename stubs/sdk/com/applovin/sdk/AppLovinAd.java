package com.applovin.sdk;

/**
 * Stand-in for an AppLovin full-screen ad (not the real SDK): a plain handle that a load listener
 * receives and the interstitial dialog shows.
 */
public interface AppLovinAd {
}
