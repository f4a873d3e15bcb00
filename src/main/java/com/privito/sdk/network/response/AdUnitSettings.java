package com.privito.sdk.network.response;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Per ad unit values of a mediation reply ("adPlaceSettings"): the banner refresh interval, the
 * interstitial delay, both in seconds, and whether AdChoices is shown on native ads.
 */
public class AdUnitSettings {

    private final int refreshIntervalSeconds;
    private final int delaySeconds;
    private final boolean adChoicesEnabled;

    private AdUnitSettings(int refreshIntervalSeconds, int delaySeconds, boolean adChoicesEnabled) {
        this.refreshIntervalSeconds = refreshIntervalSeconds;
        this.delaySeconds = delaySeconds;
        this.adChoicesEnabled = adChoicesEnabled;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    public boolean isAdChoicesEnabled() {
        return adChoicesEnabled;
    }

    /**
     * Missing keys give 0 seconds and no AdChoices.
     */
    public static class Parser {

        private int refreshInterval;
        private int delay;
        private boolean adChoices;

        public Parser() {
        }

        public Parser(@NonNull JSONObject json) {
            refreshInterval = json.optInt("refreshInterval");
            delay = json.optInt("delay");
            adChoices = json.optBoolean("adChoices");
        }

        @NonNull
        public AdUnitSettings build() {
            return new AdUnitSettings(refreshInterval, delay, adChoices);
        }
    }
}
