/*
 * Adapts the SDK's standard ad, which is placed in a caller-supplied container, to the app's
 * IAdView type. Each lifecycle, load and show call made through that type goes one-to-one to the
 * matching inherited SDK method.
 */
package com.Renrivo.android.slitte.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.listeners.AdEventCallback;

public class AdBanner extends StandardAd implements IAdView {

    public AdBanner(@NonNull Activity activity, @NonNull ViewGroup adContainer, @NonNull String unitId, @NonNull AdEventCallback adEventCallback) {
        super(activity, adContainer, unitId, adEventCallback);
    }

    /**
     * The owner must relay the activity's lifecycle to this class; it tracks none on its own.
     */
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
