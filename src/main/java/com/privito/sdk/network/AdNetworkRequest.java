/*
 * Sends the ad network id, mediation token and ad unit id of one ad unit to the URL from
 * AdUrls.getClickUrl and reads the reply as a SimpleResponse. The body is serialized by
 * AdNetworkDataBuilder, and the overrides give AdRequester its URL, body and reply parser.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.BaseResponse;
import com.privito.sdk.network.response.ResponseException;
import com.privito.sdk.network.response.SimpleResponse;

public class AdNetworkRequest extends AdRequester {
    @NonNull
    protected final String adNetworkId;
    @NonNull
    protected final String mediationToken;

    /**
     * Note the argument order: mediationToken comes before adNetworkId, the reverse of
     * MediationRequest.
     */
    public AdNetworkRequest(@NonNull String adUnitId,
                            @NonNull BannerType bannerType,
                            @NonNull String mediationToken,
                            @NonNull String adNetworkId) {
        super(adUnitId, bannerType);
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    @Override
    @Nullable
    protected String getEndpointUrl(@NonNull Context context) {
        return AdUrls.getClickUrl(adUnitId);
    }

    @Override
    @NonNull
    protected String buildRequestData(@NonNull Context context) throws NetworkException {
        return new AdNetworkDataBuilder()
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .setAdUnitId(adUnitId)
                .buildAdPlace(context);
    }

    @NonNull
    @Override
    protected BaseResponse parseResponse(@NonNull String data)
            throws ResponseException {
        // Kept separate so code that needs the narrower SimpleResponse type can call
        // parseAdResponse directly.
        return parseAdResponse(data);
    }

    @NonNull
    protected SimpleResponse parseAdResponse(@NonNull String data) throws ResponseException {
        return new SimpleResponse.SimpleResponseParser(data).parse();
    }

    @NonNull
    @Override
    public ConfigRequest getHandshakeLoader() {
        // Overridden only to restate the non-null ConfigRequest return type; the result comes from
        // AdRequester.
        return super.getHandshakeLoader();
    }
}
