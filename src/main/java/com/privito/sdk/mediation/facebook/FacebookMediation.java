/*
 * Connects the Facebook ads SDK to the mediation framework. It names the network, reports it
 * available on API 11 and above, and builds the standard, fullscreen and native adapters for a
 * request. Each adapter gets an Args that merges the request's server parameters with this
 * configuration's local arguments, which here hold only test devices. An instance never changes
 * after construction. The nested Builder starts either empty or from an existing instance via
 * newBuilder, collects test devices and produces a new FacebookMediation.
 */
package com.privito.sdk.mediation.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import java.util.Collections;
import java.util.List;

public class FacebookMediation implements MediationConfig {

    /**
     * Network key returned by name and as the only entry of names.
     */
    @NonNull
    private static final String FACEBOOK = "facebook";
    /**
     * Local arguments fixed at construction and reused for every adapter this config builds.
     */
    @NonNull
    private final Args.LocalArgs localArgs;

    public FacebookMediation() {
        // Starts with an empty LocalArgs so buildArgs always has a non-null value to merge.
        this(new Args.LocalArgs.Builder().build());
    }

    private FacebookMediation(@NonNull Args.LocalArgs localArgs) {
        this.localArgs = localArgs;
    }

    @NonNull
    public Builder newBuilder() {
        // Seeds the builder with this config's local arguments, so test devices added to it extend
        // the existing list rather than replacing it.
        return new Builder(this);
    }

    @Override
    @NonNull
    public List<String> names() {
        return Collections.singletonList(FACEBOOK);
    }

    @Override
    @NonNull
    public String name() {
        return FACEBOOK;
    }

    @Override
    @WorkerThread
    public boolean available(@NonNull Context context) {
        // Only the API level decides the result and the context is not consulted, so any device
        // below Honeycomb reports the network unavailable.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    @Override
    @NonNull
    @UiThread
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity,
                                                           @NonNull ViewGroup parent,
                                                           @NonNull AdRequestData data,
                                                           @NonNull MediationListener listener,
                                                           @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // The activity parameter is not used; the banner is sized from data.bannerSize and
        // attached to parent.
        return new FacebookStandardMediationAdapter(
                parent,
                data.bannerSize,
                buildArgs(data),
                listener,
                logger
        );
    }

    @Override
    @NonNull
    @UiThread
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity,
                                                               @NonNull AdRequestData data,
                                                               @NonNull MediationListener listener,
                                                               @NonNull MediationLogger logger) throws InvalidConfigurationException {
        return new FacebookInterstitialMediationAdapter(
                activity,
                buildArgs(data),
                listener,
                logger
        );
    }

    @Override
    @NonNull
    @UiThread
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity,
                                                     @NonNull AdRequestData data,
                                                     boolean closeButtonEnabled,
                                                     @NonNull MediationListener listener,
                                                     @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // Video is not offered for this network, so this method always throws
        // InvalidConfigurationException.
        throw new InvalidConfigurationException("[VideoAd] not supported on [facebook]");
    }

    @Override
    @NonNull
    @UiThread
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context,
                                                       String adNetworkId,
                                                       @NonNull AdRequestData data,
                                                       boolean videoAllowed,
                                                       @NonNull MediationListener listener,
                                                       @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // adNetworkId is not passed on; the native adapter receives the merged args, the context
        // and whether video is allowed.
        return new FacebookNativeMediationAdapter(
                buildArgs(data),
                context,
                videoAllowed,
                listener,
                logger
        );
    }

    @NonNull
    private Args buildArgs(@NonNull AdRequestData data) throws InvalidConfigurationException {
        // Called once per adapter, so each adapter gets its own Args; an
        // InvalidConfigurationException raised while building it propagates out of the calling
        // build method.
        return new Args.Builder()
                .setServerArgs(new Args.ServerArgs.Builder(data.serverParameters))
                .setLocalArgs(new Args.LocalArgs.Builder(localArgs.newBuilder().build()))
                .build();
    }

    /**
     * Builds FacebookMediation instances. localArgs stays null until a test device is added or
     * build is called, and is then created empty.
     */
    public static class Builder {

        @Nullable
        private Args.LocalArgs.Builder localArgs;

        public Builder(@NonNull FacebookMediation origin) {
            localArgs = new Args.LocalArgs.Builder(origin.localArgs);
        }

        public Builder() {
        }

        /**
         * Adds one test device hash per call and returns this builder so calls can be chained.
         */
        @NonNull
        public Builder addTestDevice(@NonNull String deviceHash) {
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }

            localArgs.addTestDevice(deviceHash);
            return this;
        }

        @NonNull
        public FacebookMediation build() {
            // The no-argument constructor leaves localArgs null, so calling build with no devices
            // added still yields an empty LocalArgs.
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }

            return new FacebookMediation(
                    localArgs.build()
            );
        }
    }
}
