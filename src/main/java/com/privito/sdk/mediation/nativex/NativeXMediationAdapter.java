/*
 * Drives the NativeX MonetizationManager for one placement and turns its callbacks into
 * MediationListener calls, for both fullscreen and video slots. Construction validates app_id and
 * placement from the server parameters and starts a session. loadAd then reports a ready ad at
 * once, or fetches one. If the session is not yet initialized, it sets fetchOnSession so that the
 * session callback starts the fetch. Ad events arrive through onAdEventListener, which maps each
 * AdEvent to a listener call, and isNotified limits FETCHED to one load notification per loadAd.
 */
package com.privito.sdk.mediation.nativex;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.Map;

public class NativeXMediationAdapter implements FullscreenMediationAdapter, VideoMediationAdapter {

    @NonNull
    private final MediationLogger mediationLogger;
    @NonNull
    private final Activity activity;
    @NonNull
    private final MediationListener mediationListener;
    /**
     * Both come from Args, so after construction they are never null or empty.
     */
    private final String appId;
    private final String placement;

    @SuppressWarnings("unused")
    public NativeXMediationAdapter(@NonNull Activity activity, @NonNull Map<String, String> parameters,
                                   @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        this.mediationLogger = logger;
        // Validation runs before any SDK call, so a bad configuration throws without starting a
        // session.
        final Args args = new Args.Builder(parameters).build();
        this.activity = activity;
        this.mediationListener = listener;
        this.appId = args.appId;
        this.placement = args.placement;

        MonetizationManager.update(activity);
        // sessionListener is a field initializer, and those run before the constructor body, so it
        // is already non-null here even though it is declared further down.
        MonetizationManager.createSession(activity.getApplicationContext(), appId, sessionListener);
        MonetizationManager.enableLogging(mediationLogger.isDebugMode());
    }

    @UiThread
    @Override
    public void onActivityPaused() {}

    @UiThread
    @Override
    public void onActivityResumed() {
        // Each resume starts another session with the same listener, and a pending fetchOnSession
        // is served by the first successful completion.
        MonetizationManager.createSession(activity.getApplicationContext(), appId, sessionListener);
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {}

    @UiThread
    @Override
    public void loadAd() {
        // Cleared on each load so the next FETCHED event can report success once.
        isNotified = false;
        if (MonetizationManager.isInitialized()) {
            // A ready ad is reported at once, with no fetch and no timeout started.
            if (MonetizationManager.isAdReady(placement)) {
                mediationListener.onBannerLoaded();
            } else {
                // The VIDEO timeout is used for both fullscreen and video loads, since this one
                // adapter serves both.
                mediationListener.onStartLoad(NetworkTimeout.VIDEO);
                MonetizationManager.fetchAd(activity, placement, onAdEventListener);
            }
        } else {
            // The session is still being created: the fetch follows once it is, under the
            // start-load timeout.
            mediationLogger.error("NativeX don't find Ad already");
            fetchOnSession = true;
            mediationListener.onStartLoad(NetworkTimeout.VIDEO);
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        // Only reports the status to the listener; nothing is cancelled in the SDK. The session
        // listener also calls this when session creation fails.
        mediationListener.onFailedToLoad(status);
    }

    @UiThread
    @Override
    public void showAd() {
        // When nothing is ready the miss is only logged and the listener receives no callback.
        if (MonetizationManager.isAdReady(placement)) {
            MonetizationManager.showReadyAd(activity, placement, null);
        } else {
            mediationLogger.error(String.format("NativeX cann't find Ad for showing [%s]", placement));
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker adVisibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // This adapter renders no native views; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {}

    private static class Args {
        @NonNull
        private final String appId;
        @NonNull
        private final String placement;

        private Args(@NonNull String appId, @NonNull String placement) {
            this.appId = appId;
            this.placement = placement;
        }

        private static class Builder {
            @NonNull
            private static final String APP_ID = "app_id";
            @NonNull
            private static final String PLACEMENT = "placement";

            @Nullable
            private final String appId;
            @Nullable
            private final String placement;

            private Builder(@NonNull Map<String, String> parameters) {
                this.appId = parameters.get(APP_ID);
                this.placement = parameters.get(PLACEMENT);
            }

            @NonNull
            private Args build() throws InvalidConfigurationException {
                // TextUtils.isEmpty treats a missing key and an empty value alike. A missing key
                // yields "Illegal parameter value app_id=[null]".
                if (TextUtils.isEmpty(appId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", APP_ID, appId));
                }

                // Checked after app_id, so when both are missing only the app_id error is
                // reported.
                if (TextUtils.isEmpty(placement)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", PLACEMENT, placement));
                }
                return new Args(appId, placement);
            }
        }
    }

    /**
     * Set by the first FETCHED after each loadAd; later FETCHED events are ignored until the next
     * load.
     */
    private boolean isNotified;
    /**
     * Set by a load that found no session yet; the session's completion then fetches the ad.
     */
    private boolean fetchOnSession;

    @Nullable
    private final SessionListener sessionListener = new SessionListener() {
        @Override
        public void createSessionCompleted(boolean success, boolean onOfferWallEnabled, String placement) {
            // A failed session is reported as an ERROR load failure, whether or not a load is
            // pending.
            if (!success) {
                interruptLoadAd(AdapterStatus.ERROR);
            } else if (fetchOnSession) {
                fetchOnSession = false;
                // The outer field is qualified because the callback parameter named placement
                // shadows it.
                MonetizationManager.fetchAd(activity, NativeXMediationAdapter.this.placement, onAdEventListener);
            }
        }
    };

    @Nullable
    private final OnAdEventV2 onAdEventListener = new OnAdEventV2() {
        @Override
        public void onEvent(@NonNull AdEvent adEvent, @NonNull AdInfo adInfo, String adType) {
            switch (adEvent) {
                case ERROR: {
                    mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                    break;
                }
                case FETCHED: {
                    // Stops repeated FETCHED events from producing more than one onBannerLoaded
                    // for the same load.
                    if (!isNotified) {
                        mediationListener.onBannerLoaded();
                        isNotified = true;
                    }
                    break;
                }
                case DISMISSED: {
                    mediationListener.onBannerClose();
                    break;
                }
                // NO_AD maps to EMPTY while ERROR maps to ERROR, so the listener receives
                // different statuses for no fill and for a failure.
                case NO_AD: {
                    mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                    break;
                }
                case VIDEO_COMPLETED: {
                    mediationListener.onVideoComplete();
                    break;
                }
                case DISPLAYED: {
                    mediationListener.onBannerShow();
                    break;
                }
                // Leaving the app is the only event treated as a click; AdEvent values not listed
                // here fall through and are ignored.
                case USER_NAVIGATES_OUT_OF_APP: {
                    mediationListener.onBannerClicked();
                    break;
                }
            }
        }
    };
}
