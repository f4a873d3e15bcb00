/*
 * Shared base for AdMob native adapters: it builds the AdLoader, reports load failures and clicks,
 * and moves the SDK view's children into an AdMob native ad view for display. The constructor
 * registers a common AdListener and lets the subclass's forAdType choose the ad format before
 * build(). The subclass listener then stores the ad and reports onBannerLoaded. renderAdView asks
 * the subclass's buildAdView for the AdMob view, moves the SDK view's children into it, places it
 * inside the SDK view and hands the SDK view to an ImpressionTracker with this object as its
 * ImpressionInterface.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.ImpressionTracker;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

public abstract class AdMobNativeMediationAdapter implements NativeMediationAdapter,
        ImpressionTracker.ImpressionInterface {

    /**
     * Set by the first open or leave-app callback, so one click is reported once even when both
     * callbacks arrive.
     */
    private boolean clickRecorded;
    /**
     * Changed only by setImpressionRecorded; recordImpression itself does not touch it.
     */
    private boolean impressionRecorded;
    @NonNull
    protected final MediationListener mediationListener;
    @NonNull
    private final MediationLogger mediationLogger;
    @NonNull
    private final ImpressionTracker impressionTracker;
    @NonNull
    private final AdRequest adRequest;
    @NonNull
    private final AdLoader adLoader;
    /**
     * Shows the empty_ad_choice drawable and is passed by subclasses to renderAdData.
     */
    @NonNull
    protected final ImageView adChoiceView;

    public AdMobNativeMediationAdapter(@NonNull Args args, @NonNull Context context,
                                       @NonNull final MediationListener mediationListener,
                                       @NonNull MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.impressionTracker = new ImpressionTracker(context);
        this.adRequest = args.buildAdRequest(mediationLogger);
        final AdLoader.Builder builder = new AdLoader.Builder(context, args.adUnitId);
        // forAdType runs while this constructor runs, before subclass constructors and field
        // initializers, so it may use only its builder and inherited fields; mediationListener is
        // assigned above for that reason.
        adLoader = forAdType(builder
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        // No fill becomes EMPTY, and any other code, for example a network error,
                        // becomes ERROR.
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_NO_FILL:
                                mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                                break;
                            default:
                                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening and leaving the app can both follow one click, so the flag
                        // limits onBannerClicked to one call.
                        if (!clickRecorded) {
                            clickRecorded = true;
                            mediationListener.onBannerClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        mediationListener.onBannerClose();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        if (!clickRecorded) {
                            clickRecorded = true;
                            mediationListener.onBannerClicked();
                        }
                    }
                }))
                .build();
        this.adChoiceView = new ImageView(context);
        this.adChoiceView.setImageResource(R.drawable.empty_ad_choice);
    }

    @NonNull
    protected abstract AdLoader.Builder forAdType(@NonNull AdLoader.Builder builder);

    @Nullable
    protected abstract com.google.android.gms.ads.formats.NativeAdView buildAdView(@NonNull NativeAdView nativeAdView);

    @Override
    @UiThread
    public void onActivityResumed() {
        // Do nothing.
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        // Do nothing.
    }

    @Override
    @UiThread
    @CallSuper
    public void onActivityDestroyed() {
        impressionTracker.destroy();
    }

    @Override
    @UiThread
    public void loadAd() {
        // A call made while a load is running is ignored, and onStartLoad is not reported again.
        if (!adLoader.isLoading()) {
            adLoader.loadAd(adRequest);
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
        }
    }

    @Override
    public void interruptLoadAd(final AdapterStatus state) {
        // Only the state is reported; the running AdMob load is left alone.
        mediationListener.onFailedToLoad(state);
    }

    @Override
    @UiThread
    public void showAd() {
        // Native ads are displayed through renderAdView instead.
        throw new UnsupportedOperationException();
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        final com.google.android.gms.ads.formats.NativeAdView adView = buildAdView(nativeAdView);
        if (adView == null) {
            // Happens when no ad has loaded yet; the SDK view keeps its children and no impression
            // tracking starts.
            mediationLogger.error("[AdMob] nativeAd does not available for showing");
        } else {
            // Count is read once; each removal shifts the rest down, so the first child is moved
            // every time until all of them are in the AdMob view.
            final int count = nativeAdView.getChildCount();
            for (int i = 0; i < count; i++) {
                final View childView = nativeAdView.getChildAt(0);
                if (childView != null) {
                    nativeAdView.removeView(childView);
                    adView.addView(childView);
                }
            }
            // Clears anything left over, such as null children skipped above, so the AdMob view
            // becomes the only child.
            nativeAdView.removeAllViews();
            nativeAdView.addView(adView);
            // Tracking starts only once the views are in place, with this adapter passed as the
            // ImpressionInterface that reports the show.
            impressionTracker.addView(nativeAdView, this, visibilityChecker, impressionOptions);
        }
    }

    // ImpressionInterface
    @Override
    public void recordImpression(final View view) {
        // Each call reports a show; recordImpression does not check or set the recorded flag
        // itself.
        mediationListener.onBannerShow();
    }

    @Override
    public boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    @Override
    public void setImpressionRecorded() {
        impressionRecorded = true;
    }

}
