/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Requests native ads for one ad unit and hands them to the renderer that supports them.
 */
public class MoPubNative {

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private final String adUnitId;
    @Nullable
    private MoPubNativeNetworkListener listener;
    @Nullable
    private MoPubAdRenderer<?> renderer;

    /**
     * This stub does not keep the context; the SDK holds on to it to make its ad requests.
     */
    public MoPubNative(@NonNull Context context, @Nullable String adUnitId,
                       @NonNull MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(@NonNull MoPubAdRenderer<?> renderer) {
        this.renderer = renderer;
    }

    /**
     * Delivers a placeholder StaticNativeAd later on the main thread, or fails when the ad unit
     * id is empty or the registered renderer does not support the ad.
     */
    public void makeRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onNativeFail(NativeErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                final StaticNativeAd ad = new StaticNativeAd(adUnitId);
                if (renderer == null || !renderer.supports(ad)) {
                    listener.onNativeFail(NativeErrorCode.RENDERER_NOT_FOUND);
                } else {
                    listener.onNativeLoad(new NativeAd(ad, renderer));
                }
            }
        });
    }

    /**
     * Drops a request still pending; no result is delivered after this.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public interface MoPubNativeNetworkListener {

        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
