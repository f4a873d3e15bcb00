/*
 * Requests a mediated ad for one ad unit from the URL of AdUrls.getAdUrl and parses the reply as a
 * MediationResponse, which GetAdCall reads. The private Builder starts from the base JSON of
 * HandshakeRequestBase and adds the caller's requestData and mediation token. Through addExtras it
 * also contributes a "size" object based on the banner size and type.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.network.response.BaseResponse;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.network.response.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdRequest extends AdRequester {
    /**
     * Nullable; a null size yields an empty "size" object.
     */
    @Nullable
    private final BannerSize bannerSize;
    @NonNull
    private final String mediationToken;
    /**
     * Passed through unchanged as the "requestData" string value.
     */
    @NonNull
    private final String requestData;

    public GetAdRequest(@NonNull String adUnitId,
                        @NonNull BannerType bannerType,
                        @Nullable BannerSize bannerSize,
                        @NonNull String mediationToken,
                        @NonNull String requestData) {
        super(adUnitId, bannerType);
        this.bannerSize = bannerSize;
        this.mediationToken = mediationToken;
        this.requestData = requestData;
    }

    @Override
    @Nullable
    protected String getEndpointUrl(@NonNull Context context) {
        return AdUrls.getAdUrl(adUnitId);
    }

    @Override
    @NonNull
    protected String buildRequestData(@NonNull Context context) throws NetworkException {
        // All five values are copied into a fresh Builder on each call, so building does not
        // change the request object itself.
        return new Builder()
                .setAdUnitId(adUnitId)
                .setBannerType(bannerType)
                .setBannerSize(bannerSize)
                .setMediationToken(mediationToken)
                .setRequestData(requestData)
                .buildAdPlace(context);
    }

    @NonNull
    protected MediationResponse parseAdResponse(@NonNull String data) throws ResponseException {
        return new MediationResponse.Parser(data).parse();
    }

    @NonNull
    @Override
    protected BaseResponse parseResponse(@NonNull String data)
            throws ResponseException {
        // Delegates so the narrower MediationResponse type is available through parseAdResponse.
        return parseAdResponse(data);
    }

    @NonNull
    @Override
    public ConfigRequest getHandshakeLoader() {
        // Restates the non-null ConfigRequest return type only.
        return super.getHandshakeLoader();
    }

    private static final class Builder extends HandshakeRequestBase {
        @Nullable
        private String requestData;
        @Nullable
        private String mediationToken;
        @Nullable
        private BannerSize bannerSize;
        @Nullable
        private BannerType bannerType;

        @NonNull
        private Builder setAdUnitId(@NonNull String adUnitId) {
            // The ad unit id is stored in the inherited placementId field.
            this.placementId = adUnitId;
            return this;
        }

        @NonNull
        private Builder setRequestData(@Nullable String requestData) {
            this.requestData = requestData;
            return this;
        }

        @NonNull
        private Builder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        @NonNull
        private Builder setBannerSize(@Nullable BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        @NonNull
        private Builder setBannerType(@Nullable BannerType bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        @WorkerThread
        @NonNull
        private String buildAdPlace(@NonNull final Context context) throws NetworkException {
            try {
                final JSONObject placeJson = buildBaseJson(context);
                // requestData is stored as a string, not parsed into JSON, so it appears quoted
                // and escaped in the output; null fields drop their keys.
                placeJson.put("requestData", requestData);
                placeJson.put("mediationToken", mediationToken);
                return placeJson.toString();
            } catch (JSONException e) {
                // JSON errors become NetworkException, the checked type buildRequestData declares.
                throw new NetworkException(e);
            }
        }

        /**
         * Adds "size" from buildSizeJson: interstitials use the screen size in density units,
         * video is forced to landscape, and a null size gives an empty object.
         */
        @Override
        protected void addExtras(@NonNull Context context, @NonNull JSONObject json)
                throws JSONException {
            json.put("size", AdRequestJsonBuilder.buildSizeJson(context, bannerSize, bannerType));
        }
    }
}
