package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.Placeholders;

/**
 * Stand-in for the NativeX SDK (the real SDK is an ad network service this machine can't have).
 * createSession opens a session for a non-empty app id on the main thread (there is no server to
 * ask) and reports it there; until then isInitialized is false. fetchAd readies a plain video ad
 * for the placement on the main thread and reports FETCHED to the listener it was given (ERROR
 * without a session or placement).
 * showReadyAd sends its events to the listener it is given, or else to the one the placement was
 * fetched with: it lays a plain full-screen placeholder over the activity's content
 * (android.R.id.content) and reports DISPLAYED, then VIDEO_COMPLETED, on the main thread. The
 * placeholder holds a text view tagged "ad": a click on it reports USER_NAVIGATES_OUT_OF_APP; and a
 * button tagged "close": a click removes it and reports DISMISSED.
 */
public final class MonetizationManager {

    private static final Map<String, OnAdEventV2> LISTENERS = new HashMap<String, OnAdEventV2>();
    private static final Set<String> READY = new HashSet<String>();
    private static boolean initialized;

    private MonetizationManager() {
    }

    /** The stand-in shows in the activity showReadyAd is given, so it needs no other. */
    public static void update(Activity activity) {
    }

    public static void createSession(Context context, String appId, final SessionListener listener) {
        final boolean success = !TextUtils.isEmpty(appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized |= success;
                listener.createSessionCompleted(success, false, success ? UUID.randomUUID().toString() : null);
            }
        });
    }

    /** The stand-in logs nothing. */
    public static void enableLogging(boolean enabled) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isAdReady(String placement) {
        return READY.contains(placement);
    }

    public static void fetchAd(Activity activity, final String placement, final OnAdEventV2 listener) {
        LISTENERS.put(placement, listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized || TextUtils.isEmpty(placement)) {
                    listener.onEvent(AdEvent.ERROR, new AdInfo(), "no session or no placement");
                    return;
                }
                READY.add(placement);
                listener.onEvent(AdEvent.FETCHED, new AdInfo(), "video");
            }
        });
    }

    public static void showReadyAd(Activity activity, String placement, OnAdEventV2 listener) {
        final OnAdEventV2 target = listener != null ? listener : LISTENERS.get(placement);
        READY.remove(placement);
        Placeholders.showOverlay(activity, "NativeX stand-in video", new Runnable() {
            @Override
            public void run() {
                target.onEvent(AdEvent.USER_NAVIGATES_OUT_OF_APP, new AdInfo(), "video");
            }
        }, false, new Runnable() {
            @Override
            public void run() {
                target.onEvent(AdEvent.DISMISSED, new AdInfo(), "video");
            }
        }, new Runnable() {
            @Override
            public void run() {
                target.onEvent(AdEvent.DISPLAYED, new AdInfo(), "video");
                target.onEvent(AdEvent.VIDEO_COMPLETED, new AdInfo(), "video");
            }
        });
    }
}
