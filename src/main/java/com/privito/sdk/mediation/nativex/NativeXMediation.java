/*
 * Registers the network under the single key "nativex" and hands out adapters for it. Fullscreen
 * and video requests both get a NativeXMediationAdapter built from the request's server
 * parameters. Standard and native requests always fail with InvalidConfigurationException.
 * available() and both working builders apply the same gate, API level 11 (HONEYCOMB) or newer, so
 * a caller that skips available() still gets a checked exception on an older device.
 */
package com.privito.sdk.mediation.nativex;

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

public class NativeXMediation implements MediationConfig {

    @NonNull
    private static final String NATIVEX = "nativex";

    @Override
    @NonNull
    public List<String> names() {
        // A one-element immutable list, so only "nativex" maps to this config.
        return Collections.singletonList(NATIVEX);
    }

    @Override
    @NonNull
    public String name() {
        return NATIVEX;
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
        // Every standard request is rejected, whatever the device version.
        throw new InvalidConfigurationException("[StandardAd] not supported on [" + NATIVEX + "]");
    }

    @Override
    @UiThread
    @NonNull
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity, @NonNull AdRequestData adData, @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // Repeats the check from available(); on API 10 the message reads "Build.VERSION[10] not
        // supported on [nativex]".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            throw new InvalidConfigurationException(
                    "Build.VERSION[" + Build.VERSION.SDK_INT + "] not supported on [" + NATIVEX + "]");
        }
        // The adapter constructor throws if app_id or placement is missing or empty, so this build
        // can fail even on a supported device.
        return new NativeXMediationAdapter(activity, adData.serverParameters, listener, logger);
    }

    @Override
    @UiThread
    @NonNull
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity, @NonNull AdRequestData adData, boolean isCloseButtonVisible, @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            throw new InvalidConfigurationException(
                    "Build.VERSION[" + Build.VERSION.SDK_INT + "] not supported on [" + NATIVEX + "]");
        }
        // Same adapter class as the fullscreen path; isCloseButtonVisible is not passed on.
        return new NativeXMediationAdapter(activity, adData.serverParameters, listener, logger);
    }

    @Override
    @UiThread
    @NonNull
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context, String adNetworkId, @NonNull AdRequestData adData, boolean videoAllowed, @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // Native requests are refused, so adNetworkId and videoAllowed go unused.
        throw new InvalidConfigurationException("[NativeAd] not supported on [" + NATIVEX + "]");
    }

}
