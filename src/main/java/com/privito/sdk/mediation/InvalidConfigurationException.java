package com.privito.sdk.mediation;

/**
 * A bad configuration, an unsupported format or a bad command.
 */
public class InvalidConfigurationException extends Exception {

    /**
     * Thrown by AdapterParams.create and the build methods; the message names the cause.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
