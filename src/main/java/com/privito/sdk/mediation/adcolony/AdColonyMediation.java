/*
 * Registers the AdColony network under the name "adcolony" and builds its adapters. Only video ads
 * are supported: standard, fullscreen and native requests throw InvalidConfigurationException. The
 * instance holds local settings (store and version) fixed through Builder. For each video request,
 * buildArgs merges those settings with the request's server parameters into Args and hands Args to
 * AdColonyVideoMediationAdapter. A request missing the app id, the zone id or the zone list
 * therefore fails with InvalidConfigurationException before the adapter is created.
 */
package com.privito.sdk.mediation.adcolony;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class AdColonyMediation implements MediationConfig {

    @NonNull
    private static final String ADCOLONY = "adcolony";

    @SuppressWarnings("NullableProblems")
    @NonNull
    private final Args.LocalArgs localArgs;

    public AdColonyMediation() {
        // An empty builder yields store "google" and version "1.0".
        this(new Args.LocalArgs.Builder().build());
    }

    private AdColonyMediation(@NonNull final Args.LocalArgs localArgs) {
        this.localArgs = localArgs;
    }

    @Nullable
    private static String getPackageVersion(@NonNull final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null && packageInfo.versionName != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    @NonNull
    @Override
    public List<String> names() {
        // The network answers to this single name only.
        return Collections.singletonList(ADCOLONY);
    }

    @NonNull
    @Override
    public String name() {
        return ADCOLONY;
    }

    @WorkerThread
    @Override
    public boolean available(@NonNull final Context context) {
        // Returns true from API 14 onward; the context is not consulted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @UiThread
    @NonNull
    @Override
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull final Activity activity, @NonNull final ViewGroup container, @NonNull final AdRequestData adRequestData, @NonNull final MediationListener mediationListener, @NonNull final MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Standard, fullscreen and native formats are refused with an exception rather than with a
        // failing adapter.
        throw new InvalidConfigurationException("[StandardAd] not supported on [" + ADCOLONY + "]");
    }

    @UiThread
    @NonNull
    @Override
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull final Activity activity, @NonNull final AdRequestData adRequestData, @NonNull final MediationListener mediationListener, @NonNull final MediationLogger mediationLogger) throws InvalidConfigurationException {
        throw new InvalidConfigurationException("[FullscreenAd] not supported on [" + ADCOLONY + "]");
    }

    @UiThread
    @NonNull
    @Override
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull final Activity activity, @NonNull final AdRequestData adRequestData, final boolean closeButtonEnabled, @NonNull final MediationListener mediationListener, @NonNull final MediationLogger mediationLogger) throws InvalidConfigurationException {
        // buildArgs throws on invalid server parameters before any SDK call, and the adapter
        // constructor configures the SDK immediately.
        return new AdColonyVideoMediationAdapter(buildArgs(activity, adRequestData), activity, mediationListener, mediationLogger);
    }

    @UiThread
    @NonNull
    @Override
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull final Context context, @NonNull final String adNetworkId, @NonNull final AdRequestData adRequestData, final boolean videoAllowed, @NonNull final MediationListener mediationListener, @NonNull final MediationLogger mediationLogger) throws InvalidConfigurationException {
        throw new InvalidConfigurationException("[NativeAd] not supported on [" + ADCOLONY + "]");
    }

    @NonNull
    private Args buildArgs(
            @NonNull final Context context,
            @NonNull final AdRequestData adRequestData
    ) throws InvalidConfigurationException {
        // The version from localArgs is replaced by the host app's versionName. When that is null,
        // LocalArgs.Builder.build falls back to "1.0", so the version sent to the SDK comes from
        // the app or is "1.0". Server parameters are checked only when build runs.
        return new Args.Builder()
                .setServerArgs(new Args.ServerArgs.Builder(adRequestData.serverParameters))
                .setLocalArgs(new Args.LocalArgs.Builder(localArgs.newBuilder().setVersion(getPackageVersion(context)).build()))
                .build()
                ;
    }

    public static class Builder {

        @SuppressWarnings("NullableProblems")
        @Nullable
        private Args.LocalArgs.Builder localArgs;

        /**
         * Starts from a copy of an existing config's local settings, so changes here leave that
         * instance untouched.
         */
        public Builder(@NonNull final AdColonyMediation origin) {
            this.localArgs = new Args.LocalArgs.Builder(origin.localArgs);
        }

        /**
         * Leaves localArgs null; setStore or build creates it on first use.
         */
        public Builder() {
        }

        /**
         * Sets an application's store, passed to AdColony on configuration.
         *
         * @param store the application's store
         * @return <code>this</code>
         */
        @NonNull
        public Builder setStore(@NonNull final String store) {
            if (localArgs == null) localArgs = new Args.LocalArgs.Builder();
            localArgs.setStore(store);
            return this;
        }

        @NonNull
        public AdColonyMediation build() {
            // A store that was never set, or was set to an empty string, becomes "google" inside
            // LocalArgs.Builder.build.
            if (localArgs == null) localArgs = new Args.LocalArgs.Builder();
            return new AdColonyMediation(localArgs.build());
        }

    }

}
