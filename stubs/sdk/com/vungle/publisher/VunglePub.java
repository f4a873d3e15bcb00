package com.vungle.publisher;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Placeholders;

/**
 * Stand-in for the Vungle SDK (the real SDK is an ad network service this machine can't have). The
 * first init (which fails for an empty app id) fills it with a plain video on the main thread and
 * reports onAdPlayableChanged(true); the video stays playable after a show. playAd lays a plain
 * full-screen placeholder over the content (android.R.id.content) of the activity given to init
 * and reports onAdStart, then a completed onVideoView, on the main thread. The placeholder holds a
 * text view tagged "ad": a click on it (the call to action) removes it and reports onAdEnd(true);
 * and a button tagged "close": a click removes it and reports onAdEnd(false).
 */
public final class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private final AdConfig globalAdConfig = new AdConfig();
    private Context context;
    private boolean adPlayable;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Vungle needs an app id");
        }
        boolean first = this.context == null;
        this.context = context;
        if (first) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adPlayable = true;
                    for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                        listener.onAdPlayableChanged(true);
                    }
                }
            });
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(EventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void playAd() {
        Placeholders.showOverlay((Activity) context, "Vungle stand-in video", new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onAdEnd(true);
                }
            }
        }, true, new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onAdEnd(false);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onAdStart();
                }
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onVideoView(true, 0, 0);
                }
            }
        });
    }

    /** Settings for every ad played. */
    public static final class AdConfig {

        /** The placeholder can be closed at any time, so there is nothing to enable. */
        public void setBackButtonImmediatelyEnabled(boolean enabled) {
        }
    }
}
