package com.privito.sdk.mediation;

/**
 * How much of a view must be on screen: the minimum visible share, in percent of its area.
 */
public class VisibilityOptions {

    public final int minVisiblePercent;

    /**
     * Not range-checked: with the standalone checker, 0 accepts any on-screen view.
     */
    public VisibilityOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }
}
