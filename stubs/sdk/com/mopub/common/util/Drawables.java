/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Drawables the SDK draws in code.
 */
public enum Drawables {
    /** The privacy information mark of a native ad: a plain grey square. */
    NATIVE_PRIVACY_INFORMATION_ICON;

    @NonNull
    public Drawable createDrawable(@NonNull Context context) {
        return new ColorDrawable(Color.GRAY);
    }
}
