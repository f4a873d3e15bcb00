/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import standin.Placeholders;

/**
 * A fullscreen ad. show() opens a full-screen dialog holding a plain placeholder:
 * onInterstitialShown when the dialog shows, onInterstitialClicked on a click on the placeholder,
 * onInterstitialDismissed when the dialog is dismissed (for example by the back key).
 */
public class MoPubInterstitial {

    @NonNull
    private final Activity activity;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private final String adUnitId;
    @Nullable
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;
    @Nullable
    private Dialog dialog;

    public MoPubInterstitial(@NonNull Activity activity, @Nullable String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(@Nullable InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    /**
     * Loads later on the main thread, or fails when the ad unit id is empty.
     */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                ready = true;
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows a loaded ad once; does nothing otherwise.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        dialog = Placeholders.showDialog(activity, adUnitId, new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialClicked(MoPubInterstitial.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
    }

    /**
     * Drops a load still pending and the listener, and closes the dialog if it is open.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        interstitialAdListener = null;
        ready = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
