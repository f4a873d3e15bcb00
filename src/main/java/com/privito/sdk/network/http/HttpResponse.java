/*
 * Holds a reply: status, reason phrase, headers, content type, declared size and the unread body
 * stream. Builder fills missing values with defaults: status 0, size -1 and empty headers.
 * getBodyString drains the stream as UTF-8 text and then closes it.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HttpResponse {

    private final int statusCode;
    /**
     * The live body stream, or null; it can be read only once, either directly or through
     * getBodyString.
     */
    @Nullable
    private final InputStream content;
    /**
     * Declared body length in bytes; -1 when unknown or not set.
     */
    private final long totalSize;
    @Nullable
    private final String reasonPhrase;
    @NonNull
    private final Map<String, String> headers;
    @Nullable
    private final String contentType;

    private HttpResponse(int statusCode, @Nullable InputStream content, long totalSize, @Nullable String reasonPhrase, @NonNull Map<String, String> headers, @Nullable String contentType) {
        this.statusCode = statusCode;
        this.content = content;
        this.totalSize = totalSize;
        this.reasonPhrase = reasonPhrase;
        // Copied into a read-only map, so later changes to the caller's map don't reach the
        // response.
        this.headers = Collections.unmodifiableMap(new HashMap<>(headers));
        this.contentType = contentType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public InputStream getContent() {
        return content;
    }

    /**
     * Reads the whole body through StreamUtils.readBytes and decodes it as UTF-8. The finally
     * block closes the stream even if reading fails, so a second call or a later getContent reads
     * from a closed stream. Returns null when there is no stream, for example an error code with
     * no error body.
     */
    @Nullable
    public String getBodyString() throws IOException {
        if (content == null) {
            return null;
        }
        try {
            final byte[] data = com.privito.sdk.utils.StreamUtils.readBytes(content);
            return new String(data, Charset.forName("UTF-8"));
        } finally {
            com.privito.sdk.utils.StreamUtils.closeQuietly(content);
        }
    }

    public static final class Builder {

        @SuppressWarnings("NullableProblems")
        @Nullable
        private Integer statusCode;
        @Nullable
        private InputStream content;
        @Nullable
        private Long totalSize;
        @Nullable
        private String reasonPhrase;
        @Nullable
        private Map<String, String> headers;
        @Nullable
        private String contentType;

        @NonNull
        public Builder setStatusCode(@Nullable Integer statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        @NonNull
        public Builder setContent(@Nullable InputStream content) {
            this.content = content;
            return this;
        }

        /**
         * Takes an Integer because HttpURLConnection.getContentLength returns int; the value is
         * widened to long, and null stays null so build can apply -1.
         */
        @NonNull
        public Builder setTotalSize(@Nullable Integer totalSize) {
            this.totalSize = totalSize == null ? null : (long) totalSize;
            return this;
        }

        @NonNull
        public Builder setReasonPhrase(@Nullable String reasonPhrase) {
            this.reasonPhrase = reasonPhrase;
            return this;
        }

        @NonNull
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            // Copied, so later edits to the caller's map don't reach the builder.
            this.headers = headers == null ? null : new HashMap<>(headers);
            return this;
        }

        @NonNull
        public Builder setContentType(@Nullable String contentType) {
            this.contentType = contentType;
            return this;
        }

        @NonNull
        public HttpResponse build() {
            //noinspection ConstantConditions
            if (statusCode == null) {
                statusCode = 0;
            }
            //noinspection ConstantConditions
            if (totalSize == null) {
                totalSize = -1L;
            }
            if (headers == null) {
                headers = Collections.emptyMap();
            }
            return new HttpResponse(statusCode, content, totalSize, reasonPhrase, headers, contentType);
        }
    }

}
