/*
 * Describes one ad network to the registry: the names it is registered and looked up under, a
 * check that its SDK can be used, and one builder per ad format returning that format's adapter
 * type. The check is marked for a worker thread and the builders for the UI thread. Any builder
 * may refuse with InvalidConfigurationException, which the registry's create passes on to its
 * caller.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import java.util.List;

/**
 * One ad network: the names the server gives it and the adapters it builds per format.
 */
public interface MediationConfig {

    /**
     * Each entry is registered lower-cased as a key, so any of them may appear, in any case, as a
     * command's network id.
     */
    @NonNull
    List<String> names();

    @NonNull
    String name();

    @WorkerThread
    boolean available(@NonNull Context context);

    @UiThread
    @NonNull
    StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity, @NonNull ViewGroup container,
                                                    @NonNull AdRequestData data, @NonNull MediationListener listener,
                                                    @NonNull MediationLogger logger) throws InvalidConfigurationException;

    @UiThread
    @NonNull
    FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity, @NonNull AdRequestData data,
                                                        @NonNull MediationListener listener,
                                                        @NonNull MediationLogger logger) throws InvalidConfigurationException;

    @UiThread
    @NonNull
    VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity, @NonNull AdRequestData data,
                                              boolean closeButtonEnabled, @NonNull MediationListener listener,
                                              @NonNull MediationLogger logger) throws InvalidConfigurationException;

    /**
     * Besides the request data, gets the command's network id as the command carries it.
     */
    @UiThread
    @NonNull
    NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context, @NonNull String adNetworkId,
                                                @NonNull AdRequestData data, boolean videoAllowed,
                                                @NonNull MediationListener listener,
                                                @NonNull MediationLogger logger) throws InvalidConfigurationException;
}
