package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's settings (the real SDK is an ad network service this machine
 * can't have). The stand-in has nothing to set; the adapters only pass a fresh instance along.
 */
public class AppLovinSdkSettings {

    public AppLovinSdkSettings() {
    }
}
