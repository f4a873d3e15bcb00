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
 * A placeholder content ad, without logo or images.
 */
public class NativeContentAd extends NativeAd {

    public NativeContentAd(@NonNull String adUnitId, @NonNull AdListener adListener) {
        super(adUnitId, adListener);
    }

    @Nullable
    public NativeAd.Image getLogo() {
        return null;
    }

    @NonNull
    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
