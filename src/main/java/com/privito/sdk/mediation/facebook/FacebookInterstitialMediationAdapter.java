/*
 * Wraps a Facebook ads SDK interstitial so the mediation layer can load, show and discard it,
 * passing the SDK's callbacks on to the shared MediationListener through the base adapter. The
 * adapter registers itself as the ad's listener. loadAd reports the start and asks the SDK to
 * load, and showAd displays the ad only once the SDK reports it loaded. Each callback here first
 * checks that it concerns the current facebookAd, and invalidateAd nulls that field. After an
 * error, a click, an interrupted load or activity destruction, no further callbacks are forwarded
 * and the adapter cannot load again.
 */
package com.privito.sdk.mediation.facebook;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialMediationAdapter
        extends FacebookMediationAdapter
        implements FullscreenMediationAdapter, InterstitialAdListener {

    @Nullable
    private InterstitialAd facebookAd;
    /**
     * Set by the first click so repeated click callbacks report only one click; it is never reset.
     */
    private boolean isClicked;

    public FacebookInterstitialMediationAdapter(@NonNull Activity activity,
                                                @NonNull Args args,
                                                @NonNull MediationListener mediationListener,
                                                @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        super(args, mediationListener, mediationLogger);
        this.facebookAd = new InterstitialAd(activity, args.placementId);
        this.facebookAd.setAdListener(this);
    }

    /**
     * Test-only constructor: it takes a prepared ad but does not attach this adapter as its
     * listener, add test devices or set the mediation service name.
     */
    @VisibleForTesting
    FacebookInterstitialMediationAdapter(@NonNull MediationListener mediationListener,
                                         @NonNull MediationLogger mediationLogger,
                                         @NonNull InterstitialAd facebookAd) {
        super(mediationListener, mediationLogger);
        this.facebookAd = facebookAd;
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void loadAd() {
        // After invalidateAd the field is null, so a further load on the same adapter does nothing
        // and tells the listener nothing.
        if (facebookAd != null) {
            super.loadAd();
            facebookAd.loadAd();
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus adapterStatus) {
        // Destroys the ad before reporting the status, so a late SDK callback no longer matches
        // facebookAd and cannot report a result after the failure.
        invalidateAd();
        super.interruptLoadAd(adapterStatus);
    }

    @Override
    public void showAd() {
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            facebookAd.show();
        } else {
            mediationLogger.error("Facebook InterstitialAd does not available for showing");
        }
    }

    @Override
    public void invalidateAd() {
        if (facebookAd != null) {
            // Detaching the listener first keeps any later SDK callback for this ad from reaching
            // the adapter.
            facebookAd.setAdListener(null);
            facebookAd.destroy();
            facebookAd = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (ad == facebookAd) {
            // Clears the failed ad before the base class maps the error code to EMPTY or ERROR for
            // the listener.
            invalidateAd();
            super.onError(ad, adError);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == facebookAd) {
            super.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (ad == facebookAd && !isClicked) {
            isClicked = true;
            // Destroying the ad here nulls facebookAd, so a later dismissal no longer matches and
            // onBannerClose is not sent for a clicked interstitial.
            invalidateAd();
            super.onAdClicked(ad);
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (ad == facebookAd) {
            // Display and dismissal go straight to the listener's show and close events; the base
            // class takes no part in them.
            mediationListener.onBannerShow();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (ad == facebookAd) {
            mediationListener.onBannerClose();
        }
    }
}
