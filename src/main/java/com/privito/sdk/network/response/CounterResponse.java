/*
 * A reply with nothing beyond the common status, message and handshake; CounterResponseParser
 * validates it in the base constructor and builds it when parse is called.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.mediation.ResponseStatus;

public class CounterResponse extends BaseResponse {

    private CounterResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
        super(status, message, handshake);
    }

    public static class CounterResponseParser extends BaseResponse.ResponseParser<CounterResponse> {

        /**
         * parse calls this once the status and handshake rules hold; it delegates to
         * createResponse, the protected factory that returns the instance.
         */
        @Override
        @NonNull
        protected CounterResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return createResponse(status, message, handshake);
        }

        /**
         * Throws ResponseException for text the base parser rejects.
         */
        public CounterResponseParser(@NonNull String data) throws ResponseException {
            super(data);
        }

        @NonNull
        protected CounterResponse createResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return new CounterResponse(status, message, handshake);
        }

    }

}
