/*
 * Loads and shows one banner ad unit through a chain of mediation commands. loadAd throttles
 * requests and starts a network request via AdLoader. onLoadCompleted turns an OK response into a
 * MediationChain and starts its adapter loading. A subclass's BannerMediationListener then
 * receives the adapter events: it moves the shared state field, arms or cancels the timeout timer,
 * posts AdEventCallback calls to the main looper and reports tokens through CallbackService. A
 * failed load advances mediationChain to the next buildable command before the callback is told,
 * and activity lifecycle calls are forwarded to the current chain's adapter.
 */
package com.privito.sdk.banner;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.CallbackService;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.AdLoader;
import com.privito.sdk.network.response.MediationClient;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.util.List;

/**
 * Acts as the AdLoader callback for its own request, so network results arrive through
 * onLoadCompleted, onLoadCanceled and onLoadError below.
 */
abstract class BaseBanner implements AdLoader.LoadCallback {
    @NonNull
    protected final Context context;
    @NonNull
    protected final BannerConfig bannerConfig;
    @Nullable
    protected final AdEventCallback eventCallback;
    /**
     * Built once in the constructor and reused for every request; onLoadCompleted casts the loaded
     * object back to MediationClient to read its response.
     */
    @NonNull
    private final AdLoader.Loadable adRequest;
    /**
     * Created lazily by getLoader and set to null by onActivityDestroyed, so a load after destroy
     * gets a fresh loader.
     */
    @Nullable
    private AdLoader loader;
    /**
     * Armed by onLoadStarted with the network's timeout and cancelled on load success, load
     * failure or destroy; when it fires, the current chain's load is interrupted with an error
     * status.
     */
    @NonNull
    private final TimeoutTimer timeoutTimer;
    /**
     * Drives isReady and the request decision in loadAd; failLoad and the load-failed, close and
     * video-complete events put it back to INITIAL.
     */
    @Nullable
    protected AdState state;
    /**
     * The node whose adapter is current; replaced on each new response and on each fallback after
     * a failed load, and set to null after a click.
     */
    @Nullable
    protected MediationChain mediationChain;
    /**
     * Uptime in milliseconds when the last request began; it is 0 until the first request, so the
     * first loadAd sees the full device uptime as elapsed.
     */
    @VisibleForTesting
    long lastLoadTime;
    boolean closeButtonEnabled;

    protected BaseBanner(
            @NonNull Context context,
            @NonNull BannerConfig bannerConfig,
            @Nullable AdEventCallback eventCallback) {
        this.context = context;
        this.bannerConfig = bannerConfig;
        this.eventCallback = eventCallback;
        this.adRequest = new MediationClient(context, bannerConfig);
        this.timeoutTimer = new TimeoutTimer(new TimeoutTimer.Listener() {
            @Override
            public void onTimeout() {
                if (mediationChain != null) {
                    // The chain is read when the posted task runs, so it interrupts whichever
                    // chain is current then; posting keeps interruptLoad on the UI thread even if
                    // the timer's handler belongs to another thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mediationChain.interruptLoad();
                        }
                    });
                }
            }
        });
        // Starting in INITIAL lets the first loadAd call reach requestAd.
        this.state = AdState.INITIAL;
        PrivitoLogger.info("Created "
                + bannerConfig.getType()
                + " banner: "
                + "\nwith banner ID: "
                + bannerConfig.getAdUnitId()
                + "\nwith banner size: "
                + bannerConfig.getSize()
        );
    }

    @CallSuper
    @UiThread
    public void onActivityResumed() {
        if (mediationChain != null) {
            mediationChain.resume();
        }
    }

    @CallSuper
    @UiThread
    public void onActivityPaused() {
        if (mediationChain != null) {
            mediationChain.pause();
        }
    }

    /**
     * Cancelling the timer last removes any pending timeout, so it cannot later interrupt the
     * destroyed adapter's load.
     */
    @CallSuper
    @UiThread
    public void onActivityDestroyed() {
        if (mediationChain != null) {
            mediationChain.destroy();
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
        timeoutTimer.cancel();
    }

    @NonNull
    protected abstract MediationAdapterRegistry.AdapterParams createAdapterParams();

    /**
     * Ready only when a state is set and AdState.isActive reports it active; which states count as
     * active is decided by AdState.
     */
    public boolean isReady() {
        return state != null && state.isActive();
    }

    /**
     * While the banner is ready and no more than the refresh interval has passed since the last
     * request, this only logs the wait: 12 000 ms after a request with the 30 000 ms interval it
     * logs 18 seconds. Otherwise it requests only from INITIAL, LOADED or IMPRESSION, so a call in
     * any other state, such as LOADING or CLICK, does nothing.
     */
    @RequiresPermission(value = Manifest.permission.INTERNET)
    @UiThread
    public void loadAd() {
        PrivitoLogger.info("Loading banner ID: " + bannerConfig.getAdUnitId());
        PrivitoLogger.info(String.format("Banner state is [%s]", state));
        final long elapsed = SystemClock.uptimeMillis() - lastLoadTime;
        int refreshInterval = getRefreshInterval();
        if (isReady() && elapsed <= refreshInterval) {
            long delayMillis = refreshInterval - elapsed;
            // Integer division truncates, so 18 999 ms is logged as 18 seconds.
            long afterSeconds = delayMillis / 1000;
            PrivitoLogger.debug("Next loading after " + afterSeconds + " seconds");
        } else if (state == AdState.INITIAL || state == AdState.LOADED || state == AdState.IMPRESSION) {
            requestAd();
        }
    }

    /**
     * Shows only when ready and a chain exists; otherwise it logs the state and returns without
     * any callback.
     */
    @UiThread
    protected void showAd() {
        // Check preconditions
        if (isReady()) {
            if (mediationChain != null) {
                mediationChain.show();
            }
        } else {
            PrivitoLogger.info("Can't show ad ID: " + bannerConfig.getAdUnitId() + ". Cause it's not ready. State is " + state);
        }
    }

    /**
     * Without a chain, before any response or after a click, the call is ignored.
     */
    @UiThread
    protected void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        if (mediationChain != null) {
            mediationChain.renderAdView(nativeAdView, visibilityChecker, impressionOptions);
        }
    }

    /**
     * Milliseconds; subclasses may override it, and loadAd compares the time since the last
     * request against it.
     */
    protected int getRefreshInterval() {
        return 30 * 1000;
    }

    @VisibleForTesting
    void setState(@NonNull AdState state) {
        this.state = state;
        PrivitoLogger.debug("Banner in " + state.name() + " state");
    }

    /**
     * The start time is recorded before loading, so the refresh window in loadAd counts from the
     * request. LOADING is set first, so further loadAd calls do not start a second request until a
     * result moves the state on.
     */
    @UiThread
    @VisibleForTesting
    void requestAd() {
        this.lastLoadTime = SystemClock.uptimeMillis();
        setState(AdState.LOADING);
        getLoader().startLoading(adRequest, this);
    }

    /**
     * The previous chain is invalidated before it is replaced. The new chain starts from the first
     * command whose adapter can be created, and if none can be built the load fails with ERROR.
     */
    @CallSuper
    @UiThread
    protected void applyResponse(@NonNull MediationResponse response) {
        final MediationAdapterRegistry.AdapterParams params = createAdapterParams();
        try {
            if (mediationChain != null) {
                mediationChain.invalidate();
            }
            mediationChain = MediationChain.build(params, response.getCommands(), 0);
            mediationChain.startLoad();
        } catch (InvalidConfigurationException ex) {
            PrivitoLogger.error("Exception in mediation response", ex);
            failLoad(ResponseStatus.ERROR);
        }
    }

    /**
     * Resets to INITIAL so loadAd may request again, and calls onAdFailed directly on the calling
     * thread rather than posting it as the listener events do.
     */
    @CallSuper
    @UiThread
    protected void failLoad(@NonNull ResponseStatus status) {
        setState(AdState.INITIAL);
        if (eventCallback != null) {
            eventCallback.onAdFailed(status);
        }
    }

    @UiThread
    @Override
    public void onLoadCompleted(@NonNull AdLoader.Loadable loadable) {
        final MediationResponse response = ((MediationClient) loadable)
                .getResponse();
        // A missing response or any status other than OK is reported as EMPTY, not as the server's
        // own status.
        if (response != null && response.getStatus() == ResponseStatus.OK) {
            applyResponse(response);
        } else {
            failLoad(ResponseStatus.EMPTY);
        }
    }

    @UiThread
    @Override
    public void onLoadCanceled(@NonNull AdLoader.Loadable loadable) {
        // A cancelled request is reported as EMPTY, while onLoadError below reports ERROR.
        failLoad(ResponseStatus.EMPTY);
    }

    @UiThread
    @Override
    public void onLoadError(@NonNull AdLoader.Loadable loadable, IOException error) {
        PrivitoLogger.error("Exception in mediation response", error);
        failLoad(ResponseStatus.ERROR);
    }

    /**
     * Creates the loader on first use and again after onActivityDestroyed released it.
     */
    @NonNull
    private AdLoader getLoader() {
        if (loader == null) {
            loader = new AdLoader("Privito_Loader_Ad");
        }
        return loader;
    }

    /**
     * Fires its listener at most once per schedule. The Handler binds to the looper of the thread
     * that builds the banner.
     */
    private static class TimeoutTimer {
        @NonNull
        private final Handler handler;
        @NonNull
        private final Runnable timeoutTask;
        /**
         * Set when the task runs and cleared only by schedule, so cancel alone leaves it as it
         * was.
         */
        private boolean fired;

        private TimeoutTimer(@NonNull final Listener listener) {
            // The no-argument Handler uses the current thread's looper and throws if that thread
            // has none.
            this.handler = new Handler();
            this.timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Drops any further pending posts of this task, so two schedule calls with no
                    // cancel between them still lead to one timeout.
                    handler.removeCallbacks(this);
                    if (!fired) {
                        fired = true;
                        listener.onTimeout();
                    }
                }
            };
        }

        public void schedule(int timeoutMillis) {
            // Re-arms the guard so this schedule can fire even if an earlier one already did.
            fired = false;
            handler.postDelayed(timeoutTask, timeoutMillis);
        }

        public void cancel() {
            handler.removeCallbacks(timeoutTask);
        }

        private interface Listener {
            void onTimeout();
        }
    }

    protected abstract class BannerMediationListener implements MediationChain.Listener {
        @Override
        @CallSuper
        public void onLoadStarted(@NonNull final MediationCommand cmd, @NonNull NetworkTimeout timeout) {
            PrivitoLogger.info(String.format("Ad from [%s] network is start load", cmd.getAdNetworkId()));
            PrivitoLogger.debug("With token: " + cmd.getMediationToken());
            // Arms the timeout for this network; when a fallback command starts loading, its own
            // onLoadStarted re-arms it.
            timeoutTimer.schedule(timeout.delayMillis);
        }

        @Override
        @CallSuper
        public void onLoadSucceeded(@NonNull final MediationCommand cmd) {
            PrivitoLogger.info(String.format("Ad from [%s] network is loaded", cmd.getAdNetworkId()));
            final String token = cmd.getMediationToken();
            PrivitoLogger.debug("With token: " + token);
            // Cancelled before moving to LOADED, so a late timeout cannot interrupt a finished
            // load.
            timeoutTimer.cancel();
            setState(AdState.LOADED);
            if (eventCallback != null) {
                // Posted, so the callback runs after this method returns and already sees LOADED.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        eventCallback.onAdLoaded();
                    }
                });
            }

            // Load results are reported to CallbackService only for client-side commands that
            // carry a token.
            if (cmd.getType() == CommandType.GET_CLIENT_AD && token != null) {
                CallbackService.startExternalNetworkService(
                        context,
                        bannerConfig.getAdUnitId(),
                        bannerConfig.getType(),
                        cmd.getAdNetworkId(),
                        token,
                        AdapterStatus.OK
                );
            }
        }

        @Override
        @CallSuper
        public void onLoadFailed(@NonNull final MediationCommand cmd, @NonNull final AdapterStatus status) {
            PrivitoLogger.info(String.format("Ad from [%s] network is failed to load", cmd.getAdNetworkId()));
            final String token = cmd.getMediationToken();
            PrivitoLogger.debug("With status: " + status + ", with token: " + token);
            // Cancelled first, so the old timeout cannot interrupt the next command before its
            // onLoadStarted re-arms the timer.
            timeoutTimer.cancel();
            setState(AdState.INITIAL);
            if (cmd.getType() == CommandType.GET_CLIENT_AD && token != null) {
                CallbackService.startExternalNetworkService(
                        context,
                        bannerConfig.getAdUnitId(),
                        bannerConfig.getType(),
                        cmd.getAdNetworkId(),
                        token,
                        status
                );
            }

            // On failure the next command in the chain is tried before the callback hears
            // anything. onAdFailed fires only when the chain is exhausted, or when no later
            // command can be built.
            if (mediationChain != null && mediationChain.hasNext()) {
                // The switch is posted, so the failing adapter is invalidated only after this
                // callback has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediationChain.invalidate();
                            // next skips commands whose adapter cannot be built: with commands A,
                            // B and C where B is refused, a failure of A moves straight to C.
                            mediationChain = mediationChain.next();
                            mediationChain.startLoad();
                        } catch (InvalidConfigurationException ex) {
                            // No later command could be built, so the callback hears ERROR rather
                            // than the adapter's status.
                            PrivitoLogger.error("Exception in mediation response", ex);
                            if (eventCallback != null) {
                                eventCallback.onAdFailed(ResponseStatus.ERROR);
                            }
                        }
                    }
                });
            } else if (eventCallback != null) {
                // The chain is exhausted, so the adapter's status is mapped by name onto
                // ResponseStatus.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseStatus responseStatus;
                        switch (status) {
                            case OK:
                                responseStatus = ResponseStatus.OK;
                                break;
                            case EMPTY:
                                responseStatus = ResponseStatus.EMPTY;
                                break;
                            case ERROR:
                                responseStatus = ResponseStatus.ERROR;
                                break;
                            // Any other AdapterStatus reaches onAdFailed as null.
                            default:
                                responseStatus = null;
                                break;
                        }
                        eventCallback.onAdFailed(responseStatus);
                    }
                });
            }
        }

        @Override
        @CallSuper
        public void onShown(@NonNull final MediationCommand cmd, @NonNull final List<String> callbackUrls) {
            PrivitoLogger.info(String.format("Ad from [%s] network is shown", cmd.getAdNetworkId()));
            final String token = cmd.getMediationToken();
            PrivitoLogger.debug("With token: " + token);
            // IMPRESSION is among the states from which loadAd may start a new request.
            setState(AdState.IMPRESSION);
            if (eventCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        eventCallback.onAdOpened();
                    }
                });
            }
            // Unlike load results, impressions are reported for any command type that has a token,
            // together with the callback URLs.
            if (token != null) {
                CallbackService.startImpressionService(
                        context,
                        bannerConfig.getAdUnitId(),
                        bannerConfig.getType(),
                        cmd.getAdNetworkId(),
                        token,
                        callbackUrls
                );
            }
        }

        @Override
        @CallSuper
        public final void onClicked(@NonNull final MediationCommand cmd, @NonNull final List<String> callbackUrls) {
            PrivitoLogger.info(String.format("Ad from [%s] network is clicked", cmd.getAdNetworkId()));
            final String token = cmd.getMediationToken();
            PrivitoLogger.debug("With token: " + token);
            setState(AdState.CLICK);
            // With the chain dropped, showAd, renderAdView and the lifecycle forwards no longer
            // reach this adapter, and loadAd does not request from CLICK.
            mediationChain = null;
            if (eventCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        eventCallback.onAdClicked();
                    }
                });
            }
            if (token != null) {
                CallbackService.startClickService(
                        context,
                        bannerConfig.getAdUnitId(),
                        bannerConfig.getType(),
                        cmd.getAdNetworkId(),
                        token,
                        callbackUrls
                );
            }
        }

        @Override
        @CallSuper
        public final void onClosed(@NonNull final MediationCommand cmd) {
            PrivitoLogger.info(String.format("Ad from [%s] network is closed", cmd.getAdNetworkId()));
            final String token = cmd.getMediationToken();
            PrivitoLogger.debug("With token: " + token);
            // Returning to INITIAL lets loadAd request again.
            setState(AdState.INITIAL);
            if (eventCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        eventCallback.onAdClosed();
                    }
                });
            }
        }

        @Override
        @CallSuper
        public final void onVideoCompleted(@NonNull final MediationCommand cmd) {
            PrivitoLogger.info(String.format("Ad video from [%s] network is completed", cmd.getAdNetworkId()));
            final String token = cmd.getMediationToken();
            PrivitoLogger.debug("With token: " + token);
            // Like a close, a completed video returns to INITIAL, and it is reported with its
            // token but without callback URLs.
            setState(AdState.INITIAL);
            if (eventCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        eventCallback.onAdCompleted();
                    }
                });
            }
            if (token != null) {
                CallbackService.startVideoCompletedService(
                        context,
                        bannerConfig.getAdUnitId(),
                        bannerConfig.getType(),
                        cmd.getAdNetworkId(),
                        token
                );
            }
        }
    }
}
