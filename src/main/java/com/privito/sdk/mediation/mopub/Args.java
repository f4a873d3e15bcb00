/*
 * Holds the MoPub ad unit id, read from the mediation parameter map and checked when built.
 */
package com.privito.sdk.mediation.mopub;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.mediation.InvalidConfigurationException;

import java.util.Map;

class Args {

    @NonNull
    final String adUnitId;

    private Args(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    static class Builder {
        @NonNull
        private static final String AD_UNIT_ID = "adunitid";

        @Nullable
        private String adUnitId;

        Builder(@NonNull Map<String, String> paramMap) {
            // The key is matched exactly as "adunitid", and a missing key leaves adUnitId null.
            adUnitId = paramMap.get(AD_UNIT_ID);
        }

        @NonNull
        Args build() throws InvalidConfigurationException {
            // Null and empty ids both fail here. For example, a map without the key gives a
            // message ending in adunitid=[null].
            if (TextUtils.isEmpty(adUnitId)) {
                throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", AD_UNIT_ID, adUnitId));
            }
            return new Args(adUnitId);
        }
    }
}
