package com.privito.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.List;

/**
 * Video ad holder.
 */
public class VideoAd extends BaseBanner {
    private boolean adInProgress;
    public boolean show;
    @NonNull
    private final Activity activity;
    @NonNull
    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            // The ad is shown only while a loaded ad is still waiting; a failure or a shown ad
            // clears adInProgress, which cancels a queued show.
            if (adInProgress) {
                // The show itself is posted to the main looper, whichever thread this task runs
                // on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
                handler.removeCallbacks(this);
            }
        }
    };
    private Handler handler;

    /**
     * Constructor.
     *
     * @param activity        activity
     * @param adUnitId        ad unit id
     * @param adEventCallback callback to track user actions
     */
    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId, @Nullable AdEventCallback adEventCallback) {
        super(activity, new BannerConfig(adUnitId, BannerType.VIDEO), adEventCallback);
        this.activity = activity;
    }

    /**
     * Constructor.
     *
     * @param activity           activity
     * @param adUnitId           ad unit id
     * @param isCloseButtonShown whether the close button is enabled
     * @param adEventCallback    callback to track user actions
     */
    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId,
                   boolean isCloseButtonShown,
                   @Nullable AdEventCallback adEventCallback) {
        super(activity, new BannerConfig(adUnitId, BannerType.VIDEO), adEventCallback);
        // The close-button flag is later passed to the mediation adapter parameters.
        this.closeButtonEnabled = isCloseButtonShown;
        this.activity = activity;
    }

    /**
     * Shortcut constructor.
     *
     * @param activity activity
     * @param adUnitId ad unit id
     */
    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId) {
        this(activity, adUnitId, null);
    }

    /**
     * Shortcut constructor.
     *
     * @param activity           activity
     * @param adUnitId           ad unit id
     * @param isCloseButtonShown whether the close button is enabled
     */
    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId, boolean isCloseButtonShown) {
        this(activity, adUnitId, isCloseButtonShown, null);
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        // Coming back after a click resets the state to INITIAL so the banner can be used again.
        if (state == AdState.CLICK) {
            setState(AdState.INITIAL);
        }
        super.onActivityResumed();
    }

    @CallSuper
    @UiThread
    @Override
    public void onActivityPaused() {
        super.onActivityPaused();
        if (handler != null) {
            // A show still queued is dropped on pause, so the ad is never shown while the activity
            // is in the background.
            handler.removeCallbacks(showTask);
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        PrivitoLogger.info("Destroy banner ID: " + bannerConfig.getAdUnitId());
    }

    @Override
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        // A plain load never shows the ad by itself; showAd must be called.
        show = false;
        super.loadAd();
    }

    /**
     * Loads Video ad and plays it immediately when loaded.
     */
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAndShow() {
        show = true;
        super.loadAd();
    }

    /**
     * Shows the loaded ad.
     */
    @UiThread
    @Override
    public void showAd() {
        super.showAd();
    }

    @Override
    @NonNull
    protected MediationAdapterRegistry.AdapterParams createAdapterParams() {
        return new MediationAdapterRegistry.VideoAdAdapterParams(activity, bannerConfig,
                closeButtonEnabled, new MediationCallback());
    }

    /**
     * Mediation callback class
     */
    protected class MediationCallback extends BannerMediationListener {

        @Override
        public void onLoadSucceeded(@NonNull MediationCommand mediationCommand) {
            super.onLoadSucceeded(mediationCommand);
            adInProgress = true;
            if (show) {
                if (handler == null) {
                    // The handler is created on first use on the current thread's looper and then
                    // reused.
                    handler = new Handler();
                }
                handler.post(showTask);
            }
        }

        @Override
        public void onLoadFailed(@NonNull MediationCommand mediationCommand, @NonNull AdapterStatus adapterStatus) {
            adInProgress = false;
            super.onLoadFailed(mediationCommand, adapterStatus);
        }

        @Override
        public void onShown(@NonNull MediationCommand mediationCommand, @NonNull List<String> callbackUrls) {
            adInProgress = false;
            super.onShown(mediationCommand, callbackUrls);
        }
    }
}
