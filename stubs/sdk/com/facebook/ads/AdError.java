/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

/**
 * Why a load failed.
 */
public class AdError {

    /** No ad for this placement. */
    public static final int NO_FILL_ERROR_CODE = 1;
    /** The placement id is missing. */
    static final int MISSING_PLACEMENT_ERROR_CODE = 2;

    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
