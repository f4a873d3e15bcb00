/*
 * Registers MoPub as a mediation network under the single name "mopub" and builds its adapters.
 * Standard, fullscreen and native requests each get an adapter built from Args that are parsed
 * from the request's server parameters. Video requests are rejected with
 * InvalidConfigurationException. Each supported builder first raises MoPub's SDK logging to its
 * most verbose level when the mediation logger is in debug mode. available reports the network as
 * usable without checking the context.
 */
package com.privito.sdk.mediation.mopub;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.mopub.common.logging.MoPubLog;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class MopubMediation implements MediationConfig {

    /**
     * The same key is the network's name, its only alias, and part of the video error message.
     */
    @NonNull
    private static final String MOPUB = "mopub";

    @Override
    @NonNull
    public List<String> names() {
        // Single-element list: the network answers only to "mopub".
        return Collections.singletonList(MOPUB);
    }

    @Override
    @NonNull
    public String name() {
        return MOPUB;
    }

    @Override
    @WorkerThread
    public boolean available(@NonNull final Context context) {
        // No SDK or context check is made; the network always reports itself available.
        return true;
    }

    @Override
    @NonNull
    @UiThread
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull final Activity activity,
                                                           @NonNull final ViewGroup viewGroup,
                                                           @NonNull final AdRequestData adRequestData,
                                                           @NonNull final MediationListener listener,
                                                           @NonNull final MediationLogger logger)
            throws InvalidConfigurationException {
        // A static, process-wide MoPub setting; nothing here lowers it again once debug mode has
        // raised it.
        if (logger.isDebugMode()) {
            MoPubLog.setSdkHandlerLevel(Level.ALL);
        }
        // Args are built from the request's server parameters; the banner adapter reads their ad
        // unit id and takes its context from viewGroup.
        return new MoPubStandardMediationAdapter(
                new Args.Builder(adRequestData.serverParameters).build(),
                viewGroup,
                listener
        );
    }

    @Override
    @NonNull
    @UiThread
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull final Activity activity,
                                                               @NonNull final AdRequestData adRequestData,
                                                               @NonNull final MediationListener listener,
                                                               @NonNull final MediationLogger logger)
            throws InvalidConfigurationException {
        if (logger.isDebugMode()) {
            MoPubLog.setSdkHandlerLevel(Level.ALL);
        }
        // Interstitials need the Activity itself, which is passed along with Args from the server
        // parameters.
        return new MopubInterstitialMediationAdapter(
                new Args.Builder(adRequestData.serverParameters).build(),
                activity,
                listener
        );
    }

    @Override
    @NonNull
    @UiThread
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull final Activity activity,
                                                     @NonNull final AdRequestData adRequestData,
                                                     final boolean closeButtonEnabled,
                                                     @NonNull final MediationListener listener,
                                                     @NonNull final MediationLogger logger)
            throws InvalidConfigurationException {
        // Video always fails here, for example with the message "[VideoAd] not supported on
        // [mopub]".
        throw new InvalidConfigurationException("[VideoAd] not supported on [" + MOPUB + ']');
    }

    @Override
    @NonNull
    @UiThread
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull final Context context,
                                                       String adNetworkId,
                                                       @NonNull final AdRequestData adRequestData,
                                                       final boolean videoAllowed,
                                                       @NonNull final MediationListener listener,
                                                       @NonNull final MediationLogger logger)
            throws InvalidConfigurationException {

        if (logger.isDebugMode()) {
            MoPubLog.setSdkHandlerLevel(Level.ALL);
        }
        // Unlike the banner and interstitial adapters, the native adapter also receives the
        // logger.
        return new MoPubNativeMediationAdapter(
                new Args.Builder(adRequestData.serverParameters).build(),
                context,
                listener,
                logger
        );
    }

}
