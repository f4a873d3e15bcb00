/*
 * Wraps an AppLovin interstitial as a fullscreen mediation adapter. loadAd asks the SDK's ad
 * service for the next interstitial-size ad, keeps it in currentAd and reports the load or the
 * failure to the mediation listener. showAd hands the stored ad to a dialog created in the
 * constructor. Display and hide events reach the listener through TrackImpressions, and clicks
 * through an anonymous listener that reports only for the ad currently held. invalidateAd sets the
 * destroyed flag on both the adapter and TrackImpressions, and from then on every callback is
 * muted.
 */
package com.privito.sdk.mediation.applovin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

import java.util.Map;

public class ApplovinInterstitialMediationAdapter extends BaseApplovinMediationAdapter implements FullscreenMediationAdapter,
        StandardMediationAdapter {

    /**
     * Server-parameter key for the placement; the constructor throws if the value is missing or
     * empty.
     */
    @NonNull
    private static final String PLACEMENT = "placement";
    /**
     * Kept as a separate object with its own destroyed flag, because the static nested class
     * cannot read the adapter's isDestroyed; invalidateAd sets both flags.
     */
    @NonNull
    private final TrackImpressions trackImpressions;
    /**
     * Last ad delivered by loadAd; showAd renders it, and the click listener compares against it
     * by identity.
     */
    @Nullable
    private AppLovinAd currentAd;
    /**
     * Null when AppLovinInterstitialAd.create returns null; then no listeners are attached and
     * showAd does nothing.
     */
    @Nullable
    private final AppLovinInterstitialAdDialog adDialog;
    /**
     * Non-empty once the constructor returns, given the check below.
     */
    @NonNull
    protected final String placement;

    public ApplovinInterstitialMediationAdapter(@NonNull Activity activity,
                                                @NonNull Map<String, String> serverParameters,
                                                @NonNull final MediationListener mediationListener,
                                                @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Super validates sdkKey and builds sdk, which AppLovinInterstitialAd.create below needs,
        // so this call has to come first.
        super(activity, serverParameters, mediationListener, mediationLogger);
        this.placement = serverParameters.get(PLACEMENT);
        // TextUtils.isEmpty rejects both null and "", so a missing key gives a message such as
        // "Illegal parameter value placement=[null]!".
        if (TextUtils.isEmpty(placement)) {
            throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]!", PLACEMENT,
                    placement));
        }

        this.trackImpressions = new TrackImpressions(this.mediationListener);
        this.adDialog = AppLovinInterstitialAd.create(sdk, activity);
        if (adDialog != null) {
            adDialog.setAdDisplayListener(trackImpressions);
            adDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    // A click on an ad other than currentAd, or after invalidation, is ignored;
                    // after the first reported click, invalidateAd mutes all later clicks and
                    // display events.
                    if (currentAd == appLovinAd && !isDestroyed) {
                        mediationListener.onBannerClicked();
                        invalidateAd();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityDestroyed() {
        // Destroying the activity only sets the destroyed flags; nothing is released here.
        invalidateAd();
    }

    @Override
    public void loadAd() {
        // The result arrives asynchronously through this listener; onStartLoad below is reported
        // after the request is issued.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // The ad is stored before isDestroyed is checked; a null ad is stored but never
                // reported as loaded.
                currentAd = appLovinAd;
                if (currentAd != null && !isDestroyed) {
                    mediationListener.onBannerLoaded();
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!isDestroyed) {
                    // The base helper maps the SDK error code to EMPTY or ERROR.
                    mediationListener.onFailedToLoad(getResponseStatus(errorCode));
                }
            }
        });
        if (!isDestroyed) {
            // Reported only while not destroyed, so an adapter that has been interrupted stays
            // silent.
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus reason) {
        // The reason is ignored; every interruption invalidates the adapter.
        invalidateAd();
    }

    @Override
    public void showAd() {
        // With no loaded ad or no dialog this is a no-op and the listener is not told.
        if (currentAd != null && adDialog != null) {
            adDialog.showAndRender(currentAd);
        }
    }

    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        // An interstitial has no native view to fill, so this format path is rejected outright.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // One-way: nothing in this class clears these flags, so the adapter cannot be reused after
        // this call.
        isDestroyed = true;
        trackImpressions.isDestroyed = true;
    }

    /**
     * Static, so it holds only the listener and not the adapter; its own flag is the sole gate on
     * show and close events.
     */
    private static class TrackImpressions implements AppLovinAdDisplayListener {
        private boolean isDestroyed;
        @NonNull
        private final MediationListener mediationListener;

        private TrackImpressions(@NonNull MediationListener mediationListener) {
            this.mediationListener = mediationListener;
        }

        @Override
        public void adDisplayed(@NonNull AppLovinAd appLovinAd) {
            if (!isDestroyed) {
                mediationListener.onBannerShow();
            }
        }

        @Override
        public void adHidden(@NonNull AppLovinAd appLovinAd) {
            if (!isDestroyed) {
                mediationListener.onBannerClose();
            }
        }
    }

}
