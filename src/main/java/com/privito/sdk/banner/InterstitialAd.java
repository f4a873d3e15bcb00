/*
 * Runs a full-screen ad for an Activity on top of BaseBanner's load and show flow. Each load entry
 * point sets two flags, autoShow and delayedShow. The mediation callback reads them on load
 * success to decide whether to show at once, post a show, schedule it after the response's delay,
 * or wait for an explicit showAd call. adPending marks a loaded but not yet shown ad and gates the
 * posted show runnable, and pausing the Activity cancels a queued show.
 */
package com.privito.sdk.banner;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.List;

public class InterstitialAd extends BaseBanner {
    private boolean autoShow;
    private boolean delayedShow;
    @NonNull
    private final Activity activity;
    private int delaySeconds;

    private boolean adPending;
    private Handler showHandler;
    @NonNull
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the show when the ad was meanwhile shown or failed. The show is posted to the
            // main looper, and any further queued copies of this runnable are removed.
            if(adPending) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
                showHandler.removeCallbacks(this);
            }
        }
    };

    public InterstitialAd(@NonNull final Activity activity,
                          @NonNull final String adUnitId,
                          @Nullable final AdEventCallback adEventCallback) {
        super(activity, new BannerConfig(adUnitId, BannerType.FULLSCREEN), adEventCallback);
        this.activity = activity;
    }

    public InterstitialAd(final Activity activity, @NonNull final String adUnitId) {
        this(activity, adUnitId, null);
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        // Resets CLICK to INITIAL before the base resume logic runs, so that logic sees the ad in
        // its initial state.
        if(state == AdState.CLICK) {
            setState(AdState.INITIAL);
        }
        super.onActivityResumed();
    }

    @CallSuper
    @UiThread
    @Override
    public void onActivityPaused() {
        super.onActivityPaused();
        if(showHandler != null) {
            // Cancels a queued show so the ad is not shown while the Activity is paused; this
            // class does not reschedule it on resume.
            showHandler.removeCallbacks(showRunnable);
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        PrivitoLogger.info("Destroy banner ID: " + bannerConfig.getAdUnitId());
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    @Override
    public void loadAd() {
        // A plain load clears both flags, so a later success waits for an explicit showAd call.
        autoShow = false;
        delayedShow = false;
        super.loadAd();
    }

    /** @hide */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public void loadAndShow() {
        autoShow = true;
        delayedShow = false;
        super.loadAd();
    }

    /** @hide */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public void loadAndShowWithDelay() {
        autoShow = true;
        delayedShow = true;
        super.loadAd();
    }

    @UiThread
    @Override
    public void showAd() {
        super.showAd();
    }

    @NonNull
    @Override
    protected MediationAdapterRegistry.AdapterParams createAdapterParams() {
        return new MediationAdapterRegistry.FullScreenAdAdapterParams(activity, bannerConfig, new InterstitialCallback());
    }

    @Override
    protected void applyResponse(@NonNull final MediationResponse response) {
        // Stored before the base handles the response, so it is in place by the time
        // onLoadSucceeded reads it.
        this.delaySeconds = response.getDelaySeconds();
        super.applyResponse(response);
    }

    protected class InterstitialCallback extends BaseBanner.BannerMediationListener {

        protected InterstitialCallback() {
        }

        @Override
        public void onLoadSucceeded(@NonNull final MediationCommand mediationCommand) {
            super.onLoadSucceeded(mediationCommand);

            // Set after the base handler runs so the runnable sees a pending ad; onLoadFailed and
            // onShown clear it again.
            adPending = true;

            if (autoShow) {
                if(showHandler == null) {
                    // Created lazily on the first auto show; a Handler built without a looper
                    // argument binds to the calling thread's looper.
                    showHandler = new Handler();
                }

                if (delayedShow) {
                    // The remaining wait is lastLoadTime plus the delay minus the current uptime.
                    // For example, lastLoadTime 10000, uptime 12000 and delaySeconds 5 give 3000
                    // ms; zero or less means the window has passed.
                    long delay = lastLoadTime - SystemClock.uptimeMillis() + delaySeconds * 1000;
                    // A zero delay shows immediately rather than being treated as expired.
                    if (delaySeconds == 0) {
                        InterstitialAd.this.showAd();
                    } else if (delay > 0) {
                        showHandler.postDelayed(showRunnable, delay);
                    } else {
                        PrivitoLogger.debug("Banner isn't valid. Time for showing is out.");
                    }
                } else {
                    showHandler.post(showRunnable);
                }
            }
        }

        @Override
        public void onLoadFailed(@NonNull final MediationCommand mediationCommand, @NonNull final AdapterStatus adapterStatus) {
            adPending = false;
            super.onLoadFailed(mediationCommand, adapterStatus);
        }

        @Override
        public void onShown(@NonNull MediationCommand mediationCommand, @NonNull List<String> urls) {
            adPending = false;
            super.onShown(mediationCommand, urls);
        }
    }
}
