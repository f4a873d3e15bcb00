/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A native ad of fixed fields: plain placeholder texts for its ad unit, no images, no privacy
 * icon URL and no rating.
 */
public class StaticNativeAd extends BaseNativeAd {

    @NonNull
    private final String adUnitId;

    StaticNativeAd(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @NonNull
    public String getTitle() {
        return "Placeholder ad " + adUnitId;
    }

    @NonNull
    public String getText() {
        return "A stand-in native ad.";
    }

    @NonNull
    public String getCallToAction() {
        return "Open";
    }

    @Nullable
    public String getIconImageUrl() {
        return null;
    }

    @Nullable
    public String getMainImageUrl() {
        return null;
    }

    @Nullable
    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    @Nullable
    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    @Nullable
    public Double getStarRating() {
        return null;
    }
}
