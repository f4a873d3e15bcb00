/*
 * Keeps a small buffer of loaded native ads, up to three, and loads them one at a time. preloadAd
 * starts a load only when none is in flight and the buffer has room. The wrapping callback moves
 * each finished ad into readyAds, tells the availability listener when the buffer stops being
 * empty, forwards the event and starts the next load, so loads chain until the buffer is full.
 * getReadyAd hands out the oldest ad younger than 15 minutes and posts a refill. The lifecycle
 * methods pass pause, resume and destroy to the loading ad and every buffered ad.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("Convert2Diamond")
class NativeAdQueue {

    @NonNull
    private final Handler handler;
    @NonNull
    private final NativeAdFactory adFactory;
    /**
     * First-in, first-out buffer of loaded ads with the oldest at index 0; preloadAd stops adding
     * once it holds three.
     */
    @NonNull
    private final List<CachedNativeAd> readyAds;
    @NonNull
    private final Runnable loadTask;
    @NonNull
    private final AdEventCallback callback;
    @Nullable
    private AvailabilityListener listener;
    /**
     * The one ad currently loading; while it is non-null, preloadAd starts no other load.
     */
    @Nullable
    @VisibleForTesting
    NativeAd loadingAd;

    @UiThread
    NativeAdQueue(@NonNull Context context, @NonNull String adUnitId,
                  @Nullable AdEventCallback callback) {
        // Initial capacity of three matches the buffer limit checked in preloadAd.
        this(new ArrayList<CachedNativeAd>(3), new Handler(),
                new NativeAdFactory(context, adUnitId), callback);
    }

    @UiThread
    NativeAdQueue(@NonNull final List<CachedNativeAd> readyAds, @NonNull Handler handler,
                  @NonNull NativeAdFactory adFactory, @Nullable final AdEventCallback callback) {
        this.adFactory = adFactory;
        this.readyAds = readyAds;
        this.handler = handler;
        loadTask = new Runnable() {
            @Override
            public void run() {
                preloadAd();
            }
        };
        // Every ad made by the factory reports to this wrapper, which keeps the queue's state in
        // step before passing each event to the caller's callback, if any.
        this.callback = new AdEventCallback() {
            @Override
            public void onAdLoaded() {
                // A load that finishes after onDestroy or reset cleared loadingAd is not cached.
                if (loadingAd != null) {
                    readyAds.add(new CachedNativeAd(loadingAd));
                    loadingAd = null;
                    // Fires only when the buffer goes from empty to one ad; with two ads already
                    // buffered, a third load does not notify.
                    if (readyAds.size() == 1 && listener != null) {
                        listener.onAdReady();
                    }
                    if (callback != null) callback.onAdLoaded();
                    // Chains the next load; it starts nothing once three ads are buffered.
                    preloadAd();
                }
            }

            @Override
            public void onAdFailed(ResponseStatus responseStatus) {
                // A failure frees the in-flight slot but starts no retry; loading resumes on the
                // next getReadyAd or reset.
                loadingAd = null;
                if (callback != null) callback.onAdFailed(responseStatus);
            }

            @Override
            public void onAdOpened() {
                if (callback != null) callback.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                if (callback != null) callback.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (callback != null) callback.onAdClosed();
            }

            @Override
            public void onAdCompleted() {
                if (callback != null) callback.onAdCompleted();
            }
        };
    }

    void setListener(@Nullable AvailabilityListener listener) {
        this.listener = listener;
    }

    /**
     * Tears down all current ads, then immediately starts a fresh load.
     */
    void reset() {
        onDestroy();
        preloadAd();
    }

    void onPause() {
        if (loadingAd != null) loadingAd.onActivityPaused();
        if (!readyAds.isEmpty()) {
            for (CachedNativeAd cachedAd : readyAds) {
                cachedAd.nativeAd.onActivityPaused();
            }
        }
    }

    void onResume() {
        if (loadingAd != null) loadingAd.onActivityResumed();
        if (!readyAds.isEmpty()) {
            for (CachedNativeAd cachedAd : readyAds) {
                cachedAd.nativeAd.onActivityResumed();
            }
        }
    }

    void onDestroy() {
        // Cancels queued handler messages with code 0 before the ads are destroyed.
        handler.removeMessages(0);
        if (loadingAd != null) {
            loadingAd.onActivityDestroyed();
            loadingAd = null;
        }
        if (!readyAds.isEmpty()) {
            for (CachedNativeAd cachedAd : readyAds) {
                cachedAd.nativeAd.onActivityDestroyed();
            }
        }
        readyAds.clear();
    }

    @Nullable
    NativeAd getReadyAd() {
        // The refill is posted, not run inline, and only when no load is in flight; preloadAd
        // checks the buffer limit again when the task runs.
        if (loadingAd == null) handler.post(loadTask);
        NativeAd readyAd = null;
        long current = SystemClock.uptimeMillis();
        // Takes ads from the front until one is fresh enough, so an empty or fully stale buffer
        // returns null.
        while (!readyAds.isEmpty()) {
            CachedNativeAd cachedAd = readyAds.remove(0);
            // Cached ads older than 15 minutes are destroyed and dropped unused.
            if (current - cachedAd.timestamp < 15 * 60 * 1000) { // 15 min
                readyAd = cachedAd.nativeAd;
                break;
            }
            cachedAd.nativeAd.onActivityDestroyed();
        }
        return readyAd;
    }

    void preloadAd() {
        // Both checks keep one load at a time and at most three buffered ads.
        if (loadingAd == null && readyAds.size() < 3) {
            loadingAd = adFactory.createNativeAd(callback);
            loadingAd.loadAd();
        }
    }

    /**
     * Lets the owner know an ad has become available after the buffer was empty.
     */
    interface AvailabilityListener {

        void onAdReady();

    }

    @VisibleForTesting
    static class CachedNativeAd {

        @VisibleForTesting
        final long timestamp;
        @NonNull
        private final NativeAd nativeAd;

        CachedNativeAd(@NonNull NativeAd instance) {
            this(instance, SystemClock.uptimeMillis());
        }

        @VisibleForTesting
        CachedNativeAd(@NonNull NativeAd instance, long timestamp) {
            this.nativeAd = instance;
            this.timestamp = timestamp;
        }

    }

    /**
     * Builds each new ad for the queue's context and ad unit; the second queue constructor takes
     * it as a parameter so a different factory can be supplied.
     */
    static class NativeAdFactory {

        @NonNull
        private final Context context;
        @NonNull
        private final String adUnitId;

        NativeAdFactory(@NonNull Context context, @NonNull String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        @NonNull
        NativeAd createNativeAd(@Nullable AdEventCallback callback) {
            return new NativeAd(context, adUnitId, null, callback);
        }

    }

}
