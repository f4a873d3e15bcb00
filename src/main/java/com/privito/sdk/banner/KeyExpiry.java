/*
 * Holds a key with a time-to-live in minutes, turned into a wall-clock deadline when build runs.
 * isValid needs a non-empty key and a deadline still ahead, while isExpired is true for an empty
 * key or a passed deadline.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.network.response.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyExpiry {
    private final int ttlMinutes;
    private final long expiresAt;
    @Nullable
    private String key;

    private KeyExpiry(@Nullable String key, int ttlMinutes) {
        this.key = key;
        this.ttlMinutes = ttlMinutes;
        // A ttl of 10 gives a deadline of now + 600 000 ms.
        this.expiresAt = System.currentTimeMillis() + 60L * ttlMinutes * 1000L;
    }

    public boolean isExpired() {
        return TextUtils.isEmpty(key) || expiresAt < System.currentTimeMillis();
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(key) && expiresAt > System.currentTimeMillis();
    }

    @Nullable
    public String getKey() {
        return key;
    }

    /**
     * After clearing, the key counts as expired and not valid, whatever the deadline.
     */
    public void clearKey() {
        key = null;
    }

    public static class KeyExpiryBuilder {
        @Nullable
        private String key;
        @Nullable
        private Integer ttlMinutes;

        /**
         * Both "key" and "ttl" must be present; a missing or wrongly typed value is rethrown as
         * ResponseException with the whole JSON in its message.
         */
        public KeyExpiryBuilder(@NonNull JSONObject json) throws ResponseException {
            try {
                this.key = json.getString("key");
                this.ttlMinutes = json.getInt("ttl");
            } catch (JSONException cause) {
                throw new ResponseException("Couldn't parse response: [" + json + "]", cause);
            }
        }

        @NonNull
        public KeyExpiry build() {
            if (ttlMinutes == null) {
                ttlMinutes = 0;
            }
            return new KeyExpiry(key, ttlMinutes);
        }
    }
}
