/*
 * Drives one AdColony zone for video ads and turns SDK callbacks into MediationListener calls. The
 * constructor configures the SDK with the app id, every zone id and a "version:...,store:..."
 * string, then registers this adapter as availability and V4VC listener. loadAd creates ad objects
 * for the zone and either reports a load at once or waits for an availability change. The
 * needNotify flag is set by loadAd and cleared by every path that reports or ends loading, so a
 * later availability change cannot report a second result. Activity lifecycle calls are forwarded
 * to AdColony's pause and resume, and onActivityDestroyed unregisters the listeners.
 */
package com.privito.sdk.mediation.adcolony;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyVideoMediationAdapter implements VideoMediationAdapter, AdColonyAdListener, AdColonyAdAvailabilityListener, AdColonyV4VCListener {

    @NonNull
    private final String zoneId;
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final Activity activity;
    @NonNull
    private final MediationLogger mediationLogger;

    /**
     * True from loadAd until the first load outcome; while it is set, an availability change for
     * zoneId is reported as the load result.
     */
    private boolean needNotify;

    @Nullable
    private AdColonyV4VCAd v4VCAd;
    @Nullable
    private AdColonyVideoAd videoAd;

    public AdColonyVideoMediationAdapter(
            @NonNull final Args data,
            @NonNull final Activity activity,
            @NonNull final MediationListener mediationListener,
            @NonNull final MediationLogger mediationLogger
    ) throws InvalidConfigurationException {
        this.mediationLogger = mediationLogger;
        this.activity = activity;
        this.mediationListener = mediationListener;
        zoneId = data.zoneId;
        try {
            AdColony.configure(activity, "version:" + data.version + ",store:" + data.store, data.appId, data.getZoneIds());
            AdColony.addAdAvailabilityListener(this);
            AdColony.addV4VCListener(this);
        } catch (Exception e) {
            // Any SDK failure here is logged and passed to interruptLoadAd(ERROR), so the listener
            // hears of the failure during construction and the listeners already added are removed
            // again.
            mediationLogger.error("AdColony Banner Controller initialization error: ", e);
            interruptLoadAd(AdapterStatus.ERROR);
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        // The SDK keeps its listeners in static lists; they would keep this adapter and the
        // activity.
        AdColony.removeAdAvailabilityListener(this);
        AdColony.removeV4VCListener(this);
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        AdColony.resume(activity);
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        AdColony.pause();
    }

    @Override
    @UiThread
    public void loadAd() {
        needNotify = true;
        v4VCAd = new AdColonyV4VCAd(zoneId).withListener(this);
        videoAd = new AdColonyVideoAd(zoneId).withListener(this);
        // "unknown" starts the video timeout and leaves the result to
        // onAdColonyAdAvailabilityChange. Any status other than the three checked leaves
        // needNotify set without calling onStartLoad, so only an availability change can report a
        // result.
        final String status = AdColony.statusForZone(zoneId);
        if ("unknown".equals(status)) {
            mediationListener.onStartLoad(NetworkTimeout.VIDEO);
        } else if ("loading".equals(status) || "active".equals(status)) {
            // A zone that is loading or active is reported as loaded straight away on the UI
            // thread, and later availability changes are ignored.
            needNotify = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediationListener.onBannerLoaded();
                }
            });
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        // Ends loading with the given status: later availability changes are not reported and the
        // SDK listeners are removed, but the ad objects built by loadAd still keep this adapter as
        // their listener.
        needNotify = false;
        AdColony.removeAdAvailabilityListener(this);
        AdColony.removeV4VCListener(this);
        mediationListener.onFailedToLoad(status);
    }

    @UiThread
    @Override
    public void showAd() {
        // V4VC zones show the rewarded ad object and other zones the plain video; if the chosen ad
        // is missing or not ready, nothing happens.
        if (AdColony.isZoneV4VC(zoneId)) {
            if (v4VCAd != null && v4VCAd.isReady()) v4VCAd.show();
        } else {
            if (videoAd != null && videoAd.isReady()) videoAd.show();
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull final NativeAdView view, @NonNull final VisibilityChecker visibilityChecker, @NonNull final ImpressionOptions impressionOptions) {
        // Video ads have no view to render, so this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
    }

    // --------------- AdColonyAdAvailabilityListener --------------- //

    @Override
    public void onAdColonyAdAvailabilityChange(final boolean available, final String zoneId) {
        // Only the first availability change of this adapter's zone after loadAd is reported; the
        // callback is sent to the UI thread.
        if (needNotify && this.zoneId.equals(zoneId)) {
            needNotify = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (available) {
                        mediationListener.onBannerLoaded();
                    } else {
                        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                    }
                }
            });
        }
    }

    // --------------- AdColonyAdListener --------------- //

    @Override
    public void onAdColonyAdAttemptFinished(@NonNull final AdColonyAd ad) {
        // Completion is reported before close. A no-fill or not-shown attempt reports an EMPTY
        // failure, and onBannerClose follows after every attempt.
        if (ad.shown()) {
            mediationListener.onVideoComplete();
        }
        if (ad.noFill() || ad.notShown()) {
            interruptLoadAd(AdapterStatus.EMPTY);
        }
        mediationListener.onBannerClose();
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        // Once playback has started, an availability change can no longer be taken as a load
        // result.
        needNotify = false;
        mediationListener.onBannerShow();
    }

    // --------------- AdColonyV4VCListener --------------- //

    @Override
    public void onAdColonyV4VCReward(@NonNull final AdColonyV4VCReward reward) {
        // Rewards are only logged; the mediation listener is not told about them.
        if (reward.success()) {
            mediationLogger.info("AdColony V4VCR banner: success");
        }
        mediationLogger.info("AdColony V4VCR banner name: " + reward.name() + " rewarded");
    }

}
