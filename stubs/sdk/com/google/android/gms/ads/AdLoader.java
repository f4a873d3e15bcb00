/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters call. Not the real SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Loads native ads of the format registered on its builder. Clicks on the loaded ad's views are
 * reported to the builder's AdListener.
 */
public class AdLoader {

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private final String adUnitId;
    @NonNull
    private final AdListener adListener;
    @Nullable
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener;
    @Nullable
    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;
    private boolean loading;

    private AdLoader(@NonNull Builder builder) {
        adUnitId = builder.adUnitId;
        adListener = builder.adListener;
        appInstallAdListener = builder.appInstallAdListener;
        contentAdListener = builder.contentAdListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Delivers a placeholder ad later on the main thread (app install if that format is
     * registered, else content), or fails when the ad unit id is empty.
     */
    public void loadAd(@NonNull AdRequest adRequest) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // This stub never reports no fill or network errors, which the real SDK can.
                if (TextUtils.isEmpty(adUnitId)) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else if (appInstallAdListener != null) {
                    appInstallAdListener.onAppInstallAdLoaded(new NativeAppInstallAd(adUnitId, adListener));
                } else if (contentAdListener != null) {
                    contentAdListener.onContentAdLoaded(new NativeContentAd(adUnitId, adListener));
                }
            }
        });
    }

    public static class Builder {

        @Nullable
        private final String adUnitId;
        @NonNull
        private AdListener adListener = new AdListener() {
        };
        @Nullable
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener;
        @Nullable
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;

        public Builder(@NonNull Context context, @Nullable String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @NonNull
        public Builder withAdListener(@NonNull AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        @NonNull
        public Builder forAppInstallAd(@NonNull NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallAdListener = listener;
            return this;
        }

        @NonNull
        public Builder forContentAd(@NonNull NativeContentAd.OnContentAdLoadedListener listener) {
            contentAdListener = listener;
            return this;
        }

        @NonNull
        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
