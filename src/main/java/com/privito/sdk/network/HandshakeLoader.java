/*
 * Loads the stream ad positioning for an ad unit and runs the handshake request only when the
 * cache cannot supply one. load runs on a worker thread and publishes its result through the
 * volatile adPositioning field, which getAdPositioning reads afterwards. cancel only sets a flag
 * that callers read through isCancelled. HandshakeStorage is checked both before and after the
 * request.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.HandshakeStorage;
import com.privito.sdk.banner.PeriodicPositionFilter;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.response.ResponseException;
import com.privito.sdk.network.response.SettingsResponse;

import java.io.IOException;

public class HandshakeLoader implements AdLoader.Loadable {

    @NonNull private final Context context;
    @NonNull private final String adUnitId;
    @NonNull private final HandshakeStorage storage;
    @NonNull private final ConfigRequest handshakeCall;
    /**
     * Null until load finds a positioning. It is also reset to null when the handshake succeeds
     * but storage reports the data as expired or do-not-disturb.
     */
    @Nullable private volatile PeriodicPositionFilter adPositioning;
    private volatile boolean cancelled;

    public HandshakeLoader(@NonNull Context context, @NonNull BannerConfig adPlaceConfig) {
        this(context
                , adPlaceConfig.getAdUnitId()
                , HandshakeStorage.getInstance()
                , new ConfigRequest(adPlaceConfig.getAdUnitId(), adPlaceConfig.getType())
        );
    }

    @VisibleForTesting
    HandshakeLoader(@NonNull Context context
            , @NonNull String adUnitId
            , @NonNull HandshakeStorage storage
            , @NonNull ConfigRequest handshakeCall
    ) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.storage = storage;
        this.handshakeCall = handshakeCall;
    }

    @Nullable
    public PeriodicPositionFilter getAdPositioning() {
        return adPositioning;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    @WorkerThread
    public void load() throws IOException, InterruptedException {
        // An unexpired cache that has a positioning returns early with no request. An unexpired
        // cache with no positioning still falls through to a new handshake.
        if (!storage.isHandshakeExpired(adUnitId)) {
            adPositioning = storage.getStreamAdPositioning(adUnitId);
            if (adPositioning != null) return;
        }

        final SettingsResponse response;
        try {
            // Both request failures are rethrown as IOException, so callers handle one failure
            // type. The cast expects the handshake call to parse a SettingsResponse.
            response = (SettingsResponse) handshakeCall.send(context);
        } catch (NetworkException e) {
            throw new IOException(e);
        } catch (@NonNull ResponseException e) {
            throw new IOException(e);
        }

        if (response.getStatus() == ResponseStatus.OK) {
            // The positioning is read from HandshakeStorage again rather than from the response,
            // so it reflects what storage holds after the call.
            if (!storage.isHandshakeExpired(adUnitId) && !storage.isDoNotDisturb(adUnitId)) {
                adPositioning = storage.getStreamAdPositioning(adUnitId);
            } else {
                adPositioning = null;
            }
        } else {
            // Any non-OK status fails the load and leaves adPositioning as it was before this
            // step.
            throw new IOException("Server response status is: " + response.getStatus());
        }

    }
}
