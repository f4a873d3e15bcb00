package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost error kinds (the real SDK is an ad network service this machine
 * can't have).
 */
public final class CBError {

    private CBError() {
    }

    /** Why a load or show failed: no location given, or nothing cached for the location. */
    public enum CBImpressionError {
        INVALID_LOCATION, NO_AD_FOUND
    }

    /** The stand-in opens nothing on a click, so no click can fail to be recorded. */
    public enum CBClickError {
    }
}
