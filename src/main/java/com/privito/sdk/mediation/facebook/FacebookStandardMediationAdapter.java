/*
 * Shows a Facebook banner AdView inside a host ViewGroup under the SDK's standard mediation
 * contract. The constructor maps the requested BannerSize to a Facebook AdSize, creates the view
 * for the placement with auto refresh disabled, and listens to it. loadAd requests an ad, and
 * showAd replaces the host's children with the banner and reports onBannerShow. invalidateAd
 * destroys the view, detaches it from any parent and nulls the field, after which every method
 * that needs the view does nothing.
 */
package com.privito.sdk.mediation.facebook;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.ViewGroup;

import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookStandardMediationAdapter extends FacebookMediationAdapter implements StandardMediationAdapter {

    /**
     * Null once invalidateAd has run. Each method checks it, so calls after teardown are no-ops.
     */
    @Nullable
    private AdView facebookView;
    @NonNull
    private final ViewGroup viewGroup;

    /**
     * Ensures that only the first click is forwarded to the base class.
     */
    private boolean isClicked;

    public FacebookStandardMediationAdapter(@NonNull ViewGroup viewGroup, @NonNull BannerSize size, @NonNull Args args,
                                     @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger
    ) throws InvalidConfigurationException {
        super(args, mediationListener, mediationLogger);
        this.viewGroup = viewGroup;
        this.facebookView = new AdView(viewGroup.getContext(), args.placementId, calculateAdSize(size));
        this.facebookView.setAdListener(this);
        this.facebookView.disableAutoRefresh();
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        if (facebookView != null) {
            super.loadAd();
            facebookView.loadAd();
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus adapterStatus) {
        invalidateAd();
        super.interruptLoadAd(adapterStatus);
    }

    @UiThread
    @Override
    public void showAd() {
        if (facebookView != null) {
            // Any views already in the host are removed first, so the host holds only this banner.
            viewGroup.removeAllViews();
            viewGroup.addView(facebookView);
            mediationListener.onBannerShow();
        }
    }

    @Override
    public void invalidateAd() {
        if (facebookView != null) {
            facebookView.setAdListener(null);
            facebookView.destroy();
            // Removing the view from its parent takes the destroyed banner off screen even after
            // showAd has attached it.
            if (facebookView.getParent() != null) {
                ((ViewGroup) facebookView.getParent()).removeView(facebookView);
            }
            facebookView = null;
        }
    }

    @Override
    public void onError(Ad ad, @NonNull AdError adError) {
        // After invalidateAd the field is null, so callbacks from a destroyed view fail this
        // identity check.
        if (ad == facebookView) {
            invalidateAd();
            super.onError(ad, adError);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == facebookView && facebookView != null) {
            super.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Only the first click for the live view is forwarded, and the view is destroyed before
        // the base class is told.
        if (ad == facebookView && facebookView != null && !isClicked) {
            isClicked = true;
            invalidateAd();
            super.onAdClicked(ad);
        }
    }

    /**
     * Test-only constructor that takes a ready AdView. Unlike the public constructor, it neither
     * registers this adapter as the view's listener nor disables auto refresh.
     */
    @VisibleForTesting
    FacebookStandardMediationAdapter(
            @NonNull ViewGroup viewGroup, @NonNull AdView facebookView,
            @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger
    ) {
        super(mediationListener, mediationLogger);
        this.viewGroup = viewGroup;
        this.facebookView = facebookView;
    }

    @NonNull
    private static AdSize calculateAdSize(@NonNull BannerSize size) throws InvalidConfigurationException {
        // Only three sizes map: 320x50 to BANNER_HEIGHT_50, 728x90 to BANNER_HEIGHT_90 and the
        // interstitial size to INTERSTITIAL. Any other size throws, so the public constructor
        // fails before any view is created.
        switch (size) {
            case BANNER_SIZE_320x50:
                return AdSize.BANNER_HEIGHT_50;
            case BANNER_SIZE_728x90:
                return AdSize.BANNER_HEIGHT_90;
            case BANNER_SIZE_INTERSTITIAL:
                return AdSize.INTERSTITIAL;
            default:
                throw new InvalidConfigurationException("Unavailable banner size " + "<" + size + ">");
        }
    }
}
