/*
 * Static logger that writes to Android's log under the tag Privito. setDebugMode flips one shared
 * flag that gates debug and info messages, while warn and both error forms always log.
 */
package com.privito.sdk.utils;

import android.util.Log;

/**
 * The SDK's logger: debug and info messages pass only in debug mode, warnings and errors always.
 */
public final class PrivitoLogger {

    private static final String TAG = "Privito";

    /**
     * False until setDebugMode(true), so debug and info output is silent by default.
     */
    private static boolean debug;

    private PrivitoLogger() {
    }

    public static void setDebugMode(boolean debug) {
        PrivitoLogger.debug = debug;
    }

    public static boolean isDebugMode() {
        return debug;
    }

    public static void debug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
