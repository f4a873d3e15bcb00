package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * When a view's impression counts: the visible share it needs and for how long it must keep it.
 */
public class ImpressionOptions extends VisibilityOptions {

    /**
     * Shared default: at least 50 percent of the view visible for 1000 ms.
     */
    private static final ImpressionOptions DEFAULT = new ImpressionOptions(50, 1000);

    public final long minTimeViewedMillis;

    /**
     * minVisiblePercent goes to VisibilityOptions; the time counts from when the view became
     * visible.
     */
    public ImpressionOptions(int minVisiblePercent, long minTimeViewedMillis) {
        super(minVisiblePercent);
        this.minTimeViewedMillis = minTimeViewedMillis;
    }

    @NonNull
    public static ImpressionOptions getImpressionOptions() {
        return DEFAULT;
    }
}
