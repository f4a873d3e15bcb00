package com.privito.sdk.mraid.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * The class logger class for MRAID SDK.
 */
public final class MRAIDLog {

    /**
     * Default no-op logger used while no logger has been set, so log calls never need a null
     * check.
     */
    @NonNull
    private static final Logger LOGGER = new Logger() {

        @Override
        public void verbose(@Nullable String message) {
        }

        @Override
        public void debug(@Nullable String message) {
        }

        @Override
        public void info(@Nullable String message) {
        }

        @Override
        public void warn(@Nullable String message) {
        }

        @Override
        public void error(@Nullable String message) {
        }

        @Override
        public void error(@Nullable String message, @Nullable Throwable throwable) {
        }
    };

    @NonNull
    private static final String TAG = "MRAID";

    /**
     * When true, verbose, debug and info messages pass regardless of the Android log level for the
     * MRAID tag.
     */
    private static boolean debug;

    @Nullable
    private static Logger logger;

    @NonNull
    private static Logger getLogger() {
        return MRAIDLog.logger == null ? LOGGER : MRAIDLog.logger;
    }

    /**
     * Set logger's implementation.
     *
     * @param logger {@link Logger} instance.
     */
    public static void setLogger(@Nullable Logger logger) {
        MRAIDLog.logger = logger;
    }

    private MRAIDLog() {
    }

    /**
     * Returns current log level.
     *
     * @return Log Constant.
     */
    public static int getLevel() {
        // Checked from most to least verbose so the lowest enabled level is returned; -1 means no
        // level is loggable for the tag.
        if (debug || Log.isLoggable(TAG, Log.VERBOSE)) {
            return Log.VERBOSE;
        } else if (Log.isLoggable(TAG, Log.DEBUG)) {
            return Log.DEBUG;
        } else if (Log.isLoggable(TAG, Log.INFO)) {
            return Log.INFO;
        } else if (Log.isLoggable(TAG, Log.WARN)) {
            return Log.WARN;
        } else if (Log.isLoggable(TAG, Log.ERROR)) {
            return Log.ERROR;
        } else {
            return -1;
        }
    }

    /**
     * Send a  verbose log message.
     *
     * @param method  The name of the method calling MRAID Log.
     * @param message The message you would like logged.
     */
    public static void v(String method, String message) {
        // Prefixes the caller's method, e.g. v("load", "ok") sends "[MRAID] [load] ok".
        v("[" + method + "] " + message);
    }

    /**
     * Send a  verbose log message.
     *
     * @param message The message you would like logged.
     */
    public static void v(String message) {
        if (debug || Log.isLoggable(TAG, Log.VERBOSE)) {
            getLogger().verbose("[" + TAG + "] " + message);
        }
    }

    /**
     * Send a debug log message.
     *
     * @param method  The name of the method calling MRAID Log.
     * @param message The message you would like logged.
     */
    public static void d(String method, String message) {
        d("[" + method + "] " + message);
    }

    /**
     * Send a debug log message.
     *
     * @param message The message you would like logged.
     */
    public static void d(String message) {
        if (debug || Log.isLoggable(TAG, Log.DEBUG)) {
            getLogger().debug("[" + TAG + "] " + message);
        }
    }

    /**
     * Send an informational log message.
     *
     * @param method  The name of the method calling MRAID Log.
     * @param message The message you would like logged.
     */
    public static void i(String method, String message) {
        i("[" + method + "] " + message);
    }

    /**
     * Send an informational log message.
     *
     * @param message The message you would like logged.
     */
    public static void i(String message) {
        if (debug || Log.isLoggable(TAG, Log.INFO)) {
            getLogger().info("[" + TAG + "] " + message);
        }
    }

    /**
     * Send a warning log message.
     *
     * @param method  The name of the method calling MRAID Log.
     * @param message The message you would like logged.
     */
    public static void w(String method, String message) {
        w("[" + method + "] " + message);
    }

    /**
     * Send a warning log message.
     *
     * @param message The message you would like logged.
     */
    public static void w(String message) {
        // Warnings and errors bypass the level and debug checks and always reach the logger.
        getLogger().warn("[" + TAG + "] " + message);
    }

    /**
     * Send an error log message.
     *
     * @param method  The name of the method calling MRAID Log.
     * @param message The message you would like logged.
     */
    public static void e(String method, String message) {
        e("[" + method + "] " + message);
    }

    /**
     * Send an error log message.
     *
     * @param message The message you would like logged.
     */
    public static void e(String message) {
        getLogger().error("[" + TAG + "] " + message);
    }

    /**
     * Send an error log message and throwable.
     *
     * @param message   The message you would like logged.
     * @param throwable An exception to log
     */
    public static void e(String message, Throwable throwable) {
        getLogger().error("[" + TAG + "] " + message, throwable);
    }

    public static boolean isDebugMode() {
        return debug;
    }

    /**
     * Static state shared by every MRAID log call in the process.
     */
    public static void setDebugMode(boolean debug) {
        MRAIDLog.debug = debug;
    }

    /**
     * The interface for logging.
     */
    public interface Logger {

        /**
         * The method for verbose logging.
         *
         * @param message The message.
         */
        void verbose(@Nullable String message);

        /**
         * The method for debug logging.
         *
         * @param message The message.
         */
        void debug(@Nullable String message);

        /**
         * The method for info logging.
         *
         * @param message The message.
         */
        void info(@Nullable String message);

        /**
         * The method for warn logging.
         *
         * @param message The message.
         */
        void warn(@Nullable String message);

        /**
         * The method for error logging.
         *
         * @param message The message.
         */
        void error(@Nullable String message);

        /**
         * The method for error logging with throwable.
         *
         * @param message The message.
         * @param throwable The throwable.
         */
        void error(@Nullable String message, @Nullable Throwable throwable);
    }
}
