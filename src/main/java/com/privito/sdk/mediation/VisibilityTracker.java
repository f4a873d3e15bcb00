/*
 * Keeps a set of Views, each paired with a visibility checker and its options, and reports which
 * of them are visible. addView stores an entry stamped with a running counter and calls the
 * subclass hook startTracking only for a View not already present; the subclass decides when
 * VisibilityCheckRunnable runs. Each run splits the tracked Views while holding the tracker's lock
 * and passes both lists to the Listener. On every fiftieth addView, entries stamped more than
 * fifty adds earlier are evicted, so the number of tracked Views stays bounded.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class VisibilityTracker {

    @NonNull
    protected final Map<View, TrackedViewEntry> trackedViews;
    @NonNull
    private final ArrayList<View> pendingRemovals;

    // Used to keep track of the order in which Views are added, so we can remove old Views if we
    // have reached our limit.
    private long accessCounter;

    @Nullable
    private Listener listener;

    /**
     * An Activity context gets PreDrawVisibilityTracker; any other context gets the polling
     * ScheduledVisibilityTracker.
     */
    @NonNull
    public static VisibilityTracker build(@NonNull final Context context) {
        return (context instanceof Activity)
                ? new PreDrawVisibilityTracker((Activity) context)
                : new ScheduledVisibilityTracker()
                ;
    }

    protected VisibilityTracker() {
        // WeakHashMap holds Views as weak keys, so a View no longer referenced elsewhere leaves
        // the map once it is collected, even without a removeView call.
        this(new WeakHashMap<View, TrackedViewEntry>(10));
    }

    @VisibleForTesting
    VisibilityTracker(@NonNull final Map<View, TrackedViewEntry> trackedViews) {
        this.trackedViews = trackedViews;
        this.pendingRemovals = new ArrayList<>(50);
    }

    public void setListener(@Nullable final Listener listener) {
        this.listener = listener;
    }

    public synchronized void addView(
            @NonNull final View view,
            @NonNull final VisibilityChecker visibilityChecker,
            @NonNull final VisibilityOptions options
    ) {
        final TrackedViewEntry trackedView = new TrackedViewEntry(accessCounter, visibilityChecker, options);
        // Adding a View again replaces its entry and restamps it with the current counter, so for
        // eviction it counts as freshly added.
        final boolean exists = trackedViews.put(view, trackedView) != null;
        accessCounter++;

        // Check to see if we need to cleanup old views.
        if (accessCounter % 50 == 0) {
            // Example: the 100th add leaves accessCounter at 100, so the threshold is 50 and
            // entries stamped 0 to 49 are removed; a View re-added since then keeps its newer
            // stamp and survives.
            evictStaleViews(accessCounter - 50);
        }

        // startTracking runs again for each View that is new to the map, so a subclass must cope
        // with repeated calls while it is already tracking.
        if (!exists) startTracking();
    }

    public synchronized void removeView(@NonNull final View view) {
        trackedViews.remove(view);
    }

    public synchronized void clear() {
        trackedViews.clear();
    }

    /**
     * Not synchronized itself: clear takes the lock, and dropping the listener means later runs
     * report to no one.
     */
    public void destroy() {
        clear();
        listener = null;
    }

    protected abstract void startTracking();

    /**
     * Runs inside addView while the lock is held; removeView takes the same lock again, which Java
     * allows because the lock is reentrant.
     */
    private void evictStaleViews(final long accessThreshold) {
        for (final Map.Entry<View, TrackedViewEntry> entry : trackedViews.entrySet()) {
            if (entry.getValue().accessOrder < accessThreshold) {
                // Keys are collected first and removed after the loop, because removing from the
                // map while its entry set is being iterated would make the iterator throw
                // ConcurrentModificationException.
                pendingRemovals.add(entry.getKey());
            }
        }

        for (final View toRemove : pendingRemovals) {
            removeView(toRemove);
        }

        pendingRemovals.clear();
    }

    @VisibleForTesting
    class VisibilityCheckRunnable implements Runnable {

        // Reusable Lists to avoid GarbageCollection
        @NonNull
        private final ArrayList<View> hiddenViews = new ArrayList<>();
        @NonNull
        private final ArrayList<View> visibleViews = new ArrayList<>();

        @Override
        public void run() {
            // A polling tracker runs this on its own thread while views are added on another;
            // the tracker's lock keeps them apart.
            synchronized (VisibilityTracker.this) {
                for (final Map.Entry<View, TrackedViewEntry> entry : trackedViews.entrySet()) {
                    final View trackedView = entry.getKey();
                    final TrackedViewEntry trackedViewEntry = entry.getValue();

                    if (trackedViewEntry.isVisible(trackedView)) {
                        visibleViews.add(trackedView);
                    } else {
                        hiddenViews.add(trackedView);
                    }
                }
            }

            // The listener is read outside the lock. It receives this runnable's reused lists,
            // which are cleared as soon as the callback returns, so a listener must copy any View
            // it wants to keep.
            if (listener != null) {
                listener.onVisibilityChanged(visibleViews, hiddenViews);
            }
            visibleViews.clear();
            hiddenViews.clear();
        }

    }

    public interface Listener {
        /**
         * Receives the tracked Views split into currently visible and currently hidden ones.
         *
         * @param visibleViews   List of visible Views
         * @param invisibleViews List of invisible Views
         */
        void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews);
    }

    @VisibleForTesting
    static class TrackedViewEntry {

        private final long accessOrder;

        @NonNull
        private final VisibilityOptions options;
        @NonNull
        private final VisibilityChecker checker;

        private TrackedViewEntry(
                final long accessOrder,
                @NonNull final VisibilityChecker checker,
                @NonNull final VisibilityOptions options
        ) {
            this.accessOrder = accessOrder;
            this.options = options;
            this.checker = checker;
        }

        /**
         * Delegates to the checker, passing the options that were stored with it when the View was
         * added.
         */
        public boolean isVisible(@Nullable View view) {
            return checker.isVisible(view, options);
        }

    }

}
