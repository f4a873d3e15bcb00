/*
 * A settings reply: an endpoint kept only for OK status, plus optional settings for debug mode, a
 * do-not-disturb expiration and in-feed ad positioning. SettingsParser reads the JSON into a
 * SettingsBuilder after the base checks, and createResponse builds both when parse is called.
 * Getters return null or false when the reply had no settings object.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.Expiration;
import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.banner.PeriodicPositionFilter;
import com.privito.sdk.mediation.ResponseStatus;

import org.json.JSONObject;

public class SettingsResponse extends BaseResponse {

    /**
     * Null unless the status is OK; for OK it is empty text when the reply has no "endpoint".
     */
    @Nullable
    private final String endpoint;
    @Nullable
    private final Settings settings;

    private SettingsResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake, @Nullable String endpoint, @Nullable Settings settings) {
        super(status, message, handshake);
        this.endpoint = endpoint;
        this.settings = settings;
    }

    @Nullable
    public String getEndpoint() {
        return endpoint;
    }

    @Nullable
    public Expiration getDoNotDisturb() {
        return settings == null ? null : settings.doNotDisturb;
    }

    @Nullable
    public PeriodicPositionFilter getStreamAdPositioning() {
        return settings == null ? null : settings.streamAdPositioning;
    }

    /**
     * False both when debug is off and when there were no settings.
     */
    public boolean isDebugMode() {
        return settings != null && settings.debugMode;
    }

    public static class Settings {

        public final boolean debugMode;
        @Nullable
        public final Expiration doNotDisturb;
        @Nullable
        public final PeriodicPositionFilter streamAdPositioning;

        public Settings(boolean debugMode, @Nullable Expiration doNotDisturb, @Nullable PeriodicPositionFilter streamAdPositioning) {
            this.debugMode = debugMode;
            this.doNotDisturb = doNotDisturb;
            this.streamAdPositioning = streamAdPositioning;
        }

        public static class SettingsBuilder {

            @Nullable
            private Boolean debugMode;
            @Nullable
            private Expiration.ExpirationBuilder doNotDisturb;
            @Nullable
            private PeriodicPositionFilter.Config streamAdPositioning;

            /**
             * An empty builder: build gives debug off and no expiration or positioning.
             */
            public SettingsBuilder() {
            }

            /**
             * Only the presence of the DEBUG key is checked, so {"DEBUG":false} still turns debug
             * mode on.
             */
            public SettingsBuilder(@NonNull JSONObject json) {
                if (json.has("DEBUG")) {
                    debugMode = true;
                }
                // An object under DO_NOT_DISTURB describes the expiration; any other value, for
                // example true, means do not disturb forever.
                if (json.optJSONObject("DO_NOT_DISTURB") != null) {
                    doNotDisturb = new Expiration.ExpirationBuilder(json.optJSONObject("DO_NOT_DISTURB"));
                } else if (json.has("DO_NOT_DISTURB")) {
                    doNotDisturb = new Expiration.ExpirationBuilder()
                        .setForeverMode(true);
                }
                // IN_FEED is read only when it is an object; otherwise positioning stays null.
                if (json.optJSONObject("IN_FEED") != null) {
                    streamAdPositioning = new PeriodicPositionFilter.Config(json.optJSONObject("IN_FEED"));
                }
            }

            /**
             * An unset debug flag means false, and absent parts build to null.
             */
            public Settings build() {
                if (debugMode == null) {
                    debugMode = false;
                }
                return new Settings(debugMode, doNotDisturb == null ? null : doNotDisturb.build(), streamAdPositioning == null ? null : streamAdPositioning.build());
            }

        }

    }

    public static class SettingsParser extends BaseResponse.ResponseParser<SettingsResponse> {

        @Nullable
        private String endpoint;
        @Nullable
        private Settings.SettingsBuilder settings;

        @Override
        protected SettingsResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return createResponse(status, message, handshake);
        }

        public SettingsParser(@NonNull String data) throws ResponseException {
            super(data);

            // optString gives empty text when "endpoint" is missing.
            endpoint = json.optString("endpoint");
            // A non-object "settings" is ignored, which leaves settings null on the response.
            if (json.optJSONObject("settings") != null) {
                settings = new Settings.SettingsBuilder(json.optJSONObject("settings"));
            }
        }

        protected SettingsResponse createResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            // EMPTY and ERROR replies drop the endpoint, while settings are kept for every status.
            if (status != ResponseStatus.OK) {
                endpoint = null;
            }
            return new SettingsResponse(status, message, handshake, endpoint, settings == null ? null : settings.build());
        }

    }

}
