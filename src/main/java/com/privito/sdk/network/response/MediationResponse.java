package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.mediation.ResponseStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Mediation reply: ad parameters, an optional mediation token and the ad unit settings.
 */
public class MediationResponse extends BaseResponse {

    @NonNull
    private final Map<String, String> adParams;
    @Nullable
    private String mediationToken;
    @NonNull
    private final AdUnitSettings adUnitSettings;

    public MediationResponse(@NonNull ResponseStatus status, @Nullable String message,
        @Nullable KeyExpiry handshake, @Nullable String mediationToken, @NonNull Map<String, String> adParams,
        @NonNull AdUnitSettings adUnitSettings) {
        super(status, message, handshake);
        this.mediationToken = mediationToken;
        // A read-only view, not a copy; changes to the map passed in show through.
        this.adParams = Collections.unmodifiableMap(adParams);
        this.adUnitSettings = adUnitSettings;
    }

    @NonNull
    public Map<String, String> getAdParams() {
        return adParams;
    }

    private static class AdCommand {

        @NonNull
        private final Map<String, String> adParams;

        private AdCommand(@NonNull Map<String, String> params) {
            this.adParams = Collections.unmodifiableMap(params);
        }

        private static class AdParams {

            @NonNull
            private final Map<String, String> params;

            private AdParams(@NonNull Map<String, String> params) {
                this.params = Collections.unmodifiableMap(params);
            }

            private static class AdParamsParser {

                @Nullable
                private Map<String, String> params = new HashMap<>();

                public AdParamsParser(@NonNull JSONObject json) {
                    for(Iterator<String> iter = json.keys(); iter.hasNext();) {
                        final String key = iter.next();
                        // optString turns every value, even a nested object or a number, into its
                        // string form.
                        params.put(key, json.optString(key));
                    }
                }

                @NonNull
                private AdParams build() {
                    if (params == null) {
                        params = Collections.emptyMap();
                    }
                    return new AdParams(params);
                }

            }

        }

        private static class AdCommandParser {

            @Nullable
            private String command;
            @Nullable
            private AdParams.AdParamsParser params;

            private AdCommandParser(@NonNull JSONObject json) {
                command = json.optString("command");
                if (json.optJSONObject("params") != null) {
                    params = new AdParams.AdParamsParser(json.optJSONObject("params"));
                }
            }

            @NonNull
            private AdCommand build() {
                // Params are kept only for a SHOW_AD command, in any letter case; any other
                // command gives an empty map.
                return params == null || !"SHOW_AD".equalsIgnoreCase(command) ? new AdCommand(Collections.<String, String>emptyMap()) : new AdCommand(params.build().params);
            }

        }

    }

    public static class Parser extends BaseResponse.ResponseParser {

        @Nullable
        private MediationResponse.AdCommand.AdCommandParser ad;
        @Nullable
        private AdUnitSettings.Parser adPlaceSettings;
        @Nullable
        private String mediationToken;

        @Override
        @NonNull
        protected Object create(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return createResponse(status, message, handshake);
        }

        public Parser(@NonNull String data) throws ResponseException {
            super(data);

            if (json.optJSONObject("ad") != null) {
                ad = new MediationResponse.AdCommand.AdCommandParser(json.optJSONObject("ad"));
            }
            if (json.optJSONObject("adPlaceSettings") != null) {
                adPlaceSettings = new AdUnitSettings.Parser(json.optJSONObject("adPlaceSettings"));
            }
            // optString gives an empty string, not null, when the key is absent.
            mediationToken = json.optString("mediationToken");
        }

        @NonNull
        protected MediationResponse createResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            final Map<String, String> params = ad == null ? Collections.<String, String>emptyMap() : ad.build().adParams;
            if (adPlaceSettings == null) {
                // Without adPlaceSettings the settings are built from an empty parser.
                adPlaceSettings = new AdUnitSettings.Parser();
            }
            return new MediationResponse(status, message, handshake, mediationToken, params, adPlaceSettings.build());
        }

    }

}
