/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.common.logging;

import android.support.annotation.NonNull;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's log.
 */
public final class MoPubLog {

    @NonNull
    private static final Logger LOGGER = Logger.getLogger("com.mopub");

    private MoPubLog() {
    }

    public static void setSdkHandlerLevel(@NonNull Level level) {
        LOGGER.setLevel(level);
    }
}
