/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * Shows a native ad's media; the placeholder ads have none, so it stays empty.
 */
public class MediaView extends FrameLayout {

    public MediaView(@NonNull Context context) {
        super(context);
    }

    public void setNativeAd(@NonNull NativeAd nativeAd) {
        // The placeholder ad has no image or video to show.
    }
}
