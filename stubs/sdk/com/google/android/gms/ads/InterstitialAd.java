/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters call. Not the real SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import standin.Placeholders;

/**
 * A fullscreen ad. show() opens a full-screen dialog holding a plain placeholder: onAdOpened when
 * the dialog shows, onAdLeftApplication on a click on the placeholder, onAdClosed when the dialog
 * is dismissed (for example by the back key).
 */
public class InterstitialAd {

    @NonNull
    private final Context context;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private String adUnitId;
    @Nullable
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(@NonNull Context context) {
        this.context = context;
    }

    public void setAdUnitId(@Nullable String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads later on the main thread, or fails when the ad unit id is empty.
     */
    public void loadAd(@NonNull AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This stub reports a failed load, while the real InterstitialAd throws on loadAd
                // until an ad unit id is set.
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Shows a loaded ad once; does nothing otherwise.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Placeholders.showDialog(context, adUnitId, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLeftApplication();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
