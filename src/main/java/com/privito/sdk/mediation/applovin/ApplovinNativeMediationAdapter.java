/*
 * Loads one AppLovin native ad and turns its title, text, call to action and optional icon, image
 * and rating into mediation AdData. Images are downloaded through NativeAdImageLoader, and the
 * load is reported only after they finish. renderAdView fills the given view, registers it with
 * ImpressionTracker with this class as the callback, and attaches click handlers. An impression
 * fires the ad's tracking-URL postback and onBannerShow; a click is reported once, invalidates the
 * adapter, then opens the click target. The base isDestroyed flag gates the callbacks, and
 * invalidateAd also stops the tracker and any pending image loads.
 */
package com.privito.sdk.mediation.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.ImpressionTracker;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeAdImageLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.ImageLoaderDispatcher;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ApplovinNativeMediationAdapter extends BaseApplovinMediationAdapter implements NativeMediationAdapter,
        ImpressionTracker.ImpressionInterface, AppLovinNativeAdLoadListener {

    /**
     * One loader per adapter; invalidateAd cancels its pending downloads.
     */
    @NonNull
    private final NativeAdImageLoader imageLoader;
    /**
     * Watches rendered views and calls recordImpression on this adapter through
     * ImpressionInterface; it is destroyed on invalidation.
     */
    @NonNull
    private final ImpressionTracker impressionTracker;
    /**
     * First ad of the loaded list, assigned on the main thread; it supplies the impression URL and
     * the click target.
     */
    @Nullable
    private AppLovinNativeAd nativeAd;
    /**
     * Null until every image has loaded; while null, renderAdView logs an error and renders
     * nothing.
     */
    @Nullable
    private NativeAdData.AdData adData;
    /**
     * Exposed to the tracker through isImpressionRecorded and set only by setImpressionRecorded.
     */
    private boolean impressionRecorded;
    /**
     * Shared by all clickable views so that onBannerClicked fires at most once.
     */
    private boolean clickRecorded;

    public ApplovinNativeMediationAdapter(@NonNull Context context,
                                          @NonNull Map<String, String> serverParameters,
                                          @NonNull MediationListener mediationListener,
                                          @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        super(context, serverParameters, mediationListener, mediationLogger);
        impressionTracker = new ImpressionTracker(context);
        imageLoader = new NativeAdImageLoader(context.getResources(), new ImageLoaderDispatcher(context));
    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void loadAd() {
        // Requests exactly one ad; the results come back to onNativeAdsLoaded or
        // onNativeAdsFailedToLoad on this object.
        sdk.getNativeAdService().loadNativeAds(1, this);
    }

    @Override
    public void interruptLoadAd(AdapterStatus reason) {
        invalidateAd();
    }

    /**
     * Native ads are shown through renderAdView, so there is nothing to do here.
     */
    @Override
    public void showAd() {

    }

    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        if (adData == null) {
            mediationLogger.error("[AppLovin] nativeAd does not available for showing");
        } else {
            // Tracking and click handlers are attached only when there is data to render.
            nativeAdView.renderAdData(adData);
            impressionTracker.addView(nativeAdView, this, visibilityChecker, impressionOptions);
            setClickEvent(nativeAdView.getClickableViews());
        }
    }

    @Override
    public void invalidateAd() {
        // After this, load results, impressions and clicks are dropped, and both the tracker and
        // the image downloads are stopped.
        isDestroyed = true;
        impressionTracker.destroy();
        imageLoader.cancel();
    }

    @Override
    public void onNativeAdsLoaded(final List<AppLovinNativeAd> list) {
        // Posted to the main looper so the builder and image loader run on the UI thread;
        // isDestroyed is read when the task runs, not when the SDK called back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed && list != null && !list.isEmpty()) {
                    // Only the first ad is used; any extra ads in the list are ignored.
                    nativeAd = list.get(0);
                    if (nativeAd != null) {
                        NativeAdData.AdData.Builder builder = new NativeAdData.AdData.Builder()
                                .setTitle(nativeAd.getTitle())
                                .setText(nativeAd.getDescriptionText())
                                .setCallToAction(nativeAd.getCtaText());
                        final String iconUrl = nativeAd.getIconUrl();
                        // The icon is set only for a non-empty URL; otherwise the AdData has no
                        // icon.
                        if (!TextUtils.isEmpty(iconUrl)) {
                            builder.setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                @Override
                                public NativeAdData.AdData.Image.Builder set(
                                        @NonNull NativeAdData.AdData.Image.Builder builder) {
                                    return builder.setUrl(iconUrl);
                                }
                            });
                        }
                        final String imageUrl = nativeAd.getImageUrl();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            builder.setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                @Override
                                public NativeAdData.AdData.Image.Builder set(
                                        @NonNull NativeAdData.AdData.Image.Builder builder) {
                                    return builder.setUrl(imageUrl);
                                }
                            });
                        }
                        final double adStarRating = nativeAd.getStarRating();
                        // A rating of 0 counts as absent: 4.5 is passed on, while 0.0 leaves the
                        // rating unset.
                        if (adStarRating != 0) {
                            builder.setStarRating(new NativeAdData.Setter<NativeAdData.AdData.Rating.Builder>() {
                                @Override
                                public NativeAdData.AdData.Rating.Builder set(
                                        @NonNull NativeAdData.AdData.Rating.Builder builder) {
                                    return builder.setValue(adStarRating);
                                }
                            });
                        }
                        // adData is assigned before onBannerLoaded, so a renderAdView call made
                        // from that callback already finds the data.
                        imageLoader.load(builder.build(), new NativeAdImageLoader.Listener() {
                            @Override
                            public void onAllImageLoaded(@NonNull NativeAdData.AdData newAdData) {
                                adData = newAdData;
                                mediationListener.onBannerLoaded();
                            }

                            @Override
                            public void onFailedToLoad() {
                                // An image failure is always reported as ERROR, with no SDK code
                                // to map.
                                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onNativeAdsFailedToLoad(int errorCode) {
        // Not posted to the main looper, unlike the success path; the code goes through the base
        // mapping to EMPTY or ERROR.
        if (!isDestroyed) {
            mediationListener.onFailedToLoad(getResponseStatus(errorCode));
        }
    }

    @Override
    public void recordImpression(View view) {
        // This method does not set impressionRecorded itself; the flag changes only through
        // setImpressionRecorded.
        if (!isDestroyed && !impressionRecorded) {
            if (nativeAd != null) {
                final String impressionUrl = nativeAd.getImpressionTrackingUrl();
                // The postback is fired with a null listener, so its outcome is not observed.
                sdk.getPostbackService().dispatchPostbackAsync(impressionUrl, null);
            }
            mediationListener.onBannerShow();
        }
    }

    @Override
    public boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    @Override
    public void setImpressionRecorded() {
        impressionRecorded = true;
    }

    private void setClickEvent(@NonNull Collection<View> views) {
        for (View clickableView : views) {
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDestroyed) {
                        if (!clickRecorded) {
                            clickRecorded = true;
                            mediationListener.onBannerClicked();
                        }
                        // Invalidating before opening the target makes every later click on any of
                        // these views a no-op and stops impression tracking.
                        invalidateAd();
                        if (nativeAd != null) {
                            // Opens the ad's click target using the context kept by the base
                            // class.
                            nativeAd.launchClickTarget(context);
                        }
                    }
                }
            });
        }
    }
}
