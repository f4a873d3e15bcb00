package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppLovin SDK (the real SDK is an ad network service this machine can't have).
 * An instance holds its SDK key and three services: full-screen loads, native loads and postbacks.
 * Loads answer asynchronously on the main thread with a plain ad, or fail with error code
 * {@link #NO_SDK_KEY} when the instance has no SDK key.
 */
public final class AppLovinSdk {

    /** Error code of a load by an instance without an SDK key. */
    public static final int NO_SDK_KEY = -1;

    private final String sdkKey;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    @NonNull
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    @NonNull
    public AdService getAdService() {
        return new AdService();
    }

    @NonNull
    public NativeAdService getNativeAdService() {
        return new NativeAdService();
    }

    @NonNull
    public PostbackService getPostbackService() {
        return new PostbackService();
    }

    /** Loads full-screen ads. */
    public final class AdService {

        public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(sdkKey)) {
                        listener.failedToReceiveAd(NO_SDK_KEY);
                    } else {
                        listener.adReceived(new AppLovinAd() {
                        });
                    }
                }
            });
        }
    }

    /** Loads native ads: plain text ads without images, so nothing needs downloading. */
    public final class NativeAdService {

        public void loadNativeAds(final int count, final AppLovinNativeAdLoadListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(sdkKey)) {
                        listener.onNativeAdsFailedToLoad(NO_SDK_KEY);
                        return;
                    }
                    List<AppLovinNativeAd> ads = new ArrayList<AppLovinNativeAd>();
                    for (int i = 0; i < count; i++) {
                        ads.add(new AppLovinNativeAd("AppLovin stand-in ad", "A plain native ad of the AppLovin stand-in.",
                                "Open", 4f));
                    }
                    listener.onNativeAdsLoaded(ads);
                }
            });
        }
    }

    /** Fires tracking URLs with a GET on a background thread. */
    public final class PostbackService {

        /**
         * The listener is ignored here; AppLovin reports each postback's success or failure to it.
         */
        public void dispatchPostbackAsync(final String url, Object listener) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException ignored) {
                        // A lost postback is only lost.
                    }
                }
            }, "AppLovinPostback").start();
        }
    }
}
