/*
 * A reply holding just the common status, message and handshake; SimpleResponseParser has no
 * fields of its own, so all checks come from the base parser and the object is made when parse
 * runs.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.mediation.ResponseStatus;

public class SimpleResponse extends BaseResponse {

    private SimpleResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
        super(status, message, handshake);
    }

    public static class SimpleResponseParser extends BaseResponse.ResponseParser<SimpleResponse> {

        /**
         * parse calls this after the base rules are checked; it forwards to createResponse, the
         * protected factory that makes the SimpleResponse.
         */
        @Override
        @NonNull
        protected SimpleResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return createResponse(status, message, handshake);
        }

        /**
         * Bad or incomplete text is rejected here with ResponseException from the base
         * constructor.
         */
        public SimpleResponseParser(@NonNull String data) throws ResponseException {
            super(data);
        }

        @NonNull
        protected SimpleResponse createResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
            return new SimpleResponse(status, message, handshake);
        }

    }

}
