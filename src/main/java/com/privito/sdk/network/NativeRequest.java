/*
 * Sends a native ad's mediation token and network ID to the server. AdRequester posts the JSON
 * body built by AdNetworkDataBuilder to the URL taken from AdUrls, then parses the reply into a
 * SimpleResponse.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.SimpleResponse;
import com.privito.sdk.network.response.ResponseException;

/**
 * Sends a mediation token and ad network ID for a native ad and parses a SimpleResponse.
 */
public class NativeRequest extends AdRequester {

    /**
     * Protected so that subclasses can read the token and network ID placed in the request body.
     */
    @NonNull protected final String mediationToken;
    @NonNull protected final String adNetworkId;

    public NativeRequest(@NonNull String adUnitId, @NonNull BannerType type, @NonNull String mediationToken, @NonNull String adNetworkId) {
        super(adUnitId, type);
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    @Override
    @Nullable
    protected String getEndpointUrl(@NonNull Context context) {
        // Null when EndpointMap has no endpoint for this ad unit, as with every URL that
        // AdUrls.buildUrl produces.
        return AdUrls.getVideoCompletedUrl(adUnitId);
    }

    @Override
    @NonNull
    public ConfigRequest getHandshakeLoader() {
        return super.getHandshakeLoader();
    }

    @Override
    @NonNull
    protected String buildRequestData(@NonNull Context context) throws NetworkException {
        // The body is built by AdNetworkDataBuilder from the network ID, token and ad unit.
        return new AdNetworkDataBuilder()
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .setAdUnitId(adUnitId)
                .buildAdPlace(context);
    }

    @Override
    @NonNull
    protected SimpleResponse parseResponse(@NonNull String responseData) throws ResponseException {
        return new SimpleResponse.SimpleResponseParser(responseData).parse();
    }

}
