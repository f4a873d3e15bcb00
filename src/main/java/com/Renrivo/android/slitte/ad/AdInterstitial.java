/*
 * Adapts the SDK's full-screen interstitial ad to the app's IAdView type. Each lifecycle, load and
 * show call made through that type goes one-to-one to the matching inherited SDK method.
 */
package com.Renrivo.android.slitte.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.listeners.AdEventCallback;

public class AdInterstitial extends InterstitialAd implements IAdView {

    /**
     * Unlike the banner, no container is taken, and the callback may be null.
     */
    public AdInterstitial(@NonNull Activity activity, @NonNull String unitId, @Nullable AdEventCallback adEventCallback) {
        super(activity, unitId, adEventCallback);
    }

    @Override
    public void onPause() {
        onActivityPaused();
    }

    @Override
    public void onResume() {
        onActivityResumed();
    }

    @Override
    public void onDestroy() {
        onActivityDestroyed();
    }

    @Override
    public void load() {
        loadAd();
    }

    @Override
    public void show() {
        showAd();
    }
}
