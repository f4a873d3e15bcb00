/*
 * Parses and validates the three Chartboost server settings into an immutable value. A Builder
 * reads app_id, location and signature from a settings map, and build() checks them in that order.
 * It throws for the first one that is null or empty; otherwise it creates Args through the private
 * constructor.
 */
package com.privito.sdk.mediation.chartboost;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.mediation.InvalidConfigurationException;

import java.util.Map;

class Args {

    @NonNull
    final String location;
    @NonNull
    final String appId;
    @NonNull
    final String appSignature;

    private Args(@NonNull String appId, @NonNull String location, @NonNull String signature) {
        this.appId = appId;
        this.location = location;
        this.appSignature = signature;
    }

    static class Builder {

        @NonNull
        private static final String APP_ID = "app_id";
        @NonNull
        private static final String LOCATION = "location";
        @NonNull
        private static final String SIGNATURE = "signature";

        @Nullable
        private final String appId, location, appSignature;

        /**
         * A missing key leaves its field null, and nothing is checked until build() runs.
         */
        Builder(@NonNull Map<String, String> settings) {
            appId = settings.get(APP_ID);
            location = settings.get(LOCATION);
            appSignature = settings.get(SIGNATURE);
        }

        /**
         * Example: settings {app_id=a, location=""} pass the app_id check, then fail on location
         * with the message "Illegal parameter value location=[]"; a missing key appears as [null].
         */
        @NonNull
        Args build() throws InvalidConfigurationException {
            if (TextUtils.isEmpty(appId)) {
                throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", APP_ID, appId));
            }
            if (TextUtils.isEmpty(location)) {
                throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", LOCATION, location));
            }
            if (TextUtils.isEmpty(appSignature)) {
                throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", SIGNATURE, appSignature));
            }
            return new Args(appId, location, appSignature);
        }
    }

}
