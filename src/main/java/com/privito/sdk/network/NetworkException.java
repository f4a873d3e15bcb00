/*
 * Checked exception for request failures; it either wraps a cause or carries a message.
 */
package com.privito.sdk.network;

public class NetworkException extends Exception {
    @SuppressWarnings("TypeMayBeWeakened")
    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    public NetworkException(String message) {
        super(message);
    }

}
