/*
 * Base for request bodies: HttpClient sends getContentType and getContentLength as the
 * Content-Type and Content-Length headers, then calls writeTo to stream the bytes.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpBody {

    private final long contentLength;

    @NonNull
    private final String contentType;

    public HttpBody(@NonNull String contentType, long contentLength) {
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    @NonNull
    public String getContentType() {
        return contentType;
    }

    /**
     * Should write exactly getContentLength bytes, so the stream matches the header sent before
     * it.
     */
    public abstract void writeTo(@NonNull OutputStream out) throws IOException;

}
