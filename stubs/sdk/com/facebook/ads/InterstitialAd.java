/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import standin.Placeholders;

/**
 * A fullscreen ad. show() opens a full-screen dialog holding a plain placeholder:
 * onInterstitialDisplayed when the dialog shows, onAdClicked on a click on the placeholder,
 * onInterstitialDismissed when the dialog is dismissed (for example by the back key).
 */
public class InterstitialAd implements Ad {

    @NonNull
    private final Context context;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private final String placementId;
    @Nullable
    private InterstitialAdListener adListener;
    private boolean loaded;
    @Nullable
    private Dialog dialog;

    public InterstitialAd(@NonNull Context context, @Nullable String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(@Nullable InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads later on the main thread, or fails when the placement id is empty.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (adListener != null) {
                        adListener.onError(InterstitialAd.this, new AdError(AdError.MISSING_PLACEMENT_ERROR_CODE));
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad once; does nothing otherwise.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Shown in a dialog here; Audience Network shows interstitials in its own activity.
        dialog = Placeholders.showDialog(context, placementId, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClicked(InterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Drops a load still pending and the listener, and closes the dialog if it is open.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        loaded = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
