/*
 * The supported HTTP verbs; toString gives the exact token that HttpClient passes to
 * setRequestMethod.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

public enum HttpMethod {

    GET,
    POST,
    PUT,
    DELETE;

    @Override
    @NonNull
    public String toString() {
        // Each constant maps to its own name; for example, PUT gives "PUT".
        switch (this) {
            case GET:
                return "GET";
            case POST:
                return "POST";
            case PUT:
                return "PUT";
            case DELETE:
                return "DELETE";
            default:
                throw new IllegalArgumentException("Invalid http method: <" + this + '>');
        }
    }

}
