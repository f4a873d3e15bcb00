/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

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
 * A banner view. A load shows a plain placeholder banner; a click on the placeholder is the ad's
 * click (onAdClicked).
 */
public class AdView extends FrameLayout implements Ad {

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private final String placementId;
    @NonNull
    private final AdSize adSize;
    @Nullable
    private AdListener adListener;

    public AdView(@NonNull Context context, @Nullable String placementId, @NonNull AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        this.adListener = adListener;
    }

    public void disableAutoRefresh() {
        // The placeholder never refreshes on its own.
    }

    /**
     * Delivers the placeholder later on the main thread, or fails when the placement id is empty.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (adListener != null) {
                        adListener.onError(AdView.this, new AdError(AdError.MISSING_PLACEMENT_ERROR_CODE));
                    }
                    return;
                }
                final TextView placeholder = Placeholders.placeholder(getContext(), placementId, new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onAdClicked(AdView.this);
                        }
                    }
                });
                final int height = adSize.height < 0 ? adSize.height
                        : Math.round(adSize.height * getResources().getDisplayMetrics().density);
                removeAllViews();
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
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
