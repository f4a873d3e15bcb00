/*
 * Loads one image from a URL into a Bitmap on a worker thread. load picks a source by URI scheme:
 * http or https through HttpClient, content or file through the ContentResolver. It then decodes
 * the stream with BitmapDecoder, and getBitmap reads the result from the volatile field
 * afterwards.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.http.HttpResponse;
import com.privito.sdk.utils.StreamUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoadCall implements AdLoader.Loadable {
    @NonNull
    private final Context context;
    @NonNull
    private final String url;
    /**
     * Null until a decode succeeds; volatile so another thread reads the written value.
     */
    @Nullable
    private volatile Bitmap bitmap;
    private volatile boolean cancelled;

    public ImageLoadCall(@NonNull Context context, @NonNull String url) {
        this.context = context;
        this.url = url;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException, InterruptedException {
        InputStream inputStream = null;
        Uri uri = Uri.parse(url);
        try {
            // Any other scheme, or a URI with no scheme, leaves inputStream null.
            if (HttpUriHelper.isHttpUri(uri)) {
                inputStream = HttpUriHelper.openHttpStream(uri);
            } else if (LocalUriHelper.isLocalUri(uri)) {
                inputStream = LocalUriHelper.openLocalStream(context, uri);
            }
            // A null stream means an unsupported scheme or a non-2xx HTTP reply. load then returns
            // normally with bitmap still null, so callers must check getBitmap.
            if (inputStream != null) {
                bitmap = BitmapDecoder.decodeStream(inputStream);
                // A stream that does not decode fails the load instead.
                if (bitmap == null) {
                    throw new IOException("Failed to decode stream.");
                }
            }
        } finally {
            // The stream is closed on every path, including after a decode failure.
            StreamUtils.closeQuietly(inputStream);
        }
    }

    private static final class HttpUriHelper {
        private static boolean isHttpUri(@NonNull Uri uri) {
            final String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Nullable
        private static InputStream openHttpStream(@NonNull Uri uri) throws IOException {
            final HttpClient httpClient = new HttpClient();
            final HttpRequest request = new HttpRequest.Builder().setUrl(uri.toString()).build();
            final HttpResponse response = httpClient.execute(request);
            final int code = response.getStatusCode();
            // Only 2xx codes count as success; for example, a 404 or a 304 returns null without an
            // exception.
            if (code >= 200 && code < 300) {
                return response.getContent();
            }
            return null;
        }
    }

    private static final class LocalUriHelper {
        private static boolean isLocalUri(@NonNull Uri uri) {
            final String scheme = uri.getScheme();
            return "content".equals(scheme) || "file".equals(scheme);
        }

        @Nullable
        private static InputStream openLocalStream(@NonNull Context context, @NonNull Uri uri)
                throws FileNotFoundException {
            // Throws FileNotFoundException when the resolver cannot open the URI; that is an
            // IOException, so it passes out of load as one.
            return context.getContentResolver().openInputStream(uri);
        }
    }
}
