/*
 * Adapts an AdMob native app-install ad to the SDK's native ad view. The base class builds the
 * AdLoader and calls forAdType, which registers a listener that stores the delivered ad and
 * reports the load. Later the base renderAdView calls buildAdView, which copies the stored ad's
 * assets into an AdData and renders them into the SDK view. It then wraps those same views in a
 * NativeAppInstallAdView that registers each one with AdMob. Nothing can be built until the load
 * callback has run, and the stored ad is destroyed when the activity is destroyed.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

public class AdMobAppInstallNativeMediationAdapter extends AdMobNativeMediationAdapter {

    /**
     * Written only by the load callback in forAdType, read by buildAdView and destroyed by
     * invalidateAd; null until an ad has loaded.
     */
    @Nullable
    private NativeAppInstallAd nativeAd;

    public AdMobAppInstallNativeMediationAdapter(@NonNull Args args, @NonNull Context context,
                                          @NonNull MediationListener mediationListener,
                                          @NonNull MediationLogger mediationLogger) {
        super(args, context, mediationListener, mediationLogger);
    }

    @Override
    @NonNull
    protected AdLoader.Builder forAdType(@NonNull final AdLoader.Builder builder) {
        // Runs inside the base constructor, before build(), so the loader asks only for
        // app-install ads from its first request on.
        return builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(@Nullable final NativeAppInstallAd nativeAppInstallAd) {
                // The ad is stored before the load is announced, so rendering started from
                // onBannerLoaded already finds it.
                nativeAd = nativeAppInstallAd;
                mediationListener.onBannerLoaded();
            }
        });
    }

    @Nullable
    @Override
    protected NativeAdView buildAdView(@NonNull final com.privito.sdk.banner.NativeAdView nativeAdView) {
        // Stays null when no ad has loaded; the base renderAdView then logs an error and leaves
        // the SDK view as it is.
        NativeAppInstallAdView adView = null;
        if (nativeAd != null) {
            // Icon, cover image and rating are filled through Setter callbacks on their own
            // builders, while text fields are converted from CharSequence to String, keeping null
            // as null.
            final NativeAdData.AdData adData = new NativeAdData.AdData.Builder()
                    .setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            final NativeAd.Image image = nativeAd.getIcon();
                            if (image != null) {
                                builder.setUrl(image.getUri().toString())
                                        .setDrawable(image.getDrawable());
                            }
                            return builder;
                        }
                    })
                    .setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            // Only the first image becomes the cover; for example, with three
                            // images only images.get(0) supplies the URL and drawable, and a null
                            // or empty list leaves the builder untouched.
                            final List<NativeAd.Image> images = nativeAd.getImages();
                            if (images != null && !images.isEmpty()) {
                                final NativeAd.Image image = images.get(0);
                                builder.setUrl(image.getUri().toString())
                                        .setDrawable(image.getDrawable());
                            }
                            return builder;
                        }
                    })
                    .setTitle(nativeAd.getHeadline() == null ? null : nativeAd.getHeadline().toString())
                    .setText(nativeAd.getBody() == null ? null : nativeAd.getBody().toString())
                    .setCallToAction(nativeAd.getCallToAction() == null ? null : nativeAd.getCallToAction().toString())
                    .setStarRating(new NativeAdData.Setter<NativeAdData.AdData.Rating.Builder>() {
                        @Override
                        public NativeAdData.AdData.Rating.Builder set(@NonNull final NativeAdData.AdData.Rating.Builder builder) {
                            // The rating from the ad is passed to the builder unchanged.
                            return builder.setValue(nativeAd.getStarRating());
                        }
                    })
                    .build();
            // The SDK views are filled first, together with the shared adChoiceView, because the
            // AdMob view below only registers these views and does not draw the assets itself.
            nativeAdView.renderAdData(adData, adChoiceView, null);

            // Each SDK view is given its AdMob role so AdMob attributes clicks on it; setNativeAd
            // follows once every asset view is set.
            adView = new NativeAppInstallAdView(nativeAdView.getContext());
            adView.setIconView(nativeAdView.getIconView());
            adView.setImageView(nativeAdView.getCoverImageView());
            adView.setHeadlineView(nativeAdView.getTitleView());
            adView.setBodyView(nativeAdView.getTextView());
            adView.setCallToActionView(nativeAdView.getCallToActionView());
            adView.setStarRatingView(nativeAdView.getStarRatingView());
            adView.setNativeAd(nativeAd);
        }
        return adView;
    }

    @Override
    @CallSuper
    @UiThread
    public void onActivityDestroyed() {
        // The base cleanup, which stops impression tracking, runs before the ad is released.
        super.onActivityDestroyed();
        invalidateAd();
    }

    @Override
    public void invalidateAd() {
        // Nothing is released when no app-install ad ever loaded.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
