/*
 * Sends an HttpRequest over HttpURLConnection and turns the reply into an HttpResponse. execute
 * starts an interceptor chain at index 0, and each step hands the request to the next interceptor.
 * Once none remain, the client opens the connection, writes any body, and reads the status,
 * headers and stream. One timeout value serves connect, read and the TLS handshake of the HTTPS
 * socket factory set in the constructor.
 */
package com.privito.sdk.network.http;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    private final int timeout;
    private boolean executing;
    @Nullable
    private List<Interceptor> interceptors;

    public HttpClient() {
        // 15 * 1000 gives a 15000 ms timeout, with no TLS session cache.
        this(15 * 1000, null);
    }

    public HttpClient(int socketOperationTimeout, @Nullable SSLSessionCache sslSessionCache) {
        this.timeout = socketOperationTimeout;
        // setDefaultSSLSocketFactory is static, so building any HttpClient replaces the factory
        // for every HttpsURLConnection in the process; the timeout here bounds the TLS handshake.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLCertificateSocketFactory.getDefault(socketOperationTimeout, sslSessionCache));
    }

    /**
     * Codes below 400, including 3xx that aren't followed, read the normal stream; 400 and up read
     * getErrorStream, which is null when the server sent no body. Only the first value of each
     * header is kept, and the null key that stands for the status line is skipped. The total size
     * is -1 when the length is unknown.
     */
    @NonNull
    private static HttpResponse toResponse(@NonNull HttpURLConnection connection) throws IOException {
        int statusCode = connection.getResponseCode();
        final InputStream content;
        if (statusCode < 400) {
            content = connection.getInputStream();
        } else {
            content = connection.getErrorStream();
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null && entry.getValue().size() > 0) {
                headers.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().get(0));
            }
        }
        return new HttpResponse.Builder()
                .setStatusCode(statusCode)
                .setContent(content)
                .setTotalSize(connection.getContentLength())
                .setReasonPhrase(connection.getResponseMessage())
                .setHeaders(headers)
                .setContentType(connection.getContentType())
                .build();
    }

    @NonNull
    public final HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        if (!executing) {
            executing = true;
        }
        Interceptor.Chain chain = new RealInterceptorChain(0, request);
        return chain.proceed(request);
    }

    /**
     * The last step of the chain. The body is written and its stream closed before toResponse,
     * because nothing can be written once the response code has been read.
     */
    @NonNull
    private HttpResponse proceed(@NonNull HttpRequest request) throws IOException {
        HttpURLConnection connection = openConnection(request);

        HttpBody body = request.getBody();
        if (body != null) {
            OutputStream outputStream = connection.getOutputStream();
            body.writeTo(outputStream);
            outputStream.flush();
            outputStream.close();
        }

        return toResponse(connection);
    }

    /**
     * Redirects aren't followed, so a 3xx reaches the caller as is. Request headers are set first,
     * so a body's Content-Length and Content-Type replace any header of the same name. Output is
     * enabled only when there is a body.
     */
    @NonNull
    @VisibleForTesting
    HttpURLConnection openConnection(@NonNull HttpRequest request) throws IOException {
        URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(request.getMethod().toString());
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(false);

        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        HttpBody body = request.getBody();
        if (body != null) {
            connection.setRequestProperty("Content-Length", String.valueOf(body.getContentLength()));
            connection.setRequestProperty("Content-Type", body.getContentType());
            connection.setDoOutput(true);
        }
        return connection;
    }

    /**
     * One position in the interceptor list. With two interceptors, chain 0 calls interceptor 0
     * with chain 1, chain 1 calls interceptor 1 with chain 2, and chain 2's index equals the size,
     * so it hits the network. proceed uses its argument, not the stored request, so an interceptor
     * may pass on a changed request.
     */
    private class RealInterceptorChain implements Interceptor.Chain {

        private final int index;
        private final HttpRequest request;

        RealInterceptorChain(int index, HttpRequest request) {
            this.index = index;
            this.request = request;
        }

        @Override
        @NonNull
        public HttpResponse proceed(@NonNull HttpRequest request) throws IOException {
            HttpResponse response;
            if (interceptors == null || index >= interceptors.size()) {
                response = HttpClient.this.proceed(request);
            } else {
                Interceptor.Chain chain = new RealInterceptorChain(index + 1, request);
                response = interceptors.get(index).intercept(chain);
            }
            return response;
        }

    }

}
