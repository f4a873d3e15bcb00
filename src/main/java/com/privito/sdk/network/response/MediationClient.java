/*
 * Loads one mediation reply for a banner placement on a worker thread. load sends the
 * BannerRequest, and only a reply whose status isn't ERROR is kept for getResponse. Failures
 * surface as IOException.
 */
package com.privito.sdk.network.response;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.AdLoader;
import com.privito.sdk.network.BannerRequest;
import com.privito.sdk.network.NetworkException;

import java.io.IOException;

public class MediationClient implements AdLoader.Loadable {

    @NonNull
    private final Context context;
    /**
     * Null until a load succeeds; volatile so a reader on another thread sees the stored reply.
     */
    @Nullable
    private volatile MediationResponse response;
    /**
     * Volatile because cancel and the reads may run on other threads than load.
     */
    private volatile boolean cancelled;
    @NonNull
    private final BannerRequest mediationCall;

    /**
     * Builds the request from the placement's ad unit id, type and size.
     */
    public MediationClient(@NonNull Context context, @NonNull BannerConfig adPlaceConfig) {
        this(context, new BannerRequest(adPlaceConfig.getAdUnitId(), adPlaceConfig.getType(), adPlaceConfig.getSize()));
    }

    @VisibleForTesting
    MediationClient(@NonNull Context context, @NonNull BannerRequest mediationCall) {
        this.context = context;
        this.mediationCall = mediationCall;
    }

    @Nullable
    public MediationResponse getResponse() {
        return response;
    }

    /**
     * Only sets the flag that isCancelled reports.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Network and parse failures are wrapped in IOException. An ERROR status also throws, leaving
     * any earlier response in place.
     */
    @Override
    @WorkerThread
    public void load() throws IOException, InterruptedException {
        final MediationResponse result;
        try {
            result = (MediationResponse) mediationCall.send(context);
        } catch (NetworkException | ResponseException e) {
            throw new IOException(e);
        }
        if (result.getStatus() == ResponseStatus.ERROR) {
            throw new IOException("Server response status is: " + result.getStatus());
        }
        response = result;
    }

}
