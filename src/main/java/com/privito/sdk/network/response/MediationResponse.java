/*
 * Parses a mediation reply into the commands to run in order, the parameters of the "ad" entry, a
 * mediation token and ad unit settings. Parser reads the raw JSON in its constructor into small
 * nested parsers. createResponse then turns these into command objects, drops entries whose type
 * maps to no command, and passes each command the same token.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.ClientAdCommand;
import com.privito.sdk.banner.CommandType;
import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.ResponseStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mediation reply: the commands to run in order, ad parameters (getAd's single "ad"), an optional
 * mediation token and the ad unit settings.
 */
public class MediationResponse extends BaseResponse {

    /**
     * Parameters of the "ad" entry; empty unless that entry is a SHOW_AD command with a params
     * object.
     */
    @NonNull
    private final Map<String, String> adParams;
    /**
     * The token handed to each command that Parser builds.
     */
    @Nullable
    private String mediationToken;
    @NonNull
    private final AdUnitSettings adUnitSettings;
    /**
     * In the order of the "commands" array, without the entries that were skipped.
     */
    @NonNull
    private final List<MediationCommand> commands;

    public MediationResponse(@NonNull ResponseStatus status, @Nullable String message,
        @Nullable KeyExpiry handshake, @Nullable String mediationToken, @NonNull Map<String, String> adParams,
        @NonNull AdUnitSettings adUnitSettings, @NonNull List<MediationCommand> commands) {
        super(status, message, handshake);
        this.mediationToken = mediationToken;
        // Read-only views over the given map and list; the constructor does not copy them.
        this.adParams = Collections.unmodifiableMap(adParams);
        this.adUnitSettings = adUnitSettings;
        this.commands = Collections.unmodifiableList(commands);
    }

    @NonNull
    public Map<String, String> getAdParams() {
        return adParams;
    }

    @NonNull
    public List<MediationCommand> getCommands() {
        return commands;
    }

    /**
     * These three values come from the ad unit settings, which are built from an empty
     * AdUnitSettings.Parser when the reply has no "adPlaceSettings".
     */
    public int getRefreshIntervalSeconds() {
        return adUnitSettings.getRefreshIntervalSeconds();
    }

    public int getDelaySeconds() {
        return adUnitSettings.getDelaySeconds();
    }

    public boolean isAdChoicesEnabled() {
        return adUnitSettings.isAdChoicesEnabled();
    }

    /**
     * Holds the parameters kept from one command object.
     */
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

                /**
                 * Copies every key of the params object as text, so numbers and booleans become
                 * their string form; for example, {"w":320} gives "w" mapped to "320".
                 */
                public AdParamsParser(@NonNull JSONObject json) {
                    for(Iterator<String> iter = json.keys(); iter.hasNext();) {
                        final String key = iter.next();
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

            /**
             * command is empty text when missing; params stays null unless "params" is a JSON
             * object.
             */
            private AdCommandParser(@NonNull JSONObject json) {
                command = json.optString("command");
                if (json.optJSONObject("params") != null) {
                    params = new AdParams.AdParamsParser(json.optJSONObject("params"));
                }
            }

            /**
             * Only a SHOW_AD command, in any letter case, keeps its params:
             * {"command":"show_ad","params":{"html":"x"}} gives {html=x}, while the same params
             * under GET_CLIENT_AD give an empty map.
             */
            @NonNull
            private AdCommand build() {
                return params == null || !"SHOW_AD".equalsIgnoreCase(command) ? new AdCommand(Collections.<String, String>emptyMap()) : new AdCommand(params.build().params);
            }

            /**
             * One entry of the "commands" list; null for a command name that is not known.
             */
            @Nullable
            private MediationCommand buildCommand(@Nullable String mediationToken) {
                // Missing params give an empty map, so each map.get below returns null instead of
                // failing.
                final Map<String, String> map = params == null ? Collections.<String, String>emptyMap() : params.build().params;
                final CommandType type = CommandType.fromValue(command);
                // A client ad takes adNetworkId plus all params, and a server ad takes only
                // requestData. A show-ad takes the network id, html, videoUrl, vast and native ad
                // data from the same map. Any other type returns null.
                if (type == CommandType.GET_CLIENT_AD) {
                    return new ClientAdCommand(mediationToken, map.get("adNetworkId"), map);
                } else if (type == CommandType.GET_SERVER_AD) {
                    return new ServerAdCommand(mediationToken, map.get("requestData"));
                } else if (type == CommandType.SHOW_AD) {
                    return new ShowAdCommand(mediationToken, map.get("adNetworkId"), map.get("html"),
                            map.get("videoUrl"), map.get("vast"), new NativeAdData.Builder(map).build());
                }
                return null;
            }

        }

    }

    /**
     * Field parsing happens in the constructor, after the base checks; nothing is built until
     * parse calls createResponse.
     */
    public static class Parser extends BaseResponse.ResponseParser<MediationResponse> {

        @Nullable
        private MediationResponse.AdCommand.AdCommandParser ad;
        @Nullable
        private AdUnitSettings.Parser adPlaceSettings;
        @Nullable
        private String mediationToken;
        @NonNull
        private final List<MediationResponse.AdCommand.AdCommandParser> commands = new ArrayList<>();

        @Override
        @NonNull
        protected MediationResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return createResponse(status, message, handshake);
        }

        public Parser(@NonNull String data) throws ResponseException {
            super(data);

            // A missing or non-object "ad" leaves ad null, which gives empty adParams.
            if (json.optJSONObject("ad") != null) {
                ad = new MediationResponse.AdCommand.AdCommandParser(json.optJSONObject("ad"));
            }
            if (json.optJSONObject("adPlaceSettings") != null) {
                adPlaceSettings = new AdUnitSettings.Parser(json.optJSONObject("adPlaceSettings"));
            }
            final JSONArray commandsJson = json.optJSONArray("commands");
            // Non-object entries are skipped, so [{"command":"SHOW_AD"}, 5,
            // {"command":"GET_SERVER_AD"}] keeps two parsers. A missing array leaves the list
            // empty.
            for (int i = 0; commandsJson != null && i < commandsJson.length(); i++) {
                if (commandsJson.optJSONObject(i) != null) {
                    commands.add(new MediationResponse.AdCommand.AdCommandParser(commandsJson.optJSONObject(i)));
                }
            }
            // optString returns empty text for a missing key, so the token is never null here.
            mediationToken = json.optString("mediationToken");
        }

        @NonNull
        protected MediationResponse createResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            final Map<String, String> params = ad == null ? Collections.<String, String>emptyMap() : ad.build().adParams;
            // Without "adPlaceSettings", an empty settings parser supplies the defaults.
            if (adPlaceSettings == null) {
                adPlaceSettings = new AdUnitSettings.Parser();
            }
            final List<MediationCommand> mediationCommands = new ArrayList<>();
            // Array order is kept, and commands for which buildCommand returns null are dropped,
            // so the list can be shorter than the array. This also runs for ERROR replies.
            for (MediationResponse.AdCommand.AdCommandParser command : commands) {
                final MediationCommand mediationCommand = command.buildCommand(mediationToken);
                if (mediationCommand != null) {
                    mediationCommands.add(mediationCommand);
                }
            }
            return new MediationResponse(status, message, handshake, mediationToken, params, adPlaceSettings.build(),
                    mediationCommands);
        }

    }

}
