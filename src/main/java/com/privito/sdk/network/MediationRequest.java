/*
 * Sends an impression report for a mediated ad to the URL from AdUrls.getImpressionUrl for one ad
 * unit. AdRequester.AdNetworkDataBuilder builds the body from the ad network id, mediation token
 * and ad unit id, the same body AdNetworkRequest sends. The reply is parsed as an InitResponse.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.BaseResponse;
import com.privito.sdk.network.response.InitResponse;
import com.privito.sdk.network.response.ResponseException;

public class MediationRequest extends AdRequester {
    @NonNull
    private final String adNetworkId;
    @NonNull
    private final String mediationToken;

    /**
     * Here adNetworkId comes before mediationToken, the reverse of AdNetworkRequest; both are
     * Strings, so a swapped call still compiles.
     */
    public MediationRequest(@NonNull String adUnitId,
                            @NonNull BannerType bannerType,
                            @NonNull String adNetworkId,
                            @NonNull String mediationToken) {
        super(adUnitId, bannerType);
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    @Override
    @Nullable
    protected String getEndpointUrl(@NonNull Context context) {
        return AdUrls.getImpressionUrl(adUnitId);
    }

    @Override
    @NonNull
    protected String buildRequestData(@NonNull Context context) throws NetworkException {
        return new AdRequester.AdNetworkDataBuilder()
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .setAdUnitId(adUnitId)
                .buildAdPlace(context);
    }

    @NonNull
    protected InitResponse parseAdResponse(@NonNull String data) throws ResponseException {
        return new InitResponse.InitResponseParser(data).parse();
    }

    @NonNull
    @Override
    protected BaseResponse parseResponse(@NonNull String data)
            throws ResponseException {
        // Delegates so the narrower InitResponse type is reachable through parseAdResponse.
        return parseAdResponse(data);
    }

    @NonNull
    @Override
    public ConfigRequest getHandshakeLoader() {
        // Restates the non-null ConfigRequest return type only.
        return super.getHandshakeLoader();
    }
}
