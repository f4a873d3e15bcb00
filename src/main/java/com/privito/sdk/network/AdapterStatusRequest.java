/*
 * Sends a mediation adapter's status for one ad unit to the URL from AdUrls.getReportClientAdUrl
 * and reads the reply as a CounterResponse. The private Builder starts from the base JSON of
 * HandshakeRequestBase for the placement. It then adds the ad network id, the adapter status name
 * and the mediation token.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.network.response.CounterResponse;
import com.privito.sdk.network.response.BaseResponse;
import com.privito.sdk.network.response.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterStatusRequest extends AdRequester {
    @NonNull
    private final AdapterStatus adapterStatus;
    @NonNull
    protected final String adNetworkId;
    @NonNull
    protected final String mediationToken;

    /**
     * Argument order puts mediationToken before adNetworkId, with the status last.
     */
    public AdapterStatusRequest(@NonNull String adUnitId,
                                @NonNull BannerType bannerType,
                                @NonNull String mediationToken,
                                @NonNull String adNetworkId,
                                @NonNull AdapterStatus adapterStatus) {
        super(adUnitId, bannerType);
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
        this.adapterStatus = adapterStatus;
    }

    @Override
    @Nullable
    protected String getEndpointUrl(@NonNull Context context) {
        return AdUrls.getReportClientAdUrl(adUnitId);
    }

    @Override
    @NonNull
    protected String buildRequestData(@NonNull Context context) throws NetworkException {
        return new Builder()
                .setAdUnitId(adUnitId)
                .setAdNetworkId(adNetworkId)
                .setAdapterStatus(adapterStatus)
                .setMediationToken(mediationToken)
                .buildAdPlace(context);
    }

    @NonNull
    @Override
    protected BaseResponse parseResponse(@NonNull String data)
            throws ResponseException {
        // Delegates to parseAdResponse, which returns the narrower CounterResponse type.
        return parseAdResponse(data);
    }

    @NonNull
    protected CounterResponse parseAdResponse(@NonNull String data) throws ResponseException {
        return new CounterResponse.CounterResponseParser(data).parse();
    }

    @NonNull
    @Override
    public ConfigRequest getHandshakeLoader() {
        // Restates the non-null ConfigRequest return type only; the behaviour is AdRequester's.
        return super.getHandshakeLoader();
    }

    /**
     * Builds the request body. The setters return this for chaining, and buildAdPlace must come
     * last because it reads the fields set so far.
     */
    private static final class Builder extends HandshakeRequestBase {
        @Nullable
        private String adNetworkId;
        @Nullable
        private AdapterStatus adapterStatus;
        @Nullable
        private String mediationToken;

        @NonNull
        private Builder setAdUnitId(@NonNull String adUnitId) {
            // The ad unit id goes into the inherited placementId field.
            this.placementId = adUnitId;
            return this;
        }

        @NonNull
        private Builder setAdNetworkId(@Nullable String adNetworkId) {
            this.adNetworkId = adNetworkId;
            return this;
        }

        @NonNull
        private Builder setAdapterStatus(@Nullable AdapterStatus adapterStatus) {
            this.adapterStatus = adapterStatus;
            return this;
        }

        @NonNull
        private Builder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        @WorkerThread
        @NonNull
        private String buildAdPlace(@NonNull final Context context) throws NetworkException {
            try {
                // The base JSON comes first and the three keys are added on top, so a base key
                // with the same name would be overwritten.
                final JSONObject placeJson = buildBaseJson(context);
                placeJson.put("adNetworkId", adNetworkId);
                // The enum goes out as its name(). A null status, or any other null field here, is
                // removed from the object by put, so its key is absent.
                placeJson.put("adapterStatus", adapterStatus == null ? null : adapterStatus.name());
                placeJson.put("mediationToken", mediationToken);
                return placeJson.toString();
            } catch (JSONException e) {
                // JSON errors are rethrown as NetworkException, the only checked type
                // buildRequestData declares.
                throw new NetworkException(e);
            }
        }
    }
}
