/*
 * Runs the visibility checks of VisibilityTracker after draw passes of an activity window. A
 * pre-draw listener on the window's decor view and startTracking() both call
 * postVisibilityCheck(), which posts the check runnable 100 ms later unless one is already queued,
 * as tracked by redrawScheduled. The runnable clears that flag before running the check, clear()
 * drops a queued check, and destroy() detaches the listener.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings("WeakerAccess")
public class PreDrawVisibilityTracker extends VisibilityTracker {

    @NonNull
    private final Handler handler;
    @NonNull
    private final PreDrawVisibilityRunnable redrawRunnable;
    @NonNull
    @VisibleForTesting
    final WeakReference<View> treeView;
    @Nullable
    @VisibleForTesting
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    private boolean redrawScheduled;

    public PreDrawVisibilityTracker(@NonNull Activity activity) {
        this(activity, new WeakHashMap<View, TrackedViewEntry>(10), new Handler());
    }

    @VisibleForTesting
    PreDrawVisibilityTracker(
            @NonNull Activity activity,
            @NonNull Map<View, TrackedViewEntry> trackedViewEntryMap,
            @NonNull Handler handler
    ) {
        super(trackedViewEntryMap);
        this.handler = handler;
        this.redrawRunnable = new PreDrawVisibilityRunnable();

        // Held weakly so the tracker does not keep the activity's view tree alive after the
        // activity is gone.
        final View decorView = activity.getWindow().getDecorView();
        treeView = new WeakReference<>(decorView);

        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        // If the observer is no longer alive, no listener is added and checks start only through
        // startTracking().
        if (viewTreeObserver.isAlive()) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    postVisibilityCheck();
                    // Returning true lets the draw pass go ahead; the listener only schedules a
                    // check.
                    return true;
                }
            };
            viewTreeObserver.addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    public void clear() {
        redrawScheduled = false;
        // Runnables posted with postDelayed carry message code 0, so this drops any check queued
        // on this handler.
        handler.removeMessages(0);
        super.clear();
    }

    @Override
    public void destroy() {
        final View rootView = treeView.get();
        // Removal goes through the view's current observer, because the one seen in the
        // constructor may since have died.
        if (rootView != null && preDrawListener != null) {
            final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = null;
        }
        super.destroy();
    }

    @Override
    protected void startTracking() {
        postVisibilityCheck();
    }

    private void postVisibilityCheck() {
        // Many pre-draw callbacks within 100 ms collapse into one check, because the flag stays
        // set until the runnable runs.
        if (!redrawScheduled) {
            redrawScheduled = true;
            handler.postDelayed(redrawRunnable, 100L);
        }
    }

    protected class PreDrawVisibilityRunnable extends VisibilityCheckRunnable {
        protected PreDrawVisibilityRunnable() {
            super();
        }

        @Override
        public void run() {
            // Cleared before the check runs so that a draw during or after the check can queue the
            // next one.
            redrawScheduled = false;
            super.run();
        }
    }
}
