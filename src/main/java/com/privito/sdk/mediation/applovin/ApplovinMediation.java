/*
 * Factory that registers AppLovin under the single name "applovin" and maps each ad format to an
 * adapter. Fullscreen requests get the interstitial adapter and native requests get the native
 * adapter. Standard and video requests throw InvalidConfigurationException, so the caller sees
 * those formats as configuration errors rather than receiving null. Each adapter receives only the
 * request's server parameters, the listener and the logger; the other request data is not passed
 * on.
 */
package com.privito.sdk.mediation.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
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

public class ApplovinMediation implements MediationConfig {

    /**
     * The one network name, used by name(), names() and the unsupported-format messages.
     */
    @NonNull
    private static final String APPLOVIN = "applovin";

    @Override
    @NonNull
    public List<String> names() {
        // Collections.singletonList is immutable, so callers cannot add aliases to this list.
        return Collections.singletonList(name());
    }

    @Override
    @NonNull
    public String name() {
        return APPLOVIN;
    }

    @Override
    public boolean available(@NonNull Context context) {
        // Availability depends only on the API level (Gingerbread is API 9), not on the context or
        // on any runtime check of the SDK.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    @NonNull
    @Override
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity,
                                                           @NonNull ViewGroup container,
                                                           @NonNull AdRequestData adRequestData,
                                                           @NonNull MediationListener listener,
                                                           @NonNull MediationLogger logger) throws
            InvalidConfigurationException {
        // Throws instead of returning null to keep the @NonNull contract; message: "[StandardAd]
        // not supported on [applovin]".
        throw new InvalidConfigurationException("[StandardAd] not supported on [" + APPLOVIN + "]");
    }

    @NonNull
    @Override
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity,
                                                               @NonNull AdRequestData adRequestData,
                                                               @NonNull MediationListener listener,
                                                               @NonNull MediationLogger logger) throws
            InvalidConfigurationException {
        // The constructor throws InvalidConfigurationException when sdkKey or placement is missing
        // or empty.
        return new ApplovinInterstitialMediationAdapter(activity, adRequestData.serverParameters, listener, logger);
    }

    @NonNull
    @Override
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context,
                                                       @NonNull String adNetworkId,
                                                       @NonNull AdRequestData adRequestData,
                                                       boolean videoAllowed,
                                                       @NonNull MediationListener listener,
                                                       @NonNull MediationLogger logger) throws
            InvalidConfigurationException {
        // adNetworkId and videoAllowed are not used; only sdkKey is required from the server
        // parameters.
        return new ApplovinNativeMediationAdapter(context, adRequestData.serverParameters, listener, logger);
    }

    @NonNull
    @Override
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity,
                                                     @NonNull AdRequestData adRequestData,
                                                     boolean closeButtonEnabled,
                                                     @NonNull MediationListener listener,
                                                     @NonNull MediationLogger logger) throws
            InvalidConfigurationException {
        // Video is rejected the same way as standard ads, for example "[VideoAd] not supported on
        // [applovin]".
        throw new InvalidConfigurationException("[VideoAd] not supported on [" + APPLOVIN + "]");
    }

}
