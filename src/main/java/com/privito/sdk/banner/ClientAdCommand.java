/*
 * A client-side load step that carries per-network settings for the adapter; its type is fixed to
 * GET_CLIENT_AD.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

public class ClientAdCommand extends MediationCommand {
    @NonNull
    protected final Map<String, String> adNetworkSettings;

    public ClientAdCommand(
            @Nullable String mediationToken,
            String adNetworkId,
            @NonNull Map<String, String> adNetworkSettings) {
        super(CommandType.GET_CLIENT_AD, mediationToken, adNetworkId);
        // Wraps the map in a read-only view: it can't be modified through this object, but later
        // changes to the original map still show through.
        this.adNetworkSettings = Collections.unmodifiableMap(adNetworkSettings);
    }

    @NonNull
    public Map<String, String> getAdNetworkSettings() {
        return adNetworkSettings;
    }
}
