/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.nativeads;

/**
 * Why a native ad failed to load.
 */
public enum NativeErrorCode {
    EMPTY_AD_RESPONSE,
    NETWORK_NO_FILL,
    MISSING_AD_UNIT_ID,
    /** No registered renderer supports the ad. */
    RENDERER_NOT_FOUND
}
