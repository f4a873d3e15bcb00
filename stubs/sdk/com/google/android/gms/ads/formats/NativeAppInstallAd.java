/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters call. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

/**
 * A placeholder app-install ad, without icon, images or rating.
 */
public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(@NonNull String adUnitId, @NonNull AdListener adListener) {
        super(adUnitId, adListener);
    }

    @Nullable
    public NativeAd.Image getIcon() {
        return null;
    }

    @NonNull
    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    @Nullable
    public Double getStarRating() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
