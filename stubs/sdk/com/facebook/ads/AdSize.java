/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

import android.view.ViewGroup;

/**
 * A banner's height in dp; the width fills the container.
 */
public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);
    public static final AdSize INTERSTITIAL = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
