/*
 * Base for requests that POST a JSON body to an ad endpoint and parse the reply into a typed
 * response, keeping a per-ad-unit handshake in HandshakeStorage. send refuses units marked
 * do-not-disturb and runs a ConfigRequest when no valid handshake is stored. It then takes the URL
 * and body from the subclass, posts them and parses the reply. The handshake from an OK or EMPTY
 * reply is stored, and any other outcome resets it. The nested request classes build the body from
 * inventory data, an adPlace object, an optional stored handshake key and network fields.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.banner.HandshakeStorage;
import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.http.ByteArrayBody;
import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpMethod;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.response.BaseResponse;
import com.privito.sdk.network.response.ResponseException;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AdRequester<T extends BaseResponse> {

    @NonNull
    protected final String adUnitId;
    protected final @NonNull
    BannerType bannerType;
    @NonNull
    private final HttpClient httpClient;
    @NonNull
    protected final HandshakeStorage handshakeStorage;
    /**
     * Created on first use by getHandshakeLoader and reused for later handshakes of this
     * requester.
     */
    @Nullable
    private ConfigRequest handshakeLoader;

    /**
     * Uses the shared HandshakeStorage and a new HttpClient; the package constructor lets tests
     * supply both.
     */
    public AdRequester(@NonNull String adUnitId, @NonNull BannerType bannerType) {
        this(adUnitId, bannerType, HandshakeStorage.getInstance(), new HttpClient());
    }

    @VisibleForTesting
    AdRequester(@NonNull String adUnitId, @NonNull BannerType bannerType,
                @NonNull HandshakeStorage handshakeStorage, @NonNull HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.bannerType = bannerType;
        this.httpClient = httpClient;
        this.handshakeStorage = handshakeStorage;
    }

    @WorkerThread
    @NonNull
    public T send(@NonNull Context context)
            throws NetworkException, ResponseException {

        // Checked before any handshake or request and outside the try, so a do-not-disturb unit
        // fails at once and its stored handshake is left as it is.
        if (handshakeStorage.isDoNotDisturb(adUnitId)) {
            throw new NetworkException("Endpoint DND for <" + adUnitId + '>');
        }

        // Also outside the try, so a failing handshake propagates without the reset below.
        performHandshake(context);
        try {
            String url = getEndpointUrl(context);
            // A null or empty URL throws inside the try, so the catch below resets the handshake
            // before rethrowing.
            if (TextUtils.isEmpty(url)) {
                throw new NetworkException("Endpoint not found for <" + adUnitId + '>');
            }
            String body = buildRequestData(context);

            PrivitoLogger.debug(String.format("Thread name: %s, REQUEST: url %s [%s]", Thread.currentThread().getName(), url, body));
            String response = httpClient.execute(new HttpRequest.Builder()
                    .setMethod(HttpMethod.POST)
                    .setUrl(url)
                    .setBody(new ByteArrayBody(body, "application/json"))
                    .build()).getBodyString();
            PrivitoLogger.debug(String.format("Thread name: %s, RESPONSE: %s", Thread.currentThread().getName(), response));

            // A missing body becomes an empty string, so parseResponse always receives a non-null
            // argument.
            if (response == null) {
                response = "";
            }

            T baseResponse = parseResponse(response);

            // OK and EMPTY both count as a good exchange and store the reply's handshake; any
            // other status, such as an error status, resets it.
            if (baseResponse.getStatus() == ResponseStatus.OK
                    || baseResponse.getStatus() == ResponseStatus.EMPTY) {
                handshakeStorage.putHandshake(adUnitId, baseResponse.getHandshake());
            } else {
                handshakeStorage.resetHandshake(adUnitId);
            }
            return baseResponse;
        } catch (NetworkException | ResponseException e) {
            handshakeStorage.resetHandshake(adUnitId);
            throw e;
        } catch (IOException e) {
            handshakeStorage.resetHandshake(adUnitId);
            // An IOException from the HTTP call is wrapped, so callers only see NetworkException
            // or ResponseException.
            throw new NetworkException(e);
        }
    }

    protected void performHandshake(@NonNull Context context)
            throws NetworkException, ResponseException {
        // The ConfigRequest runs only when no valid handshake is stored for this unit; its return
        // value is not used here.
        if (!handshakeStorage.hasValidHandshake(adUnitId)) {
            getHandshakeLoader().send(context);
        }
    }

    @NonNull
    public ConfigRequest getHandshakeLoader() {
        if (handshakeLoader == null) {
            handshakeLoader = new ConfigRequest(adUnitId, bannerType);
        }
        return handshakeLoader;
    }

    @NonNull
    protected abstract T parseResponse(@NonNull String response)
            throws ResponseException;

    /**
     * Returning null or empty makes send fail with NetworkException.
     */
    @Nullable
    protected abstract String getEndpointUrl(@NonNull Context context);

    @NonNull
    protected abstract String buildRequestData(@NonNull Context context)
            throws NetworkException;

    /**
     * Builds {"inventory": ..., "adPlace": {"id": placementId, ...}}, where addExtras may add more
     * fields to adPlace. JSONObject.put with a null value removes the key, so a null placementId
     * yields an adPlace without id.
     */
    abstract static class BaseRequest {

        @Nullable
        protected String placementId;

        @WorkerThread
        @NonNull
        protected JSONObject buildBaseJson(@NonNull Context context)
                throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("inventory", AdRequestJsonBuilder.buildRequestJson(context));
            jsonObject.put("adPlace", buildAdPlace(context));
            return jsonObject;
        }

        @NonNull
        private JSONObject buildAdPlace(@NonNull Context context)
                throws JSONException{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", placementId);
            addExtras(context, jsonObject);
            return jsonObject;
        }

        protected void addExtras(@NonNull Context context, JSONObject adPlace)
                throws JSONException{

        }
    }

    abstract static class HandshakeRequestBase extends BaseRequest {

        @Override
        @NonNull
        protected JSONObject buildBaseJson(@NonNull Context context)
                throws JSONException {
            JSONObject jsonObject = super.buildBaseJson(context);
            // The key is added only when placementId is non-empty and the shared HandshakeStorage
            // singleton holds a valid handshake for it; this is not the storage injected into
            // AdRequester. A null key is skipped.
            if (!TextUtils.isEmpty(placementId)
                    && HandshakeStorage.getInstance().hasValidHandshake(placementId)) {
                KeyExpiry key = HandshakeStorage.getInstance().getHandshake(placementId);
                if (key != null) {
                    jsonObject.put("handshake", AdRequestJsonBuilder.buildKeyJson(key.getKey()));
                }
            }
            return jsonObject;
        }
    }

    static final class AdNetworkDataBuilder extends HandshakeRequestBase {

        @Nullable
        private String adNetworkId;

        @Nullable
        private String mediationToken;

        protected AdNetworkDataBuilder() {
            super();
        }

        @NonNull
        protected AdNetworkDataBuilder setAdUnitId(@NonNull String placementId) {
            this.placementId = placementId;
            return this;
        }

        @NonNull
        protected AdNetworkDataBuilder setAdNetworkId(@Nullable String adNetworkId) {
            this.adNetworkId = adNetworkId;
            return this;
        }

        @NonNull
        protected AdNetworkDataBuilder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        /**
         * This is a separate method from BaseRequest's private buildAdPlace and returns the whole
         * request body as a string. It adds adNetworkId and mediationToken at the top level next
         * to inventory and adPlace, and rethrows JSONException as NetworkException, the checked
         * type that buildRequestData declares.
         */
        @WorkerThread
        @NonNull
        protected String buildAdPlace(@NonNull Context context)
                throws NetworkException {
            try {
                JSONObject jsonObject = buildBaseJson(context);

                jsonObject.put("adNetworkId", adNetworkId);
                jsonObject.put("mediationToken", mediationToken);
                return jsonObject.toString();
            } catch (JSONException e) {
                throw new NetworkException(e);
            }
        }
    }
}
