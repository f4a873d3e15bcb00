package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * The result of one adapter's load: EMPTY is no fill, ERROR a failure.
 */
public enum AdapterStatus {
    OK, EMPTY, ERROR;

    /**
     * @return the status with this name, or null for an unknown or missing one.
     */
    @Nullable
    public static AdapterStatus parse(@Nullable String name) {
        // Exact match on the constant name; null and unknown names yield null, which callers must
        // handle.
        for (AdapterStatus status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }
}
