/*
 * Routes SDK log messages to a pluggable Logger, prefixing each with "[VAST]". Until a logger is
 * installed through setLogger, a no-op logger silently drops everything. Verbose, debug and info
 * messages pass only when debug mode is on or Android's Log.isLoggable reports the "VAST" tag
 * enabled at that level. Warnings and errors are always forwarded. The tagged overloads wrap the
 * caller's tag and delegate to the untagged ones, so those messages carry both prefixes.
 */
package com.privito.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public final class VASTLog {

    @NonNull
    private static final String TAG = "VAST";

    /**
     * Fallback used whenever no logger is set; every method discards its message.
     */
    @NonNull
    private static final VASTLog.Logger LOGGER = new VASTLog.Logger() {
        @Override
        public void verbose(@Nullable final String message) {
            // dummy
        }

        @Override
        public void debug(@Nullable final String message) {
            // dummy
        }

        @Override
        public void info(@Nullable final String message) {
            // dummy
        }

        @Override
        public void warn(@Nullable final String message) {
            // dummy
        }

        @Override
        public void error(@Nullable final String message) {
            // dummy
        }

        @Override
        public void error(@Nullable final String message, @Nullable final Throwable throwable) {
            // dummy
        }
    };

    /**
     * Null means getLogger falls back to LOGGER, so setLogger(null) restores the silent behaviour.
     */
    @Nullable
    private static VASTLog.Logger logger = null;

    /**
     * When true, bypasses the isLoggable check for v, d and i only.
     */
    private static boolean debug = false;

    private VASTLog() {
        //do nothing
    }

    @NonNull
    private static VASTLog.Logger getLogger() {
        return logger == null ? LOGGER : logger;
    }

    public static void setLogger(@Nullable final VASTLog.Logger logger) {
        VASTLog.logger = logger;
    }

    public static void v(final String tag, final String message) {
        // For example, v("Parser", "x") reaches the logger as "[VAST] [Parser] x".
        v('[' + tag + "] " + message);
    }

    public static void d(final String tag, final String message) {
        d('[' + tag + "] " + message);
    }

    public static void i(final String tag, final String message) {
        i('[' + tag + "] " + message);
    }

    public static void w(final String tag, final String message) {
        w('[' + tag + "] " + message);
    }

    public static void e(final String tag, final String message) {
        e('[' + tag + "] " + message);
    }

    public static void e(final String tag, final String message, final Throwable throwable) {
        e('[' + tag + "] " + message, throwable);
    }

    public static void v(final String message) {
        // Short-circuit evaluation means isLoggable is queried only when debug mode is off.
        if (debug || Log.isLoggable(TAG, Log.VERBOSE)) {
            getLogger().verbose('[' + TAG + "] " + message);
        }
    }

    public static void d(final String message) {
        if (debug || Log.isLoggable(TAG, Log.DEBUG)) {
            getLogger().debug('[' + TAG + "] " + message);
        }
    }

    public static void i(final String message) {
        if (debug || Log.isLoggable(TAG, Log.INFO)) {
            getLogger().info('[' + TAG + "] " + message);
        }
    }

    public static void w(final String message) {
        // No level check here: warnings reach the logger regardless of debug mode or isLoggable.
        getLogger().warn('[' + TAG + "] " + message);
    }

    public static void e(final String message) {
        getLogger().error('[' + TAG + "] " + message);
    }

    public static void e(final String message, final Throwable throwable) {
        getLogger().error('[' + TAG + "] " + message, throwable);
    }

    public static boolean isDebugMode() {
        return debug;
    }

    public static void setDebugMode(final boolean debugMode) {
        VASTLog.debug = debugMode;
    }

    /**
     * Sink for finished messages; VASTLog always passes a non-null, already prefixed string, while
     * the throwable is whatever the caller supplied.
     */
    public interface Logger {

        void verbose(@Nullable String message);

        void debug(@Nullable String message);

        void info(@Nullable String message);

        void warn(@Nullable String message);

        void error(@Nullable String message);

        void error(@Nullable String message, @Nullable Throwable throwable);

    }

}
