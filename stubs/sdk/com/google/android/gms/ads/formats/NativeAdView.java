/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters call. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the views that show a native ad's assets; once the ad is set, a click on any of those
 * views is the ad's click.
 */
public class NativeAdView extends FrameLayout {

    @NonNull
    private final List<View> assetViews = new ArrayList<>();

    public NativeAdView(@NonNull Context context) {
        super(context);
    }

    void addAssetView(@Nullable View view) {
        if (view != null) {
            assetViews.add(view);
        }
    }

    public void setImageView(@Nullable View view) {
        addAssetView(view);
    }

    public void setHeadlineView(@Nullable View view) {
        addAssetView(view);
    }

    public void setBodyView(@Nullable View view) {
        addAssetView(view);
    }

    public void setCallToActionView(@Nullable View view) {
        addAssetView(view);
    }

    public void setNativeAd(@NonNull final NativeAd nativeAd) {
        for (View view : assetViews) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    nativeAd.click();
                }
            });
        }
    }
}
