/*
 * Performs the handshake for an ad unit. It sends the base placement JSON plus the banner type to
 * a URL built from the ad unit id and the device id, then parses a SettingsResponse. On an OK
 * reply it stores the returned endpoint in the EndpointMap singleton, keyed by ad unit id. The
 * handshake, do-not-disturb and stream positioning settings go into handshakeStorage under the
 * same key. The reply can also switch on debug logging.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceUtils;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mraid.internal.MRAIDLog;
import com.privito.sdk.network.response.BaseResponse;
import com.privito.sdk.network.response.ResponseException;
import com.privito.sdk.network.response.SettingsResponse;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.vast.util.VASTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends AdRequester {

    public ConfigRequest(@NonNull String adUnitId,
                         @NonNull BannerType bannerType) {
        super(adUnitId, bannerType);
    }

    @Override
    @Nullable
    protected String getEndpointUrl(@NonNull Context context) {
        // Unlike the other requests, this URL also carries the device id from the device profile.
        String deviceId = DeviceUtils.getProfile(context).getDeviceId().id;
        return AdUrls.getHandshakeUrl(adUnitId, deviceId);
    }

    @Override
    protected void performHandshake(@NonNull Context context)
            throws NetworkException, ResponseException {
        // this request is the handshake itself
    }

    @Override
    @NonNull
    protected String buildRequestData(@NonNull Context context) throws NetworkException {
        return new Builder()
                .setAdUnitId(adUnitId)
                .setBannerType(bannerType)
                .buildAdPlace(context);
    }

    @NonNull
    protected SettingsResponse parseConfigResponse(@NonNull String data) throws ResponseException {
        SettingsResponse settingsResponse = new SettingsResponse.SettingsParser(data).parse();
        // Nothing is stored for a non-OK status; the response is still returned so the caller can
        // inspect it.
        if (settingsResponse.getStatus() == ResponseStatus.OK) {
            // Logging is only switched on here, never off, and only when it is not already on; all
            // three loggers are enabled together.
            if (settingsResponse.isDebugMode() && !PrivitoLogger.isDebugMode()) {
                // enable logging when the server requests debug mode
                PrivitoLogger.setDebugMode(true);
                MRAIDLog.setDebugMode(true);
                VASTLog.setDebugMode(true);
            }
            // The endpoint and settings are stored after parsing and before returning, so they are
            // in place when the caller sees the result.
            EndpointMap.getInstance().putEndpoint(adUnitId, settingsResponse.getEndpoint());
            handshakeStorage.putAdUnitSettings(adUnitId, settingsResponse.getHandshake(), settingsResponse.getDoNotDisturb(),
                    settingsResponse.getStreamAdPositioning());
        }
        return settingsResponse;
    }

    @NonNull
    @Override
    protected BaseResponse parseResponse(@NonNull String data)
            throws ResponseException {
        return parseConfigResponse(data);
    }

    @NonNull
    @Override
    public ConfigRequest getHandshakeLoader() {
        return super.getHandshakeLoader();
    }

    /**
     * Extends BaseRequest rather than the HandshakeRequestBase used by the other request builders.
     */
    private static final class Builder extends BaseRequest {
        @Nullable
        private BannerType bannerType;

        @NonNull
        private Builder setAdUnitId(@NonNull String adUnitId) {
            this.placementId = adUnitId;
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
                // No keys are added here beyond the base JSON.
                return placeJson.toString();
            } catch (JSONException e) {
                throw new NetworkException(e);
            }
        }

        /**
         * Writes the banner type under "type". org.json stores the enum and serializes it through
         * toString, and a null type removes the key.
         */
        @Override
        protected void addExtras(@NonNull Context context, @NonNull JSONObject json)
                throws JSONException {
            json.put("type", bannerType);
        }
    }
}
