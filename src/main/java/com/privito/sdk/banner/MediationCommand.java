/*
 * Base data for one mediation step: the step type, the network ID that BaseBanner logs and
 * reports, and an optional token. BaseBanner sends reports through CallbackService only when the
 * token is non-null.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class MediationCommand {
    @NonNull
    protected final CommandType type;
    @Nullable
    protected final String mediationToken;
    @NonNull
    protected final String adNetworkId;

    protected MediationCommand(
            @NonNull CommandType type,
            @Nullable String mediationToken,
            @NonNull String adNetworkId) {
        this.type = type;
        this.mediationToken = mediationToken;
        this.adNetworkId = adNetworkId;
    }

    @NonNull
    public CommandType getType() {
        return type;
    }

    @Nullable
    public String getMediationToken() {
        return mediationToken;
    }

    @NonNull
    public String getAdNetworkId() {
        return adNetworkId;
    }

    /**
     * The token is included as is and prints as null when absent.
     */
    @Override
    public String toString() {
        return "MediationCommand{" +
                "type=" + type +
                ", mediationToken='" + mediationToken + '\'' +
                ", adNetworkId='" + adNetworkId + '\'' +
                '}';
    }
}
