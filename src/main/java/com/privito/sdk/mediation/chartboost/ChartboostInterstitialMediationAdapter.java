/*
 * Fullscreen interstitial adapter that reuses all load, show and lifecycle handling from
 * ChartboostMediationAdapter. It supplies a delegate bound to the configured location and the
 * standard network timeout.
 */
package com.privito.sdk.mediation.chartboost;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;

class ChartboostInterstitialMediationAdapter extends ChartboostMediationAdapter implements FullscreenMediationAdapter {

    ChartboostInterstitialMediationAdapter(@NonNull Activity activity,
                                           @NonNull Args args,
                                           @NonNull MediationListener mediationListener,
                                           @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        super(activity, args,
                new InterstitialChartboostDelegate(args.location, mediationListener, mediationLogger),
                mediationListener, mediationLogger);
    }

    /**
     * Passed to the listener's onStartLoad when loadAd begins; the video adapter returns the video
     * timeout instead.
     */
    @Override
    @NonNull
    protected NetworkTimeout getNetworkTimeout() {
        return NetworkTimeout.STANDARD;
    }

    /**
     * Adds no overrides, so interstitial callbacks follow BaseChartboostDelegate: one impression
     * per delegate, and callbacks for other locations or after invalidation are ignored.
     */
    private static class InterstitialChartboostDelegate extends BaseChartboostDelegate {

        InterstitialChartboostDelegate(@NonNull String location,
                                       @NonNull MediationListener listener,
                                       @NonNull MediationLogger logger) {
            super(location, listener, logger);
        }

    }

}
