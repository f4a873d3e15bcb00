package com.privito.sdk.network.response;

/**
 * A server reply that can't be used: unreadable, or missing what its status requires.
 */
public class ResponseException extends Exception {

    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
