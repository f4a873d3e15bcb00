/*
 * Registers Chartboost as a mediation network under the single name "chartboost" and builds its
 * adapters from an ad request. For fullscreen and video requests, the server parameters are
 * validated into Args and a new adapter is created, whose constructor starts and configures the
 * Chartboost SDK. Standard and native requests are rejected with InvalidConfigurationException,
 * and availability is reported as true without inspecting the context.
 */
package com.privito.sdk.mediation.chartboost;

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

import java.util.Collections;
import java.util.List;

/**
 * Mediation config for the Chartboost SDK; supports fullscreen and video ads only.
 */
@SuppressWarnings("unused")
public class ChartboostMediation implements MediationConfig {

    /**
     * Used both as the registered network name and inside the unsupported-format error messages.
     */
    @NonNull
    private static final String CHARTBOOST = "chartboost";

    /**
     * Shared by the fullscreen and video builders, so both fail the same way when app_id, location
     * or signature is missing or empty in the request's server parameters.
     */
    @NonNull
    private static Args buildArgs(@NonNull AdRequestData adRequestData)
            throws InvalidConfigurationException {
        return new Args.Builder(adRequestData.serverParameters).build();
    }

    @Override
    @NonNull
    public List<String> names() {
        return Collections.singletonList(CHARTBOOST);
    }

    @Override
    @NonNull
    public String name() {
        return CHARTBOOST;
    }

    /**
     * Returns true for any context, so the presence of the Chartboost SDK is not checked here.
     */
    @Override
    @WorkerThread
    public boolean available(@NonNull Context context) {
        return true;
    }

    /**
     * Always throws, so callers get an exception instead of an adapter for banner slots.
     */
    @Override
    @NonNull
    @UiThread
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity,
                                                           @NonNull ViewGroup adContainer,
                                                           @NonNull AdRequestData adRequestData,
                                                           @NonNull MediationListener mediationListener,
                                                           @NonNull MediationLogger mediationLogger)
            throws InvalidConfigurationException {
        throw new InvalidConfigurationException("[StandardAd] not supported on " +
                "[" + CHARTBOOST + "]");
    }

    /**
     * Validation runs before construction, so a bad configuration throws without touching the
     * Chartboost SDK; the adapter constructor can still throw if a different app ID or signature
     * was started earlier.
     */
    @Override
    @NonNull
    @UiThread
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity,
                                                               @NonNull AdRequestData adRequestData,
                                                               @NonNull MediationListener mediationListener,
                                                               @NonNull MediationLogger mediationLogger)
            throws InvalidConfigurationException {
        return new ChartboostInterstitialMediationAdapter(activity, buildArgs(adRequestData),
                mediationListener, mediationLogger);
    }

    /**
     * Follows the same path as the fullscreen builder but returns a video adapter, which also
     * turns on Chartboost video prefetching.
     */
    @Override
    @NonNull
    @UiThread
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity,
                                                     @NonNull AdRequestData adRequestData,
                                                     boolean useCloseButton,
                                                     @NonNull MediationListener mediationListener,
                                                     @NonNull MediationLogger mediationLogger)
            throws InvalidConfigurationException {
        return new ChartboostVideoMediationAdapter(activity, buildArgs(adRequestData),
                useCloseButton, mediationListener, mediationLogger);
    }

    /**
     * Always throws; native ads are not built for this network.
     */
    @Override
    @NonNull
    @UiThread
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context,
                                                       String adNetworkId,
                                                       @NonNull AdRequestData adRequestData,
                                                       boolean videoAllowed,
                                                       @NonNull MediationListener mediationListener,
                                                       @NonNull MediationLogger mediationLogger)
            throws InvalidConfigurationException {
        throw new InvalidConfigurationException("[NativeAd] not supported on " +
                "[" + CHARTBOOST + "]");
    }

}
