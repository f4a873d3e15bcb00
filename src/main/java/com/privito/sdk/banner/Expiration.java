/*
 * Decides whether something is still valid, either forever or until a wall-clock deadline fixed
 * when the object is built.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class Expiration {
    private final int minutes;
    private final boolean foreverMode;
    private final long expiresAt;

    private Expiration(int minutes, boolean foreverMode) {
        this.minutes = minutes;
        this.foreverMode = foreverMode;
        // Minutes become milliseconds from now, so 5 minutes gives now + 300 000 ms. Zero minutes
        // gives a deadline of 0, which isValid treats as passed unless forever mode is on.
        this.expiresAt = minutes == 0 ? 0 : System.currentTimeMillis() + 60L * minutes * 1000L;
    }

    public boolean isValid() {
        return foreverMode || expiresAt > System.currentTimeMillis();
    }

    public static class ExpirationBuilder {
        @Nullable
        private Integer minutes;
        @Nullable
        private Boolean foreverMode;

        public ExpirationBuilder() {}

        public ExpirationBuilder(@NonNull JSONObject json) {
            this.foreverMode = true;
            // A missing or non-numeric "minutes" value, or -1, leaves forever mode on; any other
            // number sets a deadline, and 0 gives one that has already passed.
            if (json.optInt("minutes", -1) != -1) {
                this.minutes = json.optInt("minutes");
                this.foreverMode = false;
            }
        }

        @NonNull
        public ExpirationBuilder setForeverMode(@Nullable Boolean foreverMode) {
            this.foreverMode = foreverMode;
            return this;
        }

        @NonNull
        public Expiration build() {
            // With the no-argument constructor minutes is null here and becomes 0, so validity
            // rests on forever mode alone.
            if (minutes == null) {
                minutes = 0;
            }
            if (foreverMode == null) {
                foreverMode = false;
            }
            return new Expiration(minutes, foreverMode);
        }
    }
}
