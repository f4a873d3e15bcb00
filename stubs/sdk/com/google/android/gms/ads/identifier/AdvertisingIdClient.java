/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters and the SDK's AdvertisingIdRetriever call. Not the real SDK.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * Gives the advertising id: a random id made once per process, with ad tracking not limited.
 */
public class AdvertisingIdClient {

    @NonNull
    private static final Info INFO = new Info(UUID.randomUUID().toString());

    @NonNull
    public static Info getAdvertisingIdInfo(@NonNull Context context) {
        return INFO;
    }

    public static class Info {

        @NonNull
        private final String id;

        Info(@NonNull String id) {
            this.id = id;
        }

        @NonNull
        public String getId() {
            return id;
        }

        /**
         * Always false in this stub, while the real client reports the user's setting.
         */
        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
