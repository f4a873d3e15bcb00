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
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.Placeholders;

/**
 * A banner view. A load shows a plain placeholder banner of the set size; a click on the
 * placeholder opens the ad outside the app (onAdOpened, then onAdLeftApplication).
 */
public class AdView extends FrameLayout {

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This defaults to BANNER in this stub, while the real AdView throws on loadAd until a size is
     * set.
     */
    @NonNull
    private AdSize adSize = AdSize.BANNER;
    @Nullable
    private String adUnitId;
    @Nullable
    private AdListener adListener;

    public AdView(@NonNull Context context) {
        super(context);
    }

    public void setAdSize(@NonNull AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(@Nullable String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Delivers the placeholder later on the main thread, or fails when the ad unit id is empty.
     */
    public void loadAd(@NonNull AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                final TextView placeholder = Placeholders.placeholder(getContext(), adUnitId, new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onAdOpened();
                        }
                        if (adListener != null) {
                            adListener.onAdLeftApplication();
                        }
                    }
                });
                final float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(placeholder, new LayoutParams(Math.round(adSize.width * density),
                        Math.round(adSize.height * density)));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
        // The placeholder neither refreshes nor plays, so there is nothing to pause.
    }

    public void resume() {
        // Nothing was paused.
    }

    /**
     * Drops a load still pending, the listener and the placeholder.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }
}
