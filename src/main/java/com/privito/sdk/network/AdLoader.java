/*
 * Runs loads one at a time on a single named background thread, then reports each result through a
 * Handler on the thread that started it. startLoading records the loadable as current and queues
 * it. When the load finishes, the result is posted back, current is cleared, and exactly one
 * callback fires: cancel, error or complete. cancelAll cancels only the current loadable. release
 * cancels it, shuts the thread down and suppresses every callback still to be posted.
 */
package com.privito.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one load at a time on its own named thread and calls back on the thread that started it.
 */
public final class AdLoader {

    @NonNull
    private final ExecutorService executor;
    @Nullable
    private Loadable current;
    private boolean released;

    public AdLoader(@NonNull final String threadName) {
        // A single-thread executor runs loads in the order they were submitted; its thread takes
        // the given name.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, threadName);
            }
        });
    }

    public synchronized boolean isLoading() {
        // True from startLoading until the posted result for the current loadable runs.
        return current != null;
    }

    public synchronized void startLoading(@NonNull final Loadable loadable, @NonNull final LoadCallback callback) {
        // A thread with no Looper gets its callbacks on the main thread.
        final Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        // The previous loadable is replaced but not cancelled; when its result arrives, it does
        // not clear current.
        current = loadable;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                boolean interrupted = false;
                try {
                    // A loadable cancelled before the thread reaches it is not loaded; it still
                    // gets onLoadCanceled.
                    if (!loadable.isCancelled()) {
                        loadable.load();
                    }
                } catch (IOException e) {
                    error = e;
                } catch (InterruptedException e) {
                    // An interrupt, such as the one from shutdownNow, is reported as a cancel
                    // rather than an error.
                    interrupted = true;
                }
                final IOException loadError = error;
                final boolean canceled = interrupted;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AdLoader.this) {
                            // After release, no callback runs and current is left as it was.
                            if (released) {
                                return;
                            }
                            // Cleared only if no newer load has replaced this one.
                            if (current == loadable) {
                                current = null;
                            }
                        }
                        // Cancel wins over error, and error over success. A load that finished but
                        // was cancelled before this runs reports onLoadCanceled.
                        if (canceled || loadable.isCancelled()) {
                            callback.onLoadCanceled(loadable);
                        } else if (loadError != null) {
                            callback.onLoadError(loadable, loadError);
                        } else {
                            callback.onLoadCompleted(loadable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels the load in flight; it then gets onLoadCanceled.
     */
    public synchronized void cancelAll() {
        // Only the most recent loadable is cancelled; earlier ones still queued are not.
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Cancels the load in flight and stops the thread; no callback follows.
     */
    public synchronized void release() {
        // The flag is set inside this synchronized call, so a result already posted sees it and
        // returns without calling back. shutdownNow then interrupts a running load.
        cancelAll();
        released = true;
        executor.shutdownNow();
    }

    public interface Loadable {

        void cancel();

        boolean isCancelled();

        void load() throws IOException, InterruptedException;
    }

    public interface LoadCallback {

        void onLoadCompleted(@NonNull Loadable loadable);

        void onLoadCanceled(@NonNull Loadable loadable);

        void onLoadError(@NonNull Loadable loadable, @NonNull IOException e);
    }
}
