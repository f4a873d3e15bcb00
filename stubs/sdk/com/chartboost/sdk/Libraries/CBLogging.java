package com.chartboost.sdk.Libraries;

/**
 * Stand-in for the Chartboost logging levels (the real SDK is an ad network service this machine
 * can't have). The stand-in logs nothing at any level.
 */
public final class CBLogging {

    private CBLogging() {
    }

    public enum Level {
        NONE, ALL
    }
}
