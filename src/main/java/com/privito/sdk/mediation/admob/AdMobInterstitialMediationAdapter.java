/*
 * Wraps an AdMob InterstitialAd behind the SDK's fullscreen adapter interface. The constructor
 * creates the interstitial, sets its ad unit and registers this object as its AdListener. AdMob's
 * callbacks below are then turned into MediationListener events: load, failure, opening as a show,
 * closing, and leaving the app as a click followed by a close. loadAd and showAd reach AdMob only
 * while the interstitial exists; invalidateAd detaches the listener and drops it. Rendering into a
 * native view is not offered.
 */
package com.privito.sdk.mediation.admob;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialMediationAdapter extends AdListener implements FullscreenMediationAdapter {

    /**
     * Keeps the click-and-close pair in onAdLeftApplication to a single report.
     */
    private boolean clickedRecorded;
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final AdRequest adRequest;
    /**
     * Becomes null after invalidateAd, so every use checks it first.
     */
    @Nullable
    private InterstitialAd interstitialAd;

    public AdMobInterstitialMediationAdapter(@NonNull Args args, @NonNull Activity activity,
                                      @NonNull MediationListener mediationListener,
                                      @NonNull MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        // Built once here and reused by every loadAd call.
        adRequest = args.buildAdRequest(mediationLogger);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(args.adUnitId);
        // From here on, AdMob delivers its callbacks to the onAd methods below until invalidateAd
        // clears the listener.
        interstitialAd.setAdListener(this);
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        // Do nothing
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        // Do nothing
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    @UiThread
    public void loadAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
        // The start of loading is reported with the standard network timeout.
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd(final AdapterStatus state) {
        // The interstitial is detached first, so no later AdMob callback can report a result after
        // the failure reported here.
        invalidateAd();
        mediationListener.onFailedToLoad(state);
    }

    @Override
    @UiThread
    public void showAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        // Interstitials appear through showAd and are never rendered into a native view.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        if (interstitialAd != null) {
            // Clearing the listener stops any further AdMob callback from reaching the mediation
            // listener.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void onAdLoaded() {
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code is not inspected; every load failure detaches the ad and is reported as
        // ERROR.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onAdOpened() {
        // Opening the interstitial counts as the ad being shown.
        mediationListener.onBannerShow();
    }

    @Override
    public void onAdClosed() {
        mediationListener.onBannerClose();
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the app is reported as a click and as a close, because the listener is detached
        // here and onAdClosed will not reach this object afterwards.
        invalidateAd();
        if (!clickedRecorded) {
            mediationListener.onBannerClicked();
            mediationListener.onBannerClose();
            clickedRecorded = true;
        }
    }

}
