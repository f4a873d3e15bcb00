/*
 * An immutable request holding the URL, method, headers and an optional body, made through
 * Builder, which rejects an empty URL and fills in defaults.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {

    @NonNull
    private final String url;
    @NonNull
    private final HttpMethod method;
    @NonNull
    private final Map<String, String> headers;
    /**
     * Null means no body: HttpClient then sets no body headers and writes nothing.
     */
    @Nullable
    private final HttpBody body;

    private HttpRequest(@NonNull String url, @NonNull HttpMethod httpMethod, @NonNull Map<String, String> headers, @Nullable HttpBody body) {
        this.url = url;
        this.method = httpMethod;
        // Copied into a new read-only map, so the request never shares the map it was built from.
        this.headers = Collections.unmodifiableMap(new HashMap<>(headers));
        this.body = body;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public HttpMethod getMethod() {
        return method;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public HttpBody getBody() {
        return body;
    }

    public static final class Builder {

        @SuppressWarnings("NullableProblems")
        @Nullable
        private String url;
        @Nullable
        private HttpMethod method;
        @Nullable
        @SuppressWarnings("FieldCanBeLocal")
        private Map<String, String> headers;
        @Nullable
        private HttpBody body;

        /**
         * Setters accept null, and every check waits until build.
         */
        @NonNull
        public Builder setUrl(@Nullable String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public Builder setMethod(@Nullable HttpMethod httpMethod) {
            this.method = httpMethod;
            return this;
        }

        @NonNull
        public Builder setBody(@Nullable HttpBody body) {
            this.body = body;
            return this;
        }

        /**
         * Throws IllegalArgumentException for a null or empty URL. A missing method becomes GET
         * and missing headers become an empty map; these defaults are written into the builder's
         * own fields.
         */
        @NonNull
        public HttpRequest build() {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url");
            }
            if (method == null) {
                method = HttpMethod.GET;
            }
            if (headers == null) {
                headers = Collections.emptyMap();
            }
            return new HttpRequest(url, method, headers, body);
        }
    }

}
