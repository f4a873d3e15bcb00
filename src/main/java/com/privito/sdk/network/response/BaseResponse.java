/*
 * Common part of server replies: status, optional message and optional handshake expiry.
 * ResponseParser reads these from JSON text in its constructor and rejects invalid replies there.
 * Subclasses then read their own fields from the kept json and supply create, which parse calls
 * with the checked values.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.utils.PrivitoLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {

    @NonNull
    private final ResponseStatus status;
    @Nullable
    private final String message;
    @Nullable
    private final KeyExpiry handshake;

    BaseResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake) {
        this.status = status;
        this.message = message;
        this.handshake = handshake;
    }

    @NonNull
    public ResponseStatus getStatus() {
        return status;
    }

    @Nullable
    public KeyExpiry getHandshake() {
        return handshake;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    abstract static class ResponseParser<T> {

        /**
         * Kept so subclass constructors, which run after this one, can read their extra fields.
         */
        @NonNull
        final JSONObject json;
        @Nullable
        ResponseStatus status;
        @Nullable
        KeyExpiry.KeyExpiryBuilder handshake;
        @Nullable
        String message;

        /**
         * Throws ResponseException when the text isn't a JSON object, when ResponseStatus.parse
         * yields null, or when an OK or EMPTY reply has no "handshake" object; for example, the
         * text "abc" fails with that text in the message. An ERROR reply passes but is logged with
         * its message.
         */
        ResponseParser(@NonNull String data) throws ResponseException {
            try {
                json = new JSONObject(data);
                status = ResponseStatus.parse(json.optString("status", null));
                if (json.optJSONObject("handshake") != null) {
                    handshake = new KeyExpiry.KeyExpiryBuilder(json.optJSONObject("handshake"));
                }
                message = json.optString("message", null);
            } catch (JSONException e) {
                throw new ResponseException("Couldn't parse response: [" + data + ']', e);
            }
            if (status == null) {
                throw new ResponseException("Received response with [unknown] status");
            }
            if ((status == ResponseStatus.OK || status == ResponseStatus.EMPTY) && handshake == null) {
                throw new ResponseException("Response haven't: [handshake]");
            }
            if (status == ResponseStatus.ERROR) {
                PrivitoLogger.warn("Received [error] response with message: " + message);
            }
        }

        public T parse() {
            if (status == null) {
                throw new IllegalStateException();
            }

            // An error reply never carries a key expiry, even if the server sent one.
            if (status == ResponseStatus.ERROR) {
                handshake = null;
            }

            if ((status == ResponseStatus.OK || status == ResponseStatus.EMPTY) && handshake == null) {
                throw new IllegalStateException();
            }

            // The handshake builder is built here, so each parse call yields a new KeyExpiry.
            return create(status, message, handshake != null ? handshake.build() : null);
        }

        protected abstract T create(@NonNull ResponseStatus status, @Nullable String message, @Nullable KeyExpiry handshake);

    }

}
