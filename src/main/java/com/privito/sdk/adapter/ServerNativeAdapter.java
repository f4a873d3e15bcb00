/*
 * Shows a server-supplied native ad. loadAd fetches its images, keeps the resulting ad data and
 * reports success or failure. renderAdView fills the host view with that data, starts impression
 * tracking and sets click handling. The ImpressionTracker calls recordImpression, which forwards
 * the impression URLs; the first click forwards the click URLs, invalidates the adapter and opens
 * the destination URL. invalidateAd sets the destroyed flag, stops the tracker and cancels image
 * loading, after which clicks do nothing.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.ImpressionTracker;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeAdImageLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.ImageLoaderDispatcher;

import java.util.Collection;

public class ServerNativeAdapter implements ImpressionTracker.ImpressionInterface, NativeMediationAdapter {

    @NonNull
    private final Context context;
    @NonNull
    private final ShowAdCommand showAdCommand;
    @NonNull
    private final MediationChain.Listener mediationListener;
    @NonNull
    private final MediationLogger mediationLogger;

    @NonNull
    private final NativeAdData nativeAdData;
    protected boolean destroyed;
    @NonNull
    private final ImpressionTracker impressionTracker;
    @NonNull
    private final NativeAdImageLoader imageLoader;
    private boolean impressionRecorded;
    private boolean clickRecorded;

    @Nullable
    private NativeAdData.AdData adData;

    public ServerNativeAdapter(@NonNull Context context, @NonNull ShowAdCommand showAdCommand,
                               @NonNull MediationChain.Listener listener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Native data is required up front, because loadAd and the click and impression paths read
        // it without null checks.
        if (showAdCommand.getNativeData() == null) {
            throw new InvalidConfigurationException("Received wrong data for server native controller");
        }
        this.context = context;
        this.showAdCommand = showAdCommand;
        this.mediationListener = listener;
        this.mediationLogger = mediationLogger;
        this.nativeAdData = showAdCommand.getNativeData();
        this.impressionTracker = new ImpressionTracker(context);
        this.imageLoader = new NativeAdImageLoader(context.getResources(), new ImageLoaderDispatcher(context));
    }

    @UiThread
    public void onActivityPaused() {
        // do nothing
    }

    @UiThread
    public void onActivityResumed() {
        // do nothing
    }

    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    public void loadAd() {
        mediationListener.onLoadStarted(showAdCommand, NetworkTimeout.STANDARD);
        imageLoader.load(nativeAdData.adData, new NativeAdImageLoader.Listener() {
            @Override
            public void onAllImageLoaded(@NonNull NativeAdData.AdData newAdData) {
                adData = newAdData;
                mediationListener.onLoadSucceeded(showAdCommand);
            }

            @Override
            public void onFailedToLoad() {
                // Any image failure is reported as the generic ERROR status.
                mediationListener.onLoadFailed(showAdCommand, AdapterStatus.ERROR);
            }
        });
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        invalidateAd();
        mediationListener.onLoadFailed(showAdCommand, status);
    }

    @UiThread
    public void showAd() {
        throw new UnsupportedOperationException();
    }

    @UiThread
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions options) {
        // Rendering before a successful load only logs an error; nothing is thrown and no listener
        // is called.
        if (adData == null) {
            mediationLogger.error("[Privito] nativeAd does not available for showing");
        } else {
            adView.renderAdData(adData);
            impressionTracker.addView(adView, this, visibilityChecker, options);
            // Only the views the ad view lists as clickable open the destination.
            setClickListeners(adView.getClickableViews());
        }
    }

    @Override
    public void invalidateAd() {
        // Setting destroyed makes the click handlers no-ops; nothing here clears it, so the
        // adapter is not reusable after invalidation.
        destroyed = true;
        impressionTracker.destroy();
        imageLoader.cancel();
    }

    @Override
    public void recordImpression(View view) {
        // Impression URLs come from the command's native data, not from the loaded adData.
        mediationListener.onShown(showAdCommand, nativeAdData.callbacks.impressionUrls);
    }

    @Override
    public boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    @Override
    public void setImpressionRecorded() {
        impressionRecorded = true;
    }

    private void setClickListeners(@NonNull Collection<View> views) {
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks after invalidation do nothing, including any second click, since the
                    // first one invalidates; clickRecorded also limits the click report to one.
                    if (!destroyed) {
                        if (!clickRecorded) {
                            clickRecorded = true;
                            mediationListener.onClicked(showAdCommand, nativeAdData.callbacks.clickUrls);
                        }
                        // The adapter is invalidated before the destination opens, which stops
                        // impression tracking and image loading.
                        invalidateAd();
                        nativeAdData.openDestinationUrl(context);
                    }
                }
            });
        }
    }
}
