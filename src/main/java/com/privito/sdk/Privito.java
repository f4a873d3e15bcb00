/*
 * Static entry point for SDK-wide settings. It switches debug logging for the three loggers
 * together and forwards user birthday, gender and interests to the shared UserDataStorage
 * instance. It also registers extra mediation adapter configurations with
 * MediationAdapterRegistry.
 */
package com.privito.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.mediation.Gender;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mraid.internal.MRAIDLog;
import com.privito.sdk.user.UserDataStorage;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.vast.util.VASTLog;

import java.util.Collection;
import java.util.Date;

public final class Privito {

    @NonNull
    public static final String THREAD_PREFIX = "Privito";

    private Privito() {
        // All methods are static. No instances of this class.
    }

    @NonNull
    public static String sdkVersion() {
        return "3.2.4";
    }

    /**
     * Sets the same flag on the SDK, MRAID and VAST loggers so their debug output stays in step.
     */
    public static void setDebugMode(boolean isDebug) {
        PrivitoLogger.setDebugMode(isDebug);
        MRAIDLog.setDebugMode(isDebug);
        VASTLog.setDebugMode(isDebug);
    }

    /**
     * Null values are passed straight through to UserDataStorage.
     */
    public static void setUserBirthday(@Nullable Date birthday) {
        UserDataStorage.getInstance()
                .setUserBirthday(birthday);
    }

    public static void setUserGender(@Nullable Gender gender) {
        UserDataStorage.getInstance()
                .setUserGender(gender);
    }

    public static void setUserInterests(@Nullable Collection<String> interests) {
        UserDataStorage.getInstance()
                .setUserInterests(interests);
    }

    public static void addMediationAdapter(@NonNull MediationConfig mediationConfig) {
        MediationAdapterRegistry.add(mediationConfig);
    }
}
