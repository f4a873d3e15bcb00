package com.applovin.sdk;

/**
 * Stand-in for the AppLovin ad sizes (not the real SDK); the adapters only load interstitials.
 */
public enum AppLovinAdSize {
    INTERSTITIAL
}
