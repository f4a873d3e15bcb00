package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * The status of a server reply, also the failure reason handed to the host's callback.
 */
public enum ResponseStatus {
    OK, EMPTY, ERROR;

    /**
     * @return the status with this name, or null for an unknown or missing one.
     */
    @Nullable
    public static ResponseStatus parse(@Nullable String name) {
        for (ResponseStatus status : values()) {
            // Compared as status.name().equals(name), so a null name matches nothing instead of
            // throwing. Matching is case-sensitive, so "ok" gives null.
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }
}
