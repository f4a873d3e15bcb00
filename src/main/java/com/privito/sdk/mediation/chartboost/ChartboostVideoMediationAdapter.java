/*
 * Video variant of the Chartboost adapter that loads and shows through the same interstitial path
 * as the base class. It uses the video network timeout, enables SDK video prefetching, and
 * supplies a delegate that reports video completion when the ad closes.
 */
package com.privito.sdk.mediation.chartboost;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.chartboost.sdk.Chartboost;

class ChartboostVideoMediationAdapter extends ChartboostMediationAdapter implements VideoMediationAdapter {

    ChartboostVideoMediationAdapter(@NonNull Activity activity,
                                    @NonNull Args args,
                                    boolean useCloseButton,
                                    @NonNull MediationListener mediationListener,
                                    @NonNull MediationLogger mediationLogger)
            throws InvalidConfigurationException {
        super(activity, args, new VideoChartboostDelegate(args.location, mediationListener,
                mediationLogger), mediationListener, mediationLogger
        );
        // Runs after the base constructor has started the SDK; this is a global SDK setting, not a
        // per-adapter one.
        Chartboost.setShouldPrefetchVideoContent(true);
    }

    @Override
    @NonNull
    protected NetworkTimeout getNetworkTimeout() {
        return NetworkTimeout.VIDEO;
    }

    private static class VideoChartboostDelegate extends BaseChartboostDelegate {

        VideoChartboostDelegate(@NonNull String location,
                                @NonNull MediationListener listener,
                                @NonNull MediationLogger logger) {
            super(location, listener, logger);
        }

        /**
         * Replaces the base close handling: a close on the configured location before invalidation
         * is reported as onVideoComplete followed by onBannerClose. Unlike the base delegate,
         * these log lines omit the instance hash.
         */
        @Override
        public void didCloseInterstitial(@NonNull String location) {
            logger.debug("Chartboost.didCloseInterstitial(" + location + ")");
            if (destroyed || !this.location.equals(location)) {
                logger.debug(String.format("Ad data not found for location: [%s] in [didCloseInterstitial]", location));
                return;
            }

            listener.onVideoComplete();
            listener.onBannerClose();
        }

        /**
         * For the matching location it only logs and then defers to the SDK's default handling; it
         * sends nothing to the listener.
         */
        @Override
        public void willDisplayVideo(@NonNull String location) {
            logger.debug("Chartboost.willDisplayVideo(" + location + ")");
            if (destroyed || !this.location.equals(location)) {
                logger.debug(String.format("Ad data not found for location: [%s] in [willDisplayVideo]", location));
                return;
            }

            logger.debug("ChartBoost video is about to be displayed");
            super.willDisplayVideo(location);
        }

    }

}
