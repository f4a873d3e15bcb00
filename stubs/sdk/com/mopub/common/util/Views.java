/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.common.util;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public final class Views {

    private Views() {
    }

    public static void removeFromParent(@Nullable View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
