/*
 * Loads one mediated ad on a worker thread and turns the server reply into a ShowAdCommand. load
 * sends a GetAdRequest built from the banner config, mediation token and request data, checks the
 * status, and parses the ad parameter map through ResponseParams. The command is kept in a
 * volatile field so getBanner can read it from another thread. Every failure reaches the caller as
 * an IOException.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.network.response.ResponseException;

import java.io.IOException;
import java.util.Map;

public class GetAdCall implements AdLoader.Loadable {
    @NonNull
    private final Context context;
    @NonNull
    private final GetAdRequest getAdRequest;
    @NonNull
    private final String mediationToken;
    /**
     * Null until load succeeds; volatile so a thread other than the loader sees the written value.
     */
    @Nullable
    private volatile ShowAdCommand banner;
    private volatile boolean cancelled;

    public GetAdCall(@NonNull Context context,
                     @NonNull BannerConfig adPlaceConfig,
                     @NonNull String mediationToken,
                     @NonNull String requestData) {
        this(context, mediationToken, new GetAdRequest(
                adPlaceConfig.getAdUnitId(),
                adPlaceConfig.getType(),
                adPlaceConfig.getSize(),
                mediationToken, requestData)
        );
    }

    @VisibleForTesting
    GetAdCall(@NonNull final Context context,
              @NonNull final String mediationToken,
              @NonNull final GetAdRequest getAdRequest) {
        this.context = context;
        this.mediationToken = mediationToken;
        this.getAdRequest = getAdRequest;
    }

    @Nullable
    public ShowAdCommand getBanner() {
        return banner;
    }

    /**
     * Sets the flag reported by isCancelled.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException, InterruptedException {
        MediationResponse mediationResponse;
        try {
            // GetAdRequest.parseResponse produces a MediationResponse, which is what this cast
            // expects.
            mediationResponse = (MediationResponse) getAdRequest.send(context);
        } catch (NetworkException | ResponseException e) {
            // Network and parse failures are wrapped so callers deal only with IOException,
            // alongside InterruptedException.
            throw new IOException(e);
        }
        if (mediationResponse.getStatus() == ResponseStatus.OK) {
            // params is null when the map fails the checks in ResponseParser.build.
            final ResponseParams params = new ResponseParams.ResponseParser(mediationResponse.getAdParams()).build();
            if (params != null) {
                banner = new ShowAdCommand(
                        mediationToken,
                        params.adNetworkId,
                        params.html,
                        params.videoUrl,
                        params.vast,
                        params.nativeData
                );
            } else {
                throw new IOException("Parsing exception in server response");
            }
        } else {
            // Any non-OK status fails the load, with the status in the message.
            throw new IOException("Server response status is: " + mediationResponse.getStatus());
        }
    }

    /**
     * Immutable holder for the fields a ShowAdCommand needs.
     */
    private static class ResponseParams {
        @Nullable
        private final String html;
        @Nullable
        private final String videoUrl;
        @Nullable
        private final String vast;
        @NonNull
        private final String adNetworkId;
        @Nullable
        private final NativeAdData nativeData;

        private ResponseParams(@NonNull String adNetworkId,
                               @Nullable String html,
                               @Nullable String videoUrl,
                               @Nullable String vast,
                               @Nullable NativeAdData nativeData) {
            this.adNetworkId = adNetworkId;
            this.html = html;
            this.videoUrl = videoUrl;
            this.vast = vast;
            this.nativeData = nativeData;
        }

        private static class ResponseParser {
            @Nullable
            private final String adNetworkId, html, videoUrl, vast;
            @Nullable
            private final NativeAdData.Builder nativeDataBuilder;

            /**
             * Values are read by key from the server's map; a missing key gives null.
             */
            private ResponseParser(@NonNull Map<String, String> params) {
                adNetworkId = params.get("adNetworkId");
                html = params.get("html");
                videoUrl = params.get("videoUrl");
                vast = params.get("vast");
                nativeDataBuilder = new NativeAdData.Builder(params);
            }

            @Nullable
            private ResponseParams build() {
                // && binds tighter than ||, so this accepts a non-empty adNetworkId together with
                // either html, videoUrl and vast all empty, or a non-null native builder. An empty
                // or null adNetworkId always returns null.
                if (!TextUtils.isEmpty(adNetworkId) &&
                        (TextUtils.isEmpty(html)
                                && TextUtils.isEmpty(videoUrl)
                                && TextUtils.isEmpty(vast)
                                || nativeDataBuilder != null)) {
                    // The native data is built only when a builder exists; otherwise it stays
                    // null.
                    final NativeAdData nativeData = nativeDataBuilder == null ? null : nativeDataBuilder.build();
                    return new ResponseParams(adNetworkId, html, videoUrl, vast, nativeData);
                }
                return null;
            }
        }
    }
}
