/*
 * A server-side fetch step whose type is fixed to GET_SERVER_AD and which carries its request data
 * as an opaque string.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A server-side fetch command. Its network ID is always "privito".
 */
public class ServerAdCommand extends MediationCommand {
    /**
     * Stored as given; this class does not parse it.
     */
    @NonNull
    private final String requestData;

    public ServerAdCommand(
            @Nullable String mediationToken,
            @NonNull String requestData) {
        super(CommandType.GET_SERVER_AD, mediationToken, "privito");
        this.requestData = requestData;
    }

    @NonNull
    public String getRequestData() {
        return requestData;
    }
}
