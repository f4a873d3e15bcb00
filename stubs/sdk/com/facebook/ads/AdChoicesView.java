/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

/**
 * The AdChoices mark shown with a native ad: a plain label.
 */
public class AdChoicesView extends TextView {

    public AdChoicesView(@NonNull Context context, @NonNull NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
