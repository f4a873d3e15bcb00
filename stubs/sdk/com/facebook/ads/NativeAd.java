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
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad: plain placeholder texts for its placement, no images and no rating. Once a view
 * is registered, the impression is logged on the main thread, and a click on any of the
 * registered clickable views is the ad's click (onAdClicked).
 */
public class NativeAd implements Ad {

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private final String placementId;
    @Nullable
    private AdListener adListener;
    @Nullable
    private ImpressionListener impressionListener;
    private boolean loaded;
    @NonNull
    private final List<View> clickableViews = new ArrayList<>();

    public NativeAd(@NonNull Context context, @Nullable String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        this.adListener = adListener;
    }

    public void setImpressionListener(@Nullable ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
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
                        adListener.onError(NativeAd.this, new AdError(AdError.MISSING_PLACEMENT_ERROR_CODE));
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void registerViewForInteraction(@NonNull View view, @NonNull List<View> clickableViews) {
        unregisterView();
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            this.clickableViews.add(clickableView);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (impressionListener != null) {
                    impressionListener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    /**
     * Drops a load or impression still pending; the ad is no longer loaded.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }

    @NonNull
    public String getAdTitle() {
        // This title is fixed placeholder text in this stub, while the real SDK returns the title
        // delivered with the ad.
        return "Placeholder ad " + placementId;
    }

    @NonNull
    public String getAdBody() {
        return "A stand-in native ad.";
    }

    @NonNull
    public String getAdCallToAction() {
        return "Open";
    }

    /**
     * Always null in this stub, while the real SDK gives the ad's icon image.
     */
    @Nullable
    public Image getAdIcon() {
        return null;
    }

    @Nullable
    public Image getAdCoverImage() {
        return null;
    }

    @Nullable
    public Rating getAdStarRating() {
        return null;
    }

    public interface Image {
        String getUrl();
    }

    public interface Rating {
        double getValue();

        double getScale();
    }
}
