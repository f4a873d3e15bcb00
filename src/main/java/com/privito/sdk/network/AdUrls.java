/*
 * Builds the server URLs the SDK calls for an ad unit. The handshake URL uses a fixed base from
 * EndpointMap plus query parameters. Every other URL is the ad unit's own endpoint from the
 * EndpointMap instance with an action postfix appended, and is null when no endpoint is known.
 */
package com.privito.sdk.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.banner.EndpointMap;

public class AdUrls {

    @SuppressWarnings("HardCodedStringLiteral")
    @NonNull
    public static String getHandshakeUrl(String adUnitId, String deviceId) {
        // Both values go into the query exactly as given, with no URL encoding.
        return EndpointMap.getHandshakeUrl() + "/v4/handshake" + "?adPlaceId=" + adUnitId + "&deviceId=" + deviceId;
    }

    @Nullable
    public static String getMediationUrl(String adUnitId) {
        return buildUrl(adUnitId, "mediation");
    }

    @Nullable
    public static String getAdUrl(String adUnitId) {
        return buildUrl(adUnitId, "getAd");
    }

    @Nullable
    public static String getImpressionUrl(String adUnitId) {
        return buildUrl(adUnitId, "impression");
    }

    @Nullable
    public static String getClickUrl(String adUnitId) {
        return buildUrl(adUnitId, "click");
    }

    @Nullable
    public static String getReportClientAdUrl(String adUnitId) {
        return buildUrl(adUnitId, "reportClientAd");
    }

    @Nullable
    public static String getVideoCompletedUrl(String adUnitId) {
        return buildUrl(adUnitId, "videoCompleted");
    }

    @Nullable
    private static String buildUrl(@NonNull String adUnitId, @NonNull String postfix) {
        String endpoint = EndpointMap.getInstance().getEndpoint(adUnitId);
        // TextUtils.isEmpty treats null and an empty string alike, so a missing endpoint gives
        // null. The postfix is appended directly, with no separator added.
        return TextUtils.isEmpty(endpoint) ? null : endpoint + postfix;
    }
}
