package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("WeakerAccess")
public class ScheduledVisibilityTracker extends VisibilityTracker {

    @NonNull
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    @NonNull
    private final AtomicBoolean running = new AtomicBoolean(false);
    @NonNull
    private final Runnable pollTask = new PollTask();

    @Nullable
    private ScheduledFuture<?> future;

    @Override
    public void destroy() {
        stopPolling();
        // Ends the worker thread; a view added later is not polled.
        executor.shutdownNow();
        super.destroy();
    }

    @Override
    protected void startTracking() {
        startPolling();
    }

    private void startPolling() {
        // The plain get() skips the CAS when already running; only the caller that flips false to
        // true schedules, so one poll task runs at a time.
        if (!executor.isShutdown() && !running.get() && running.compareAndSet(false, true)) {
            // Zero initial delay, then 100 ms between the end of one check and the start of the
            // next.
            future = executor.scheduleWithFixedDelay(pollTask, 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    private void stopPolling() {
        // Only the caller that flips true to false cancels, so a repeated stop does nothing.
        if (running.get() && running.compareAndSet(true, false)) {
            if (future != null) {
                // Passing true interrupts a check that is running at that moment.
                future.cancel(true);
            }
        }
    }

    // Stops polling once no views are left to track.
    private class PollTask extends VisibilityCheckRunnable {

        @Override
        public void run() {
            super.run();
            // Polling ends once nothing is tracked; a later addView of a new view starts it again
            // through startTracking, which waits for the tracker's lock held here.
            synchronized (ScheduledVisibilityTracker.this) {
                if (trackedViews.isEmpty()) {
                    stopPolling();
                }
            }
        }

    }

}
