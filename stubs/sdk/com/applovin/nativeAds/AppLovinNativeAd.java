package com.applovin.nativeAds;

import android.content.Context;

/**
 * Stand-in for an AppLovin native ad (the real SDK is an ad network service this machine can't
 * have). The stand-in's ads are plain text: no icon, image, impression tracking or click URLs, so
 * nothing is downloaded and a click opens nothing.
 */
public class AppLovinNativeAd {

    private final String title;
    private final String descriptionText;
    private final String ctaText;
    private final float starRating;

    public AppLovinNativeAd(String title, String descriptionText, String ctaText, float starRating) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.ctaText = ctaText;
        this.starRating = starRating;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public float getStarRating() {
        return starRating;
    }

    public String getImpressionTrackingUrl() {
        return null;
    }

    /** A plain ad has no click target. */
    public void launchClickTarget(Context context) {
    }
}
