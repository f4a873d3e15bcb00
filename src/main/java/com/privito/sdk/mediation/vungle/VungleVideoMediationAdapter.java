/*
 * Bridges the Vungle publisher SDK, reached through its VunglePub singleton, to the mediation
 * VideoMediationAdapter contract. The constructor reads the Vungle app id from the settings map.
 * loadAd initializes Vungle, registers the inner listener, and then either reports the ad loaded
 * at once or starts a timed video load. Vungle callbacks arrive on MyVungleEventListener and are
 * relayed to the MediationListener through activity.runOnUiThread. The isNotified flag is shared
 * by loadAd and the listener, so a later playable-change event does not repeat a load report.
 */
package com.privito.sdk.mediation.vungle;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Map;

public class VungleVideoMediationAdapter implements VideoMediationAdapter {

    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final MediationLogger mediationLogger;
    @NonNull
    private final Activity activity;
    /**
     * Set to true once onBannerLoaded has been reported; nothing in this class sets it back to
     * false.
     */
    private boolean isNotified;
    @NonNull
    private final VunglePub vunglePub = VunglePub.getInstance();
    @NonNull
    private final EventListener vungleListener = new MyVungleEventListener();
    private final String vungleId;
    /**
     * Package-visible; in loadAd it is passed to Vungle's global ad config as the immediate
     * back-button setting.
     */
    final boolean closeButtonEnabled;

    public VungleVideoMediationAdapter(@NonNull Activity activity,
                                       @NonNull Map<String, String> settings,
                                       boolean closeButtonEnabled,
                                       @NonNull MediationListener mediationListener,
                                       @NonNull MediationLogger mediationLogger)
            throws InvalidConfigurationException {
        this.mediationLogger = mediationLogger;

        // Throws InvalidConfigurationException when the app_id entry is missing or empty, so no
        // adapter is built from such settings.
        Args args = new Args.Builder(settings).build();
        this.activity = activity;
        this.mediationListener = mediationListener;
        this.vungleId = args.appId;
        this.closeButtonEnabled = closeButtonEnabled;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        vunglePub.onPause();
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        vunglePub.onResume();
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        // VunglePub is a singleton: the listener would keep this adapter and the activity.
        vunglePub.removeEventListeners(vungleListener);
    }

    @UiThread
    @Override
    public void loadAd() {
        try {
            // If any of these three calls throws, onFailedToLoad is reported and the load ends.
            vunglePub.init(activity, vungleId);
            vunglePub.getGlobalAdConfig().setBackButtonImmediatelyEnabled(closeButtonEnabled);
            vunglePub.setEventListeners(vungleListener);
        } catch (Exception e) {
            mediationLogger.error("Vungle Banner Controller initialization error: ", e);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        // If Vungle already has a playable ad, the load finishes synchronously. Otherwise
        // onStartLoad hands the wait to the mediation layer with the video timeout, and the result
        // comes later from onAdPlayableChanged or onAdUnavailable.
        if (vunglePub.isAdPlayable()) {
            isNotified = true;
            mediationListener.onBannerLoaded();
            mediationLogger.info("Vungle Available");
        } else {
            mediationListener.onStartLoad(NetworkTimeout.VIDEO);
        }
    }

    /**
     * May be called off the UI thread, for example from the Vungle callback in onAdUnavailable, so
     * the failure is posted to the UI thread with the given status.
     */
    @Override
    public void interruptLoadAd(final AdapterStatus status) {
        // Unregistered before the failure is posted, so later Vungle events for this adapter are
        // no longer relayed to the mediation listener.
        vunglePub.removeEventListeners(vungleListener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediationListener.onFailedToLoad(status);
            }
        });
    }

    @UiThread
    @Override
    public void showAd() {
        vunglePub.playAd();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Video ads have no native view form here, and any call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
    }

    /**
     * Every mediation notification sent from these callbacks is posted with runOnUiThread;
     * onAdUnavailable does this through interruptLoadAd. Logging runs directly on the calling
     * thread.
     */
    private class MyVungleEventListener implements EventListener {

        @Override
        public void onAdEnd(final boolean wasCallToActionClicked) {
            mediationLogger.info("Vungle AdEnd Is Clicked View: " + wasCallToActionClicked);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A click is reported before the close, so the listener sees onBannerClicked
                    // and then onBannerClose; when nothing was clicked, only onBannerClose is
                    // sent.
                    if (wasCallToActionClicked) {
                        mediationListener.onBannerClicked();
                        mediationLogger.info("Vungle banner was clicked");
                    }
                    mediationListener.onBannerClose();
                }
            });
        }

        @Override
        public void onAdStart() {
            mediationLogger.info("Vungle AdStart");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediationListener.onBannerShow();
                }
            });
        }

        @Override
        public void onVideoView(final boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            mediationLogger.info("Vungle video was view. Is Completed View: " + isCompletedView);
            // Only a completed view reaches the listener; any other view is just logged, and the
            // watched and duration values are not used.
            if (isCompletedView) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mediationListener.onVideoComplete();
                    }
                });
            }
        }

        @Override
        public void onAdUnavailable(String reason) {
            mediationLogger.info("Vungle is unavailable bacause: " + reason);
            // EMPTY marks that no ad is available, unlike the ERROR status that loadAd reports
            // when initialization throws.
            interruptLoadAd(AdapterStatus.EMPTY);
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            // Only a change to playable before any load report triggers onBannerLoaded; a change
            // to not playable is ignored.
            if (!isNotified && isAdPlayable) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mediationListener.onBannerLoaded();
                        mediationLogger.info("Vungle Available");
                    }
                });
                // Set on the callback thread right after posting, so a second playable event that
                // arrives before the posted task runs still sees true.
                isNotified = true;
            }
        }
    }

    private static class Args {

        @NonNull
        private final String appId;

        private Args(@NonNull String appId) {
            this.appId = appId;
        }

        private static class Builder {

            @NonNull
            private static final String APP_ID = "app_id";

            @Nullable
            private final String appId;

            private Builder(@NonNull Map<String, String> settings) {
                this.appId = settings.get(APP_ID);
            }

            @NonNull
            private Args build() throws InvalidConfigurationException {
                // Example: settings without app_id give appId null and the message "Illegal
                // parameter value app_id=[null]"; an empty value gives "app_id=[]".
                if (TextUtils.isEmpty(appId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", APP_ID, appId));
                }
                return new Args(appId);
            }
        }
    }
}
