/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters call. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * The view of an app-install ad; it also has an icon and a star rating.
 */
public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(@NonNull Context context) {
        super(context);
    }

    public void setIconView(@Nullable View view) {
        addAssetView(view);
    }

    public void setStarRatingView(@Nullable View view) {
        addAssetView(view);
    }
}
