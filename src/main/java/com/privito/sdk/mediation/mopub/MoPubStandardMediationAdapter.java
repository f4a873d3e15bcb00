/*
 * Wraps a MoPub banner view so the mediation layer can drive it as a standard ad. The constructor
 * builds the view for the ad unit id in Args, registers this adapter as its listener and turns off
 * autorefresh. loadAd reports a start and begins loading, MoPub callbacks are forwarded to the
 * MediationListener, and showAd places the view in the host container. Failure, click,
 * interruption and activity destruction all end in invalidateAd, which nulls the view so later
 * loadAd calls do nothing.
 */
package com.privito.sdk.mediation.mopub;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubStandardMediationAdapter implements StandardMediationAdapter, MoPubView.BannerAdListener {

    @NonNull
    private final MediationListener mediationListener;
    /**
     * Null once invalidateAd has run; the null checks below use that to mark a finished adapter.
     */
    @Nullable
    private MoPubView moPubView;
    @NonNull
    private final ViewGroup viewGroup;

    public MoPubStandardMediationAdapter(@NonNull final Args args,
                                         @NonNull final ViewGroup viewGroup,
                                         @NonNull final MediationListener mediationListener) {
        this.mediationListener = mediationListener;
        this.viewGroup = viewGroup;

        // The view takes its context from the host container, not from an Activity.
        moPubView = new MoPubView(viewGroup.getContext());
        moPubView.setAdUnitId(args.adUnitId);
        moPubView.setBannerAdListener(this);
        // With autorefresh off, the view loads only when loadAd asks, so each load maps to one
        // mediation request.
        moPubView.setAutorefreshEnabled(false);
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        // Do nothing
    }

    @Override
    @UiThread
    public void onActivityPaused() {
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
        // After invalidateAd the view is gone, so a discarded adapter neither reports a start nor
        // loads.
        if (moPubView != null) {
            // The start, with the standard timeout, is reported before the load begins, ahead of
            // any result callback.
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
            moPubView.loadAd();
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        // Tearing down first detaches the listener, so no late MoPub callback follows the failure
        // reported here.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @UiThread
    public void showAd() {
        // Clearing the container first leaves the banner as its only child.
        viewGroup.removeAllViews();
        viewGroup.addView(moPubView);
        mediationListener.onBannerShow();
    }

    @Override
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        // Native rendering does not apply to this banner adapter; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        if (moPubView != null) {
            // Destroys the view, detaches callbacks, removes it from its parent, then nulls the
            // field; a second call finds null and does nothing.
            moPubView.destroy();
            moPubView.setBannerAdListener(null);
            Views.removeFromParent(moPubView);
            moPubView = null;
        }
    }

    @Override
    public void onBannerLoaded(final MoPubView banner) {
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onBannerFailed(final MoPubView banner, final MoPubErrorCode errorCode) {
        // The failed view is released before the failure is reported.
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
    public void onBannerClicked(final MoPubView banner) {
        // Only clicks from the current view count, and the click invalidates it, so a repeated
        // click no longer matches and is reported once.
        if (this.moPubView == banner) {
            invalidateAd();
            mediationListener.onBannerClicked();
        }
    }

    @Override
    public void onBannerExpanded(final MoPubView banner) {
        // Do nothing
    }

    @Override
    public void onBannerCollapsed(final MoPubView banner) {
        // Do nothing
    }
}
