/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.mobileads;

/**
 * Why a banner or interstitial failed to load.
 */
public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    NETWORK_NO_FILL,
    VIDEO_NOT_AVAILABLE
}
