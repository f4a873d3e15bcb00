/*
 * A reply type carrying only the common status, message and handshake; InitResponseParser reads no
 * JSON fields of its own and builds the response when parse is called.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.mediation.ResponseStatus;

public class InitResponse extends BaseResponse {

    private InitResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
        super(status, message, handshake);
    }

    public static class InitResponseParser extends BaseResponse.ResponseParser<InitResponse> {

        /**
         * Reached from parse after the base rules hold; passes straight to createResponse, which
         * constructs the InitResponse.
         */
        @Override
        @NonNull
        protected InitResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return createResponse(status, message, handshake);
        }

        /**
         * Invalid text fails here with ResponseException from the base constructor.
         */
        public InitResponseParser(@NonNull String data) throws ResponseException {
            super(data);
        }

        @NonNull
        protected InitResponse createResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return new InitResponse(status, message, handshake);
        }

    }

}
