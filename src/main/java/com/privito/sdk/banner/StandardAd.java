/*
 * Standard banner that loads through the base banner's mediation flow and reloads itself on a
 * timer. MediationCallbacks relays adapter results: a successful load shows the ad on the UI
 * thread, a failure marks the cycle as shown so the timer still starts, and the shown callback
 * re-evaluates the schedule. AutoRefresher posts at most one delayed reload while refresh is
 * enabled, an ad or failure has been marked, and the activity is not paused. Lifecycle overrides
 * toggle the pause flag and the resumed flag that showAd checks. The interval comes from the
 * mediation response, with a 30000 ms fallback when it is not positive.
 */
package com.privito.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.List;

public class StandardAd extends BaseBanner {
    private class MediationCallbacks extends BannerMediationListener {

        @Override
        public void onLoadSucceeded(@NonNull MediationCommand mediationCommand) {
            super.onLoadSucceeded(mediationCommand);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        }

        @Override
        public void onLoadFailed(@NonNull MediationCommand mediationCommand,
                                 @NonNull AdapterStatus adapterStatus) {
            super.onLoadFailed(mediationCommand, adapterStatus);
            // A failure counts as "shown" so that the refresh cycle still starts and another load
            // is tried after the interval. Like showAd, this runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    autoRefresher.markAdShown();
                }
            });
        }

        @Override
        public void onShown(@NonNull MediationCommand mediationCommand,
                            @NonNull List<String> callbackUrls) {
            super.onShown(mediationCommand, callbackUrls);
            // After a refresh fires, refreshScheduled is false again, so this call sees a change
            // and posts the next refresh, which chains the cycle from one shown ad to the next.
            autoRefresher.updateSchedule();
        }
    }

    private static class AutoRefresher {

        private interface RefreshListener {
            void onRefresh();
        }

        /**
         * -1 means unset. getIntervalMillis maps any non-positive value to 30000, so the interval
         * test in updateSchedule is true for every stored value.
         */
        private int refreshIntervalMillis = -1;
        private boolean enabled = true;
        private boolean paused;
        /**
         * Set by markAdShown and never reset in this class, so after the first show or failure
         * only the enabled and paused flags gate the timer.
         */
        private boolean adShown;
        /**
         * Tracks whether refreshRunnable is pending, and updateSchedule acts only when the
         * computed value differs from it.
         */
        private boolean refreshScheduled;

        /**
         * new Handler() binds to the looper of the thread that constructs the StandardAd, so
         * refreshes run on that thread.
         */
        @NonNull private final Handler handler = new Handler();
        @NonNull private final Runnable refreshRunnable;

        private AutoRefresher(@NonNull final RefreshListener listener) {
            this.refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // refreshScheduled is cleared after onRefresh, so the next updateSchedule sees
                    // a change and can post again. If the refresh was cancelled meanwhile, the
                    // flag is false and nothing runs.
                    handler.removeCallbacks(this);
                    if (refreshScheduled) {
                        listener.onRefresh();
                        refreshScheduled = false;
                    }
                }
            };
        }

        private int getIntervalMillis() {
            return refreshIntervalMillis > 0 ? refreshIntervalMillis : 30000;
        }

        private void setRefreshIntervalMillis(int refreshIntervalMillis) {
            this.refreshIntervalMillis = refreshIntervalMillis;
        }

        private void setRefreshEnabled(boolean enabled) {
            this.enabled = enabled;
            updateSchedule();
        }

        private boolean isRefreshEnabled() {
            return enabled;
        }

        private void markAdShown() {
            adShown = true;
            updateSchedule();
        }

        private void markResumed() {
            paused = false;
            updateSchedule();
        }

        private void markPaused() {
            paused = true;
            updateSchedule();
        }

        private void updateSchedule() {
            // Example: enabled, an ad marked shown, not paused and interval unset, so the refresh
            // is posted to run 30000 ms later.
            boolean newRefreshScheduled = enabled && adShown && !paused && getIntervalMillis() > 0;
            if (newRefreshScheduled != refreshScheduled) {
                refreshScheduled = newRefreshScheduled;
                if (newRefreshScheduled) {
                    // Removing first keeps at most one pending refresh on the handler.
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, getIntervalMillis());
                    PrivitoLogger.debug("Auto refresh standard banner is enabled: " +
                            getIntervalMillis() + "ms");
                } else {
                    handler.removeCallbacks(refreshRunnable);
                    PrivitoLogger.warn("Auto refresh standard banners disabled");
                }
            }
        }
    }

    @NonNull private final Activity activity;
    @NonNull private final ViewGroup container;
    @NonNull private final AutoRefresher autoRefresher;
    private boolean resumed;

    public StandardAd(@NonNull final Activity activity,
                      @NonNull final ViewGroup viewGroup,
                      @NonNull final String adUnitId) {
        this(activity, viewGroup, adUnitId, BannerSize.BANNER_SIZE_320x50, null);
    }

    public StandardAd(@NonNull final Activity activity,
                      @NonNull final ViewGroup viewGroup,
                      @NonNull final String adUnitId,
                      @Nullable final AdEventCallback listener) {
        this(activity, viewGroup, adUnitId, BannerSize.BANNER_SIZE_320x50, listener);
    }

    public StandardAd(@NonNull final Activity activity,
                      @NonNull final ViewGroup viewGroup,
                      @NonNull final String adUnitId,
                      @NonNull final BannerSize bannerSize,
                      @Nullable final AdEventCallback listener) {
        super(activity, new BannerConfig(adUnitId, BannerType.STANDARD, bannerSize), listener);
        this.activity = activity;
        this.container = viewGroup;
        // Reloads only while the container is VISIBLE. A hidden container skips the reload, and
        // because refreshScheduled is already cleared, no new timer starts until the pause state,
        // the enabled flag or a shown mark changes the schedule.
        this.autoRefresher = new AutoRefresher(new AutoRefresher.RefreshListener() {
            @Override
            public void onRefresh() {
                if (viewGroup.getVisibility() == View.VISIBLE) {
                    requestAd();
                }
            }
        });
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        super.onActivityResumed();
        // Returning after a click: reload immediately with the default interval
        if (state == AdState.CLICK) {
            // Zero makes getIntervalMillis fall back to 30000 until the next response sets a new
            // interval in applyResponse.
            autoRefresher.setRefreshIntervalMillis(0);
            requestAd();
        }
        autoRefresher.markResumed();
        resumed = true;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        super.onActivityPaused();
        autoRefresher.markPaused();
        resumed = false;
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        // Reuses the pause path to cancel any pending refresh; the resumed flag is left as it is.
        super.onActivityDestroyed();
        autoRefresher.markPaused();
    }

    @Override
    protected void showAd() {
        boolean containerVisible = container.getVisibility() == View.VISIBLE;
        if (resumed && containerVisible) {
            autoRefresher.markAdShown();
            super.showAd();
        }
    }

    public void setAutorefreshEnabled(boolean autorefreshEnabled) {
        autoRefresher.setRefreshEnabled(autorefreshEnabled);
        PrivitoLogger.debug("Auto refresh for standard banner set to " + autorefreshEnabled);
    }

    public boolean isAutoRefreshEnable() {
        return autoRefresher.isRefreshEnabled();
    }

    @Override
    protected int getRefreshInterval() {
        return autoRefresher.getIntervalMillis();
    }

    @NonNull
    @Override
    protected MediationAdapterRegistry.AdapterParams createAdapterParams() {
        return new MediationAdapterRegistry.StandardAdAdapterParams(activity, bannerConfig,
                container, new MediationCallbacks());
    }

    @Override
    protected void applyResponse(@NonNull MediationResponse responseContent) {
        // The response value is in seconds and is converted to milliseconds, so 45 becomes 45000,
        // while 0 or a negative value falls back to 30000.
        autoRefresher.setRefreshIntervalMillis(responseContent.getRefreshIntervalSeconds() * 1000);
        super.applyResponse(responseContent);
    }

    @Override
    protected void failLoad(@NonNull ResponseStatus responseStatus) {
        super.failLoad(responseStatus);

        // Like onLoadFailed, a failed response still counts as shown so the refresh timer starts
        // and another load is tried.
        autoRefresher.markAdShown();
    }
}
