/*
 * Registers the network under the key "vungle" and supports only video ads. buildVideoAdAdapter
 * returns a VungleVideoMediationAdapter made from the request's server parameters and the
 * close-button flag. Standard, fullscreen and native requests always throw
 * InvalidConfigurationException. available() reports true only on API level 11 (HONEYCOMB) or
 * newer.
 */
package com.privito.sdk.mediation.vungle;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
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

public class VungleMediation implements MediationConfig {

    @NonNull
    private static final String VUNGLE = "vungle";

    @Override
    @NonNull
    public List<String> names() {
        // A one-element immutable list, so only "vungle" maps to this config.
        return Collections.singletonList(VUNGLE);
    }

    @NonNull
    @Override
    public String name() {
        return VUNGLE;
    }

    @Override
    @WorkerThread
    public boolean available(@NonNull Context context) {
        // Only the OS version decides; the context is not read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    @UiThread
    @NonNull
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull AdRequestData adData, @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        throw new InvalidConfigurationException("[StandardAd] not supported on [" + VUNGLE + "]");
    }

    @Override
    @UiThread
    @NonNull
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity, @NonNull AdRequestData adData, @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // Fullscreen is refused, so only video requests reach an adapter for this network.
        throw new InvalidConfigurationException("[FullscreenAd] not supported on [" + VUNGLE + "]");
    }

    @Override
    @UiThread
    @NonNull
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity, @NonNull AdRequestData adData, boolean isCloseButtonVisible, @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // This builder makes no version check of its own, so the API level gate lives only in
        // available(). isCloseButtonVisible is passed on unchanged.
        return new VungleVideoMediationAdapter(activity, adData.serverParameters, isCloseButtonVisible, listener, logger);
    }

    @Override
    @UiThread
    @NonNull
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context, String adNetworkId, @NonNull AdRequestData adData, boolean videoAllowed, @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // Native requests are refused, whatever the value of videoAllowed.
        throw new InvalidConfigurationException("[NativeAd] not supported on [" + VUNGLE + "]");
    }

}
