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
 * The view of a content ad.
 */
public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(@NonNull Context context) {
        super(context);
    }

    public void setLogoView(@Nullable View view) {
        addAssetView(view);
    }
}
