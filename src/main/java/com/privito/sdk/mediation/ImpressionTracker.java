package com.privito.sdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records a view's impression once it has met its ImpressionOptions for their minimum time.
 * A VisibilityTracker reports when views become visible or hidden; the time is kept and the
 * impression recorded on the main thread.
 */
public class ImpressionTracker {

    // Pause between two checks of the views that are visible and waiting for their time.
    private static final long POLL_INTERVAL_MILLIS = 250;

    @NonNull
    private final VisibilityTracker visibilityTracker;
    /**
     * Runs the visibility updates and the polls on the main thread.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys, so a view dropped without removeView is not kept in memory by these maps.
     */
    @NonNull
    private final Map<View, TrackedView> trackedViews = new WeakHashMap<>();
    // Views that are visible now, mapped to the uptime at which they became visible.
    @NonNull
    private final Map<View, Long> visibleSince = new WeakHashMap<>();
    @NonNull
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so checkVisibleViews can schedule the next poll.
            pollScheduled = false;
            checkVisibleViews();
        }
    };
    /**
     * Keeps at most one poll waiting in the handler's queue.
     */
    private boolean pollScheduled;

    public ImpressionTracker(@NonNull Context context) {
        visibilityTracker = VisibilityTracker.build(context);
        visibilityTracker.setListener(new VisibilityTracker.Listener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews) {
                // The tracker may call from a background thread and reuses both lists after the
                // call, so copies are handed to the main thread.
                final List<View> visible = new ArrayList<>(visibleViews);
                final List<View> invisible = new ArrayList<>(invisibleViews);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onVisibilityChangedOnMain(visible, invisible);
                    }
                });
            }
        });
    }

    /**
     * Starts timing the view anew; adding a view again replaces its interface and options.
     */
    public void addView(@NonNull View view, @NonNull ImpressionInterface impressionInterface,
                        @NonNull VisibilityChecker checker, @NonNull ImpressionOptions options) {
        // Clearing visibleSince restarts the time even for a view that was already counting.
        trackedViews.put(view, new TrackedView(impressionInterface, checker, options));
        visibleSince.remove(view);
        visibilityTracker.addView(view, checker, options);
    }

    private void removeView(@NonNull View view) {
        trackedViews.remove(view);
        visibleSince.remove(view);
        visibilityTracker.removeView(view);
    }

    public void destroy() {
        trackedViews.clear();
        visibleSince.clear();
        visibilityTracker.destroy();
        // Drops pending visibility posts and polls, so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        // Matches the emptied queue, so a later check may schedule a poll again.
        pollScheduled = false;
    }

    private void onVisibilityChangedOnMain(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews) {
        for (View view : visibleViews) {
            // Untracked views are ignored, and a view already counting keeps its start, so
            // repeated reports do not reset it.
            if (trackedViews.containsKey(view) && !visibleSince.containsKey(view)) {
                visibleSince.put(view, SystemClock.uptimeMillis());
            }
        }
        // A hidden view loses its start and must meet the full minimum time again.
        for (View view : invisibleViews) {
            visibleSince.remove(view);
        }
        // Checked at once, so a view with a zero minimum time is recorded on its first report.
        checkVisibleViews();
    }

    /**
     * Records the views that have been visible long enough and, while others are still waiting,
     * checks again later, since a view that is not redrawn gets no new visibility report.
     */
    private void checkVisibleViews() {
        final long now = SystemClock.uptimeMillis();
        final List<View> readyViews = new ArrayList<>();
        // Collected first, because removeView in the loop would change visibleSince while it is
        // being iterated.
        for (Map.Entry<View, Long> entry : visibleSince.entrySet()) {
            final TrackedView trackedView = trackedViews.get(entry.getKey());
            // Example: visible since 10000, minimum 1000, now 11000 gives 1000 >= 1000, so the
            // view is ready.
            if (trackedView != null && now - entry.getValue() >= trackedView.options.minTimeViewedMillis) {
                readyViews.add(entry.getKey());
            }
        }
        for (View view : readyViews) {
            final TrackedView trackedView = trackedViews.get(view);
            // Can be missing when an earlier recordImpression in this loop destroyed the tracker.
            if (trackedView == null) {
                continue;
            }
            if (!trackedView.checker.isVisible(view, trackedView.options)) {
                // Hidden since the last report: the time starts again once it shows.
                visibleSince.remove(view);
                continue;
            }
            // Removed first, so the interface may destroy the tracker from recordImpression.
            removeView(view);
            // The flag is set after recording, so re-adding a view for an ad that already recorded
            // gives no second impression.
            if (!trackedView.impressionInterface.isImpressionRecorded()) {
                trackedView.impressionInterface.recordImpression(view);
                trackedView.impressionInterface.setImpressionRecorded();
            }
        }
        // Polling goes on only while some view is waiting; an empty map stops it.
        if (!visibleSince.isEmpty() && !pollScheduled) {
            pollScheduled = true;
            handler.postDelayed(pollTask, POLL_INTERVAL_MILLIS);
        }
    }

    /**
     * The settings that addView gave for one view.
     */
    private static class TrackedView {

        @NonNull
        final ImpressionInterface impressionInterface;
        @NonNull
        final VisibilityChecker checker;
        @NonNull
        final ImpressionOptions options;

        TrackedView(@NonNull ImpressionInterface impressionInterface, @NonNull VisibilityChecker checker,
                    @NonNull ImpressionOptions options) {
            this.impressionInterface = impressionInterface;
            this.checker = checker;
            this.options = options;
        }
    }

    /**
     * Implemented by the ad whose view is tracked; the flag keeps an impression from being
     * recorded twice.
     */
    public interface ImpressionInterface {

        void recordImpression(View view);

        boolean isImpressionRecorded();

        void setImpressionRecorded();
    }
}
