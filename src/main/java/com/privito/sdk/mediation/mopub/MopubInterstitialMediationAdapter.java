/*
 * Wraps a MoPub interstitial as a fullscreen mediation adapter. The public constructor creates the
 * interstitial for the ad unit id in Args and registers this adapter as its listener. loadAd
 * starts the load, showAd displays a ready ad, and MoPub callbacks become the listener's
 * banner-named events for loaded, shown, clicked and closed. invalidateAd detaches the listener,
 * destroys the interstitial and nulls the field, after which load and show calls do nothing.
 */
package com.privito.sdk.mediation.mopub;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.VisibilityChecker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialMediationAdapter implements FullscreenMediationAdapter,
        MoPubInterstitial.InterstitialAdListener {

    /**
     * Null after invalidateAd; every method that uses it checks for null first.
     */
    @Nullable
    private MoPubInterstitial mopubInterstitial;

    @NonNull
    private final MediationListener mediationListener;

    public MopubInterstitialMediationAdapter(@NonNull final Args args,
                                             @NonNull final Activity activity,
                                             @NonNull final MediationListener mediationListener) {
        this.mediationListener = mediationListener;
        mopubInterstitial = new MoPubInterstitial(activity, args.adUnitId);
        mopubInterstitial.setInterstitialAdListener(this);
    }

    /**
     * Takes a prebuilt interstitial; unlike the public constructor, it does not register this
     * adapter as the interstitial's listener.
     */
    @VisibleForTesting
    MopubInterstitialMediationAdapter(@NonNull final MediationListener mediationListener,
                                      @NonNull final MediationLogger logger,
                                      @NonNull final MoPubInterstitial adInterstitial) {
        this.mopubInterstitial = adInterstitial;
        this.mediationListener = mediationListener;
    }

    @Override
    public void onActivityResumed() {
        // do nothing
    }

    @Override
    public void onActivityPaused() {
        // do nothing
    }

    @Override
    public void onActivityDestroyed() {
        // Releases the interstitial and detaches callbacks when the host activity goes away.
        invalidateAd();
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
    }

    @Override
    public void loadAd() {
        // No start event is reported to the listener here; once invalidated, this call does
        // nothing.
        if (mopubInterstitial != null) {
            mopubInterstitial.load();
        }
    }

    @Override
    public void interruptLoadAd(final AdapterStatus status) {
        // Tearing down first means no MoPub callback arrives after the failure reported next.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void showAd() {
        // If the ad is not ready, nothing is shown and the listener gets no show event.
        if (mopubInterstitial != null && mopubInterstitial.isReady()) {
            mopubInterstitial.show();
        }
    }

    @Override
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        if (mopubInterstitial != null) {
            // The listener is detached before destroy, so no callback reaches this adapter during
            // or after destruction.
            mopubInterstitial.setInterstitialAdListener(null);
            mopubInterstitial.destroy();
            mopubInterstitial = null;
        }
    }

    @Override
    public void onInterstitialLoaded(final MoPubInterstitial interstitial) {
        // Fullscreen loads are reported through the same banner-named listener events as banners.
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onInterstitialFailed(final MoPubInterstitial interstitial, final MoPubErrorCode errorCode) {
        // The failed interstitial is released before the failure is reported.
        invalidateAd();
        // A no-fill or missing-video code becomes EMPTY (no ad available), while any other code
        // becomes ERROR.
        switch (errorCode) {
            case VIDEO_NOT_AVAILABLE:
            case NETWORK_NO_FILL:
                mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                break;
            default:
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void onInterstitialShown(final MoPubInterstitial interstitial) {
        mediationListener.onBannerShow();
    }

    @Override
    public void onInterstitialClicked(final MoPubInterstitial interstitial) {
        // A click ends the ad: the interstitial is destroyed, then the listener gets a click
        // followed by a close.
        invalidateAd();
        mediationListener.onBannerClicked();
        mediationListener.onBannerClose();
    }

    @Override
    public void onInterstitialDismissed(final MoPubInterstitial interstitial) {
        // Dismissal reports a close only and keeps the interstitial; it is released later by
        // invalidateAd or activity destruction.
        mediationListener.onBannerClose();
    }
}
