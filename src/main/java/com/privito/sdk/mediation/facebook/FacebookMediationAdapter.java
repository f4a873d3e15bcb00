/*
 * Base for the Facebook adapters. It holds the mediation listener and logger, applies SDK-wide
 * settings on construction, and turns the SDK's load, error and click callbacks into listener
 * events. Subclasses override loadAd, interruptLoadAd, onError and onAdClicked and call these
 * versions after their own checks, which is why those methods are marked CallSuper. Activity
 * lifecycle methods and showAd do nothing here, and renderAdView throws unless a subclass
 * overrides it.
 */
package com.privito.sdk.mediation.facebook;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;

public abstract class FacebookMediationAdapter implements MediationAdapter, AdListener {

    @NonNull
    protected final MediationListener mediationListener;
    @NonNull
    protected final MediationLogger mediationLogger;

    public FacebookMediationAdapter(@NonNull Args args,
                                    @NonNull MediationListener mediationListener,
                                    @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;

        // AdSettings is static, so the service name and test devices set here apply to the whole
        // SDK, not just this adapter's ad.
        AdSettings.setMediationService("Privito");

        for (String deviceId : args.testDeviceIds) {
            AdSettings.addTestDevice(deviceId);
        }
    }

    /**
     * Test-only constructor: it skips the AdSettings calls.
     */
    @VisibleForTesting
    FacebookMediationAdapter(@NonNull MediationListener mediationListener,
                             @NonNull MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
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
        // do nothing
    }

    @Override
    @CallSuper
    public void loadAd() {
        // Reports the start of a load with the standard timeout; subclasses call this before
        // asking the SDK to load.
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    @CallSuper
    public void interruptLoadAd(AdapterStatus adapterStatus) {
        mediationListener.onFailedToLoad(adapterStatus);
    }

    @Override
    public void showAd() {
        // do nothing
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker checker, @NonNull ImpressionOptions options) {
        throw new UnsupportedOperationException();
    }

    @Override
    @CallSuper
    public void onError(Ad ad, AdError adError) {
        // A no-fill response becomes EMPTY and every other error code becomes ERROR, so the
        // listener can tell no fill apart from other failures.
        switch (adError.getErrorCode()) {
            case AdError.NO_FILL_ERROR_CODE:
                mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                break;

            default:
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                break;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mediationListener.onBannerLoaded();
    }

    @Override
    @CallSuper
    public void onAdClicked(Ad ad) {
        mediationListener.onBannerClicked();
    }
}
