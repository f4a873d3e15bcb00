/*
 * Holds process-wide endpoint settings behind one shared instance. The handshake base URL is kept
 * without a trailing slash, and a thread-safe map links each ad unit ID to an endpoint URL kept
 * with a trailing slash.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.utils.PrivitoLogger;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EndpointMap {
    /** @hide */
    @NonNull
    private static String handshakeURL = "https://api.adservice.example";
    /** @hide */
    @NonNull
    public final static String ENDPOINT = "https://api.adservice.example";
    /** @hide */
    @NonNull
    private final static EndpointMap instance = new EndpointMap();

    /** @hide */
    @NonNull
    private final Map<String, String> urls = new ConcurrentHashMap<>();

    private EndpointMap() { }

    /** @hide */
    @NonNull
    public static EndpointMap getInstance() { return instance; }

    /** @hide */
    @NonNull
    public static String getHandshakeUrl() { return handshakeURL; }

    public static void setHandshakeUrl(@NonNull String url) throws NoSuchFieldException, IllegalAccessException {
        Field field = EndpointMap.class.getDeclaredField("handshakeURL");
        field.setAccessible(true);
        field.set(null, url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
    }

    /** @hide */
    public void putEndpoint(@Nullable String adUnitId, @Nullable String url) {
        // Null values are logged and dropped, since a ConcurrentHashMap rejects null keys and null
        // values.
        if (adUnitId == null || url == null) {
            PrivitoLogger.debug("Not correct values for endpoint");
            return;
        }
        urls.put(adUnitId, url.endsWith("/") ? url : url + "/");
    }

    /** @hide */
    @Nullable
    public String getEndpoint(String adUnitId) {
        return urls.containsKey(adUnitId) ? urls.get(adUnitId) : null;
    }
}
