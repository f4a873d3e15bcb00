/*
 * Drives the Chartboost SDK for one ad location through its static API. The constructor starts the
 * SDK once per process via ChartboostWrapper, rejects a differing app ID or signature, and applies
 * global settings. loadAd installs this adapter's delegate SDK-wide and either reports an already
 * cached ad or requests caching; the delegate then turns SDK callbacks into MediationListener
 * events. invalidateAd marks the delegate destroyed and detaches it, and the lifecycle methods
 * forward the activity's pause, resume and destroy to the SDK.
 */
package com.privito.sdk.mediation.chartboost;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

/**
 * Base adapter over the Chartboost SDK, shared by the interstitial and video adapters.
 */
public abstract class ChartboostMediationAdapter {

    @NonNull
    protected final MediationListener mediationListener;

    @NonNull
    protected final MediationLogger mediationLogger;

    @NonNull
    protected final Activity activity;

    /**
     * Subclass-specific delegate holding the per-ad state (destroyed, impression and click flags)
     * that the SDK callbacks consult.
     */
    @NonNull
    protected final BaseChartboostDelegate chartboostDelegate;

    @NonNull
    protected final String location;

    public ChartboostMediationAdapter(@NonNull final Activity activity,
                                      @NonNull Args args,
                                      @NonNull BaseChartboostDelegate chartboostDelegate,
                                      @NonNull MediationListener mediationListener,
                                      @NonNull MediationLogger mediationLogger)
            throws InvalidConfigurationException {
        this.activity = activity;
        this.chartboostDelegate = chartboostDelegate;
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.location = args.location;

        // Returns the process-wide wrapper; only the first call's credentials start the SDK, so
        // later credentials are compared here instead. The comparison ignores case, so IDs
        // differing only in letter case are accepted.
        ChartboostWrapper chartboost =
                ChartboostWrapper.startWithAppId(activity, args.appId, args.appSignature);
        if (!chartboost.appId.equalsIgnoreCase(args.appId)) {
            throw new InvalidConfigurationException("Chartboost works only with one app ID.");
        }
        if (!chartboost.appSignature.equalsIgnoreCase(args.appSignature)) {
            throw new InvalidConfigurationException("Chartboost works only with one app signature.");
        }

        // These settings are global to the SDK and are reapplied by every adapter construction.
        // With auto-caching off, ads are cached only by the cacheInterstitial call in loadAd, and
        // SDK logging is fully on only in debug mode.
        Chartboost.setAutoCacheAds(false);
        Chartboost.setLoggingLevel(mediationLogger.isDebugMode()
                ? CBLogging.Level.ALL
                : CBLogging.Level.NONE);
        Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther, Privito.sdkVersion());
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.onCreate(activity);
    }

    @UiThread
    public void onActivityPaused() {
        Chartboost.onPause(activity);
    }

    @UiThread
    public void onActivityResumed() {
        Chartboost.onResume(activity);
    }

    /**
     * Besides tearing down the SDK for the activity, this invalidates the ad, so callbacks that
     * arrive afterwards are ignored.
     */
    @UiThread
    public void onActivityDestroyed() {
        Chartboost.onDestroy(activity);
        invalidateAd();
    }

    /**
     * The delegate is installed first so the cache result callbacks reach this adapter's delegate.
     * Both the interstitial and the video adapter load through the interstitial API.
     */
    @UiThread
    public void loadAd() {
        Chartboost.setDelegate(chartboostDelegate);
        Chartboost.onStart(activity);
        Chartboost.onResume(activity);

        mediationListener.onStartLoad(getNetworkTimeout());

        // If the location is already cached, success is reported synchronously; otherwise the
        // result arrives later through didCacheInterstitial or didFailToLoadInterstitial.
        if (Chartboost.hasInterstitial(location)) {
            mediationListener.onBannerLoaded();
        } else {
            Chartboost.cacheInterstitial(location);
        }
    }

    /**
     * The delegate is detached before the failure is reported, so a cache result arriving later
     * cannot follow it.
     */
    public void interruptLoadAd(AdapterStatus status) {
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
    }

    /**
     * Resume is forwarded again before showing; the outcome reaches the listener only through the
     * delegate's display, click and close callbacks.
     */
    @UiThread
    public void showAd() {
        Chartboost.onResume(activity);
        Chartboost.showInterstitial(location);
    }

    @UiThread
    public void renderAdView(@NonNull NativeAdView view,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    /**
     * Setting the flag stops every guarded delegate callback from reaching the listener even if
     * the SDK still calls the delegate; the SDK-wide delegate is then cleared.
     */
    public void invalidateAd() {
        chartboostDelegate.setDestroyed(true);
        Chartboost.setDelegate(null);
    }

    @NonNull
    protected abstract NetworkTimeout getNetworkTimeout();

    /**
     * Translates SDK callbacks into listener events for a single location. Each result callback
     * first ignores calls for another location or after setDestroyed(true), and the hex hash code
     * in log lines tells delegate instances apart.
     */
    protected static class BaseChartboostDelegate extends ChartboostDelegate {

        @NonNull
        protected final MediationLogger logger;
        @NonNull
        protected final MediationListener listener;
        @NonNull
        protected final String location;
        protected boolean destroyed;
        /**
         * Set once an ad has been displayed. From then on the delegate declines further requests
         * and displays and suppresses load results, so one delegate serves one impression.
         */
        protected boolean impressionRecorded;
        /**
         * Limits click reporting to one per display; it is reset whenever an ad is displayed.
         */
        protected boolean clickedRecorded;

        protected BaseChartboostDelegate(@NonNull String location,
                                         @NonNull MediationListener listener,
                                         @NonNull MediationLogger logger) {
            this.logger = logger;
            this.listener = listener;
            this.location = location;
        }

        private void setDestroyed(boolean destroyed) {
            logger.debug("Chartboost[" + Integer.toHexString(hashCode()) + "].setDestroyed(" +
                    destroyed + ")");
            this.destroyed = destroyed;
        }

        @Override
        public void didInitialize() {
            logger.debug("Chartboost[" + Integer.toHexString(hashCode()) + "].didInitialize()");
            super.didInitialize();
        }

        /**
         * Returning false after an impression stops the SDK from requesting another ad for this
         * delegate.
         */
        @Override
        public boolean shouldRequestInterstitial(String location) {
            logger.debug("Chartboost[" + Integer.toHexString(hashCode()) + "]" +
                    ".shouldRequestInterstitial(" + location + "):" + !impressionRecorded);

            return !impressionRecorded;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            logger.debug("Chartboost[" + Integer.toHexString(hashCode()) + "].shouldDisplayInterstitial(" + location + "):" + !impressionRecorded);

            return !impressionRecorded;
        }

        @Override
        public void didCacheInterstitial(@NonNull String location) {
            logger.debug(
                    "Chartboost[" + Integer.toHexString(hashCode()) + "].didCacheInterstitial(" +
                            location + ")"
            );
            if (destroyed || !this.location.equals(location)) {
                logger.debug(
                        String.format("Ad data not found for location: [%s] in [didCacheInterstitial]",
                                location));
                return;
            }

            // A cache that completes after the ad was shown is not reported as a new load.
            if (!impressionRecorded) {
                listener.onBannerLoaded();
            }
        }

        @Override
        public void didFailToLoadInterstitial(@NonNull String location,
                                              CBError.CBImpressionError error) {
            logger.error("Chartboost[" + Integer.toHexString(hashCode()) + "].didFailToLoadInterstitial(" + location + ", " + error + ")");
            if (destroyed || !this.location.equals(location)) {
                logger.debug(String.format("Ad data not found for location: [%s] in [didFailToLoadInterstitial]", location));
                return;
            }

            if (!impressionRecorded) {
                listener.onFailedToLoad(AdapterStatus.ERROR);
            }
        }

        @Override
        public void didCloseInterstitial(@NonNull String location) {
            logger.debug(
                    "Chartboost[" + Integer.toHexString(hashCode()) + "].didCloseInterstitial(" +
                            location + ")"
            );
            if (destroyed || !this.location.equals(location)) {
                logger.debug(
                        String.format("Ad data not found for location: [%s] in [didCloseInterstitial]",
                                location));
                return;
            }

            listener.onBannerClose();
        }

        @Override
        public void didClickInterstitial(@NonNull String location) {
            logger.debug(
                    "Chartboost[" + Integer.toHexString(hashCode()) + "].didClickInterstitial(" +
                            location + ")"
            );
            if (destroyed || !this.location.equals(location)) {
                logger.debug(String.format("Ad data not found for location: [%s] in [didClickInterstitial]", location));
                return;
            }

            // The first click on a display reports a click followed by a close; further clicks
            // before the next display are dropped.
            if (!clickedRecorded) {
                clickedRecorded = true;
                listener.onBannerClicked();
                listener.onBannerClose();
            }
        }

        @Override
        public void didDisplayInterstitial(@NonNull String location) {
            logger.debug("Chartboost[" + Integer.toHexString(hashCode()) + "].didDisplayInterstitial(" + location + ")");
            if (destroyed || !this.location.equals(location)) {
                logger.debug(String.format("Ad data not found for location: [%s] in [didDisplayInterstitial]", location));
                return;
            }

            // Show is reported before the flags change; clearing clickedRecorded lets the next
            // display report its own click.
            listener.onBannerShow();
            impressionRecorded = true;
            clickedRecorded = false;
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            logger.error("Chartboost[" + Integer.toHexString(hashCode()) + "].didFailToRecordClick(" + uri + ", " + error + ")");
            super.didFailToRecordClick(uri, error);
        }

    }

}
