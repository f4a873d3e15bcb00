package com.privito.sdk.mediation;

/**
 * The logger handed to the network adapters.
 */
public interface MediationLogger {

    void debug(String message);

    void info(String message);

    void error(String message);

    /**
     * Logs an error together with the throwable that caused it.
     */
    void error(String message, Throwable throwable);

    boolean isDebugMode();
}
