/*
 * Requests mediation for a banner ad unit. AdRequester drives the call, and this class supplies
 * the mediation URL, the JSON body and a MediationResponse parser. A private builder extending
 * HandshakeRequestBase produces the body: it stores the placement, banner type and size, then adds
 * a "size" object to the base JSON that its parent builds.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.network.response.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerRequest extends AdRequester {

    @Nullable
    private final BannerSize bannerSize;

    public BannerRequest(@NonNull String adUnitId, @NonNull BannerType type, @Nullable BannerSize bannerSize) {
        super(adUnitId, type);
        this.bannerSize = bannerSize;
    }

    @Override
    @Nullable
    protected String getEndpointUrl(@NonNull Context context) {
        // Null when EndpointMap has no endpoint for this ad unit.
        return AdUrls.getMediationUrl(adUnitId);
    }

    @Override
    @NonNull
    public ConfigRequest getHandshakeLoader() {
        return super.getHandshakeLoader();
    }

    @Override
    @NonNull
    protected String buildRequestData(@NonNull Context context) throws NetworkException {
        // A new builder is created on each call, so no body state carries over between requests.
        return new BannerRequestBuilder()
                .setAdUnitId(adUnitId)
                .setBannerType(bannerType)
                .setBannerSize(bannerSize)
                .buildAdPlace(context);
    }

    @Override
    @NonNull
    protected MediationResponse parseResponse(@NonNull String responseData) throws ResponseException {
        return new MediationResponse.Parser(responseData).parse();
    }

    private static final class BannerRequestBuilder extends HandshakeRequestBase {
        @Nullable private BannerType bannerType;
        @Nullable private BannerSize bannerSize;

        @NonNull
        private BannerRequestBuilder setAdUnitId(@NonNull String adUnitId) {
            // The ad unit ID is stored in the placementId field inherited from
            // HandshakeRequestBase.
            this.placementId = adUnitId;
            return this;
        }

        @NonNull
        private BannerRequestBuilder setBannerSize(@Nullable BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        @NonNull
        private BannerRequestBuilder setBannerType(@Nullable BannerType bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        @Override
        protected void addExtras(
                @NonNull final Context context,
                @NonNull final JSONObject root
        ) throws JSONException {
            // This hook of HandshakeRequestBase adds the size entry to the root JSON. The entry is
            // derived from the context plus the stored size and type, and either of these may be
            // null.
            root.put("size", AdRequestJsonBuilder.buildSizeJson(context, bannerSize, bannerType));
        }

        @NonNull @WorkerThread
        private String buildAdPlace(@NonNull Context context) throws NetworkException {
            try {
                // A JSONException raised while building the JSON is wrapped in NetworkException,
                // the only checked exception that buildRequestData declares.
                return buildBaseJson(context).toString();
            } catch (JSONException e) {
                throw new NetworkException(e);
            }
        }
    }

}
