/*
 * Shared base for both AppLovin adapters. It rejects a missing or empty sdkKey, gets the AppLovin
 * SDK instance for that key with default settings, and keeps the listener, logger and context.
 * Subclasses use its isDestroyed flag to mute their callbacks, and getResponseStatus to map SDK
 * error codes.
 */
package com.privito.sdk.mediation.applovin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

abstract class BaseApplovinMediationAdapter {

    @NonNull
    private static final String SDK_KEY = "sdkKey";
    @NonNull
    protected final AppLovinSdk sdk;
    @NonNull
    protected final MediationListener mediationListener;
    @NonNull
    protected final MediationLogger mediationLogger;
    @NonNull
    final Context context;
    /**
     * Set by the subclasses' invalidateAd and never cleared in the code shown.
     */
    protected boolean isDestroyed;

    public BaseApplovinMediationAdapter(@NonNull Context context,
                                        @NonNull Map<String, String> serverParameters,
                                        @NonNull final MediationListener mediationListener,
                                        @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        final String sdkKey = serverParameters.get(SDK_KEY);
        // Checked before any field is assigned, so a null or "" key throws without requesting an
        // SDK instance.
        if (TextUtils.isEmpty(sdkKey)) {
            throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]!", SDK_KEY, sdkKey));
        }
        this.context = context;
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        final AppLovinSdkSettings settings = new AppLovinSdkSettings();
        sdk = AppLovinSdk.getInstance(sdkKey, settings, context);
    }

    // Maps AppLovin error codes -300 and 204 to an empty response, everything else to an error
    @NonNull
    protected static AdapterStatus getResponseStatus(int error) {
        final AdapterStatus status;
        // Example: -300 or 204 gives EMPTY, while 0 or -1 falls to the default and gives ERROR.
        switch (error) {
            case -300:
            case 204:
                status = AdapterStatus.EMPTY;
                break;
            default:
                status = AdapterStatus.ERROR;
                break;
        }
        return status;
    }

}
