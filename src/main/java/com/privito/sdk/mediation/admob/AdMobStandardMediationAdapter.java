/*
 * Wraps an AdMob AdView as a banner mediation adapter: it turns the SDK's load, show and lifecycle
 * calls into AdView calls, and the AdView's listener callbacks into MediationListener events. The
 * constructor builds and configures the AdView and makes this object its listener. loadAd reports
 * the start and then requests an ad, and showAd places the view in the container. invalidateAd is
 * the shared teardown used on destroy, interruption, load failure and open; it leaves adView null,
 * so later null-guarded calls do nothing.
 */
package com.privito.sdk.mediation.admob;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobStandardMediationAdapter extends AdListener implements StandardMediationAdapter {
    @NonNull
    private final Args args;
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final MediationLogger mediationLogger;
    @NonNull
    private final ViewGroup viewGroup;
    @Nullable
    private AdView adView;
    /**
     * Set on the first open or leave-application, so a click is reported at most once per adapter
     * instance.
     */
    private boolean clickedRecorded;

    public AdMobStandardMediationAdapter(@NonNull Args args,
                                         @NonNull BannerSize bannerSize,
                                         @NonNull ViewGroup adContainer,
                                         @NonNull MediationListener mediationListener,
                                         @NonNull MediationLogger mediationLogger) {
        this.args = args;
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.viewGroup = adContainer;
        adView = new AdView(adContainer.getContext());
        adView.setAdSize(getAdSize(bannerSize));
        adView.setAdUnitId(args.adUnitId);
        // Routes AdView events into the overridden AdListener methods below; invalidateAd clears
        // this before destroying the view.
        adView.setAdListener(this);
    }

    @NonNull
    private static AdSize getAdSize(@NonNull BannerSize bannerSize) {
        final AdSize size;
        // Only BANNER_SIZE_728x90 maps to LEADERBOARD; every other BannerSize falls back to the
        // standard BANNER size.
        switch (bannerSize) {
            case BANNER_SIZE_728x90:
                size = AdSize.LEADERBOARD;
                break;
            default:
                size = AdSize.BANNER;
                break;
        }
        return size;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    @UiThread
    public void loadAd() {
        // After invalidateAd, adView is null, so loading a torn-down adapter neither reports a
        // start nor requests an ad.
        if (adView != null) {
            // The start is reported before the request, so the listener hears it before any AdView
            // callback can arrive.
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
            adView.loadAd(args.buildAdRequest(mediationLogger));
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        // Tears down first, so the view is already released when the failure status is reported.
        invalidateAd();
        mediationListener.onFailedToLoad(status);
    }

    @Override
    @UiThread
    public void showAd() {
        // Clears the container first so this AdView ends up as its only child.
        viewGroup.removeAllViews();
        if (adView != null) {
            // Pauses the AdView 5000 ms after it is shown; the runnable rechecks adView because
            // invalidateAd may null it in the meantime.
            adView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adView.pause();
                    }
                }
            }, 5000);
            viewGroup.addView(adView);

            // A hidden container still gets the view, but no show is reported for it.
            if (viewGroup.getVisibility() == View.VISIBLE) {
                mediationListener.onBannerShow();
            }
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        if (adView != null) {
            // Detaching the listener before destroy keeps late AdView callbacks from reaching this
            // adapter.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        viewGroup.removeAllViews();
    }

    @Override
    public void onAdLoaded() {
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The errorCode is not passed on; every AdMob load failure is reported as
        // AdapterStatus.ERROR.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onAdClosed() {
       // ignore
    }

    @Override
    public void onAdOpened() {
        // Opening the ad destroys the banner and empties the container before the click is
        // reported.
        invalidateAd();
        if (!clickedRecorded) {
            mediationListener.onBannerClicked();
            clickedRecorded = true;
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the application is treated like an open: the same teardown and the same
        // once-only click report.
        onAdOpened();
    }
}
