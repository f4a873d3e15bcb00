/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters call. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;

/**
 * A loaded native ad: plain placeholder texts for its ad unit and no images.
 */
public abstract class NativeAd {

    @NonNull
    private final String adUnitId;
    @Nullable
    private AdListener adListener;

    NativeAd(@NonNull String adUnitId, @NonNull AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    @NonNull
    public CharSequence getHeadline() {
        return "Placeholder ad " + adUnitId;
    }

    @NonNull
    public CharSequence getBody() {
        return "A stand-in native ad.";
    }

    @NonNull
    public CharSequence getCallToAction() {
        return "Open";
    }

    /**
     * A click on one of the ad's views opens the ad outside the app: onAdOpened, then
     * onAdLeftApplication. Nothing after destroy().
     */
    void click() {
        if (adListener != null) {
            adListener.onAdOpened();
        }
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    public void destroy() {
        adListener = null;
    }

    public abstract static class Image {

        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
