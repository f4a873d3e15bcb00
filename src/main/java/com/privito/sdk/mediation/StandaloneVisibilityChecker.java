package com.privito.sdk.mediation;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * The default visibility check: the view is shown, attached to a window and at least the
 * options' share of its area is on screen.
 */
public class StandaloneVisibilityChecker implements VisibilityChecker {

    @Override
    public boolean isVisible(@Nullable View view, @NonNull VisibilityOptions options) {
        if (view == null || !view.isShown() || view.getWindowToken() == null) {
            return false;
        }
        // A new Rect per call, because trackers may call in from a background thread.
        final Rect visibleRect = new Rect();
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        // Widened to long so width times height, and the times 100 below, cannot overflow int.
        final long visibleArea = (long) visibleRect.width() * visibleRect.height();
        final long totalArea = (long) view.getWidth() * view.getHeight();
        // Integer-only comparison: at 50 percent, 5000 of 10000 pixels passes (500000 >= 500000).
        // A view with zero area never counts as visible.
        return totalArea > 0 && visibleArea * 100 >= totalArea * options.minVisiblePercent;
    }
}
