/*
 * The lifecycle a chain drives on one network's ad: loading, which may be interrupted with a
 * status, showing, the host Activity's lifecycle, and rendering into a native view under given
 * visibility and impression rules.
 */
package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

import com.privito.sdk.banner.NativeAdView;

/**
 * The lifecycle of one network's ad, as MediationChain drives it.
 */
public interface MediationAdapter {

    void loadAd();

    void showAd();

    void invalidateAd();

    void interruptLoadAd(AdapterStatus status);

    void onActivityResumed();

    void onActivityPaused();

    void onActivityDestroyed();

    void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker,
                      @NonNull ImpressionOptions impressionOptions);
}
