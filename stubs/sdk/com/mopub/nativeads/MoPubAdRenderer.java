/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a native ad's content into a view.
 */
public interface MoPubAdRenderer<T extends BaseNativeAd> {

    @NonNull
    View createAdView(@NonNull Context context, @Nullable ViewGroup parent);

    void renderAdView(@NonNull View view, @NonNull T ad);

    boolean supports(@NonNull BaseNativeAd ad);
}
