package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin interstitial factory (the real SDK is an ad network service this
 * machine can't have). It needs an Activity to show in; for any other context it returns null.
 */
public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return context instanceof Activity ? new AppLovinInterstitialAdDialog((Activity) context) : null;
    }
}
