package com.privito.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Image dispatcher to manage loading images to queue
 */
public class ImageLoaderDispatcher {

    /**
     * Created lazily on first use, so a dispatcher that never enqueues creates no loader.
     */
    @Nullable
    private AdLoader loader;
    @NonNull
    private final Context context;
    @NonNull
    private final Deque<Request> requests = new ArrayDeque<>();

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public ImageLoaderDispatcher(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Adds loading image into queue.
     *
     * @param url The url.
     * @param imageListener The {@link ImageListener}.
     */
    public synchronized void enqueue(@NonNull String url, @NonNull ImageListener imageListener) {
        Request request = new Request(url, imageListener);
        if (getLoader().isLoading()) {
            requests.add(request);
        } else {
            loadRequest(request);
        }
    }

    /**
     * Cancels all requests.
     */
    public synchronized void cancel() {
        // Queued requests are dropped without any callback; only the one in flight is cancelled
        // through the loader and gets onFailure.
        requests.clear();
        getLoader().cancelAll();
    }

    /**
     * Runs from loader callbacks; synchronized like enqueue and cancel, which share the queue.
     */
    private synchronized void loadNext() {
        if (!requests.isEmpty()) {
            loadRequest(requests.pollFirst());
        }
    }

    private void loadRequest(@NonNull final Request request) {
        getLoader().startLoading(new ImageLoadCall(context, request.url), new AdLoader.LoadCallback() {
            @Override
            public void onLoadCompleted(@NonNull AdLoader.Loadable loadable) {
                Bitmap bitmap = ((ImageLoadCall) loadable).getBitmap();
                // A completed load with no decodable bitmap is reported as failure.
                if (bitmap == null) {
                    request.listener.onFailure();
                    loadNext();
                } else {
                    request.listener.onSuccess(bitmap);
                    loadNext();
                }
            }

            @Override
            public void onLoadCanceled(@NonNull AdLoader.Loadable loadable) {
                request.listener.onFailure();
                loadNext();
            }

            @Override
            public void onLoadError(@NonNull AdLoader.Loadable loadable, IOException e) {
                request.listener.onFailure();
                loadNext();
            }
        });
    }

    @NonNull
    private AdLoader getLoader() {
        if (loader == null) {
            loader = new AdLoader("Privito_Loader_BatchImage");
        }
        return loader;
    }

    private static final class Request {

        @NonNull
        private final String url;
        @NonNull
        private final ImageListener listener;

        private Request(@NonNull String url, @NonNull ImageListener listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    /**
     * The interface to invoke listeners when event is triggered
     */
    public interface ImageListener {

        /**
         * The method which will be invoked automatically when event is completed.
         *
         * @param bitmap The loaded bitmap.
         */
        void onSuccess(@NonNull Bitmap bitmap);

        /**
         * The method which will be invoked automatically on loading error.
         */
        void onFailure();
    }
}
