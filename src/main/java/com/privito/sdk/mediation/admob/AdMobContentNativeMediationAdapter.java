/*
 * Adapts an AdMob native content ad to the SDK's native ad view in the same way as the app-install
 * adapter. forAdType limits the base loader to content ads and stores the delivered ad.
 * buildAdView, called from the base renderAdView, turns that ad into AdData, renders it into the
 * SDK view and wraps those views in a NativeContentAdView. Content ads here supply a logo instead
 * of an icon and no star rating, so the logo fills the icon slot and no rating is set. The stored
 * ad is destroyed when the activity is destroyed.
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
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdMobContentNativeMediationAdapter extends AdMobNativeMediationAdapter {

    /**
     * Written by the content-ad callback and null until then; while it is null, buildAdView
     * returns null.
     */
    @Nullable
    private NativeContentAd nativeAd;

    public AdMobContentNativeMediationAdapter(@NonNull Args args, @NonNull Context context,
                                       @NonNull MediationListener mediationListener,
                                       @NonNull MediationLogger mediationLogger) {
        super(args, context, mediationListener, mediationLogger);
    }

    @NonNull
    @Override
    protected AdLoader.Builder forAdType(@NonNull final AdLoader.Builder builder) {
        // Called from the base constructor before build(), so the content-ad listener is in place
        // before any load starts.
        return builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(final NativeContentAd nativeContentAd) {
                // Stored before reporting, so a render triggered by onBannerLoaded can already use
                // the ad.
                nativeAd = nativeContentAd;
                mediationListener.onBannerLoaded();
            }
        });
    }

    @Nullable
    @Override
    protected NativeAdView buildAdView(@NonNull final com.privito.sdk.banner.NativeAdView nativeAdView) {
        NativeContentAdView adView = null;
        if (nativeAd != null) {
            // Same mapping as for app-install ads, except that the icon slot takes getLogo and no
            // rating setter is added.
            final NativeAdData.AdData adData = new NativeAdData.AdData.Builder()
                    .setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            final NativeAd.Image image = nativeAd.getLogo();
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
                            // A null or empty list leaves the cover image unset; otherwise only
                            // the first image is used, whatever the list size.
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
                    .build();
            // Assets are drawn into the SDK's own views before those views are handed to the AdMob
            // wrapper below.
            nativeAdView.renderAdData(adData, adChoiceView, null);

            // The logo shows in the icon view, so that view is registered as the logo.
            adView = new NativeContentAdView(nativeAdView.getContext());
            adView.setLogoView(nativeAdView.getIconView());
            adView.setImageView(nativeAdView.getCoverImageView());
            adView.setHeadlineView(nativeAdView.getTitleView());
            adView.setBodyView(nativeAdView.getTextView());
            adView.setCallToActionView(nativeAdView.getCallToActionView());
            // Called after every asset view is set, so AdMob binds the ad to views that are
            // already registered.
            adView.setNativeAd(nativeAd);
        }
        return adView;
    }

    @Override
    @CallSuper
    @UiThread
    public void onActivityDestroyed() {
        // Base cleanup runs first, then the ad is released.
        super.onActivityDestroyed();
        invalidateAd();
    }

    @Override
    public void invalidateAd() {
        // Nothing to release when no content ad ever loaded.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
