/*
 * Registers the AdMob network with the SDK's mediation and builds one adapter per ad request.
 * names lists the network ids this config answers to. buildNativeAdAdapter picks the app-install
 * or the content adapter from that id, banner and interstitial requests get their own adapters,
 * and video requests are refused. Each adapter receives Args from buildArgs, which combines the
 * request's server parameters with this config's local settings, such as test devices added
 * through the Builder, and with the user's birthday, gender and location. available probes the
 * advertising-id client to decide whether the network can run on the device.
 */
package com.privito.sdk.mediation.admob;

import android.app.Activity;
import android.content.Context;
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
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.List;

public class AdMobMediation implements MediationConfig {

    /**
     * Serves both as the primary network id and as the network name in error messages.
     */
    @NonNull
    private static final String ADMOB = "admob";
    /**
     * Local settings shared by every request; buildArgs starts from them through newBuilder() and
     * adds the per-request user data.
     */
    @NonNull
    private final Args.LocalArgs localArgs;

    public AdMobMediation() {
        // The default config starts from an empty LocalArgs builder.
        this(new Args.LocalArgs.Builder().build());
    }

    private AdMobMediation(@NonNull final Args.LocalArgs localArgs) {
        this.localArgs = localArgs;
    }

    @NonNull
    public Builder newBuilder() {
        // Seeds a Builder with this config's local settings, for example to add a test device to
        // an existing config.
        return new Builder(this);
    }

    @Override
    @NonNull
    public List<String> names() {
        // Plain, _p1 and _p2 variants of three families; a native id must also appear in the
        // switch of buildNativeAdAdapter, otherwise it is rejected there.
        return Arrays.asList(
                ADMOB,
                "admob_p1",
                "admob_p2",
                "admob_ntv_app_inst",
                "admob_ntv_app_inst_p1",
                "admob_ntv_app_inst_p2",
                "admob_ntv_cont_ads",
                "admob_ntv_cont_ads_p1",
                "admob_ntv_cont_ads_p2"
        );
    }

    @Override
    @NonNull
    public String name() {
        return ADMOB;
    }

    @Override
    @WorkerThread
    public boolean available(@NonNull final Context context) {
        try {
            // Must run off the UI thread because the advertising-id lookup blocks; any exception,
            // such as Play services being absent, means the network is unavailable.
            return AdvertisingIdClient.getAdvertisingIdInfo(context) != null;
        } catch (final Exception ignore) {
            return false;
        }
    }

    @Override
    @NonNull
    @UiThread
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull final Activity activity,
                                                           @NonNull final ViewGroup adContainer,
                                                           @NonNull final AdRequestData adRequestData,
                                                           @NonNull final MediationListener mediationListener,
                                                           @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // The banner size comes from the request; the activity is not used for this adapter.
        return new AdMobStandardMediationAdapter(buildArgs(adRequestData),
                adRequestData.bannerSize, adContainer, mediationListener, logger);
    }

    @Override
    @NonNull
    @UiThread
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull final Activity activity,
                                                               @NonNull final AdRequestData adRequestData,
                                                               @NonNull final MediationListener mediationListener,
                                                               @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // Every fullscreen request gets the AdMob interstitial adapter.
        return new AdMobInterstitialMediationAdapter(buildArgs(adRequestData), activity,
                mediationListener, logger);
    }

    @Override
    @NonNull
    @UiThread
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull final Activity activity,
                                                     @NonNull final AdRequestData adRequestData,
                                                     final boolean closeButtonEnabled,
                                                     @NonNull final MediationListener mediationListener,
                                                     @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // Video is not offered, so every call raises the configuration error.
        throw new InvalidConfigurationException("[VideoAd] not supported on [" + ADMOB + "]");
    }

    @Override
    @NonNull
    @UiThread
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull final Context context,
                                                       final String adNetworkId,
                                                       @NonNull final AdRequestData adRequestData,
                                                       final boolean videoAllowed,
                                                       @NonNull final MediationListener mediationListener,
                                                       @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // Args are built before the id is checked, so a failure in buildArgs is thrown before the
        // id is examined.
        final Args args = buildArgs(adRequestData);
        final AdMobNativeMediationAdapter adapter;
        // The id chooses the format: for example, "admob_ntv_cont_ads_p1" builds a content
        // adapter, while "admob" or an unknown id throws. A null id ends in a NullPointerException
        // from the string switch.
        switch (adNetworkId) {
            case "admob_ntv_app_inst":
            case "admob_ntv_app_inst_p1":
            case "admob_ntv_app_inst_p2":
                adapter = new AdMobAppInstallNativeMediationAdapter(args, context,
                        mediationListener, logger);
                break;
            case "admob_ntv_cont_ads":
            case "admob_ntv_cont_ads_p1":
            case "admob_ntv_cont_ads_p2":
                adapter = new AdMobContentNativeMediationAdapter(args, context,
                        mediationListener, logger);
                break;
            default:
                throw new InvalidConfigurationException("[" + adNetworkId + "] not supported on [" + ADMOB + "]");
        }
        return adapter;
    }

    @NonNull
    private Args buildArgs(@NonNull final AdRequestData adRequestData) throws InvalidConfigurationException {
        // The request's profile and location are layered onto the stored local settings; the
        // configuration exception declared here reaches every build method that calls this one.
        return new Args.Builder()
                .setServerArgs(new Args.ServerArgs.Builder(adRequestData.serverParameters))
                .setLocalArgs(new Args.LocalArgs.Builder(localArgs.newBuilder()
                        .setBirthday(adRequestData.userProfile.birthday)
                        .setGender(adRequestData.userProfile.gender)
                        .setLocation(adRequestData.location)
                        .build()))
                .build();
    }

    /**
     * Collects local settings for a new config, either from scratch or from an existing config's
     * settings.
     */
    public static class Builder {
        @Nullable
        private Args.LocalArgs.Builder localArgs;

        public Builder(@NonNull final AdMobMediation origin) {
            localArgs = new Args.LocalArgs.Builder(origin.localArgs);
        }

        public Builder() {
            // Do nothing.
        }

        @NonNull
        public Builder addTestDevice(@NonNull final String deviceId) {
            // Created on demand so the no-argument Builder can take test devices.
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            localArgs.addTestDevice(deviceId);
            return this;
        }

        @NonNull
        public AdMobMediation build() {
            // A builder that never received a setting still yields a config, made from an empty
            // LocalArgs builder.
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            return new AdMobMediation(localArgs.build());
        }
    }

}
