package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

import standin.Placeholders;

/**
 * Stand-in for the Chartboost SDK (the real SDK is an ad network service this machine can't have).
 * It keeps one delegate, the last activity it was told of and the set of cached locations.
 * cacheInterstitial caches a plain ad for the location on the main thread (or fails for an empty
 * location); showInterstitial takes the cached ad and lays a full-screen placeholder over the
 * activity's content (android.R.id.content), reporting didDisplayInterstitial on the main thread.
 * The placeholder holds a text view tagged "ad": a click on it removes the placeholder and reports
 * didClickInterstitial; and a button tagged "close": a click removes it and reports
 * didCloseInterstitial. Callbacks go to the delegate set at the time they fire, if any.
 */
public final class Chartboost {

    public enum CBMediation {
        CBMediationOther
    }

    private static final Set<String> CACHED = new HashSet<String>();
    private static ChartboostDelegate delegate;
    private static Activity activity;

    private Chartboost() {
    }

    /**
     * Only records the activity; unlike Chartboost, this stub never calls didInitialize on the
     * delegate.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
    }

    /** The stand-in caches only when asked to. */
    public static void setAutoCacheAds(boolean autoCacheAds) {
    }

    /** The stand-in logs nothing. */
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    /** The stand-in reports to no one. */
    public static void setMediation(CBMediation mediation, String version) {
    }

    /** The stand-in always shows over the activity it was last told of. */
    public static void setImpressionsUseActivities(boolean useActivities) {
    }

    /** The stand-in's ads have no video content to prefetch. */
    public static void setShouldPrefetchVideoContent(boolean prefetch) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
        Chartboost.activity = activity;
    }

    public static void onStart(Activity activity) {
        Chartboost.activity = activity;
    }

    public static void onResume(Activity activity) {
        Chartboost.activity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean hasInterstitial(String location) {
        return CACHED.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(location)) {
                    if (delegate != null) {
                        delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INVALID_LOCATION);
                    }
                    return;
                }
                CACHED.add(location);
                if (delegate != null) {
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        if (!CACHED.remove(location)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                    }
                }
            });
            return;
        }
        Placeholders.showOverlay(activity, "Chartboost stand-in ad", new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didClickInterstitial(location);
                }
            }
        }, true, new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didCloseInterstitial(location);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didDisplayInterstitial(location);
                }
            }
        });
    }
}
