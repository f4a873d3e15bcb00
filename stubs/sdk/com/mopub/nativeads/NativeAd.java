/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.nativeads;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A loaded native ad and the renderer chosen for it. prepare(view) makes a click on the view the
 * ad's click (onClick) and records the impression later on the main thread (onImpression).
 */
public class NativeAd {

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final BaseNativeAd baseNativeAd;
    @NonNull
    private final MoPubAdRenderer renderer;
    @Nullable
    private MoPubNativeEventListener eventListener;
    @Nullable
    private View preparedView;

    NativeAd(@NonNull BaseNativeAd baseNativeAd, @NonNull MoPubAdRenderer<?> renderer) {
        this.baseNativeAd = baseNativeAd;
        this.renderer = renderer;
    }

    @NonNull
    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(@Nullable MoPubNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void prepare(@NonNull final View view) {
        preparedView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (eventListener != null) {
                    eventListener.onClick(clicked);
                }
            }
        });
        // This stub reports the impression on the next main-thread turn whether or not the view is
        // on screen, unlike the SDK, which waits until the view has been visible long enough.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onImpression(view);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(@NonNull View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    /**
     * Drops an impression still pending and stops taking clicks on the prepared view.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        eventListener = null;
        if (preparedView != null) {
            preparedView.setOnClickListener(null);
            preparedView = null;
        }
    }

    public interface MoPubNativeEventListener {

        void onImpression(View view);

        void onClick(View view);
    }
}
