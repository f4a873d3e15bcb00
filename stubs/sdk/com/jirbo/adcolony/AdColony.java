package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AdColony SDK (the real SDK is an ad network service this machine can't have).
 * A zone's status is "unknown" until configure names it; configure (which fails for an empty app
 * id) then makes each new zone "loading" on the main thread and, in a later main-thread task,
 * fills it with a plain video, making it "active" and telling every availability listener. Ads
 * stay available after a show. The stand-in has no reward (V4VC) zones.
 */
public final class AdColony {

    private static final Map<String, String> ZONES = new HashMap<String, String>();
    private static final List<AdColonyAdAvailabilityListener> LISTENERS =
            new ArrayList<AdColonyAdAvailabilityListener>();
    /** The activity ads show in: the last one configured or resumed. */
    static Activity activity;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("AdColony needs an app id");
        }
        AdColony.activity = activity;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (String zoneId : zoneIds) {
                    if (!ZONES.containsKey(zoneId)) {
                        ZONES.put(zoneId, "loading");
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (String zoneId : zoneIds) {
                            if (!"active".equals(ZONES.put(zoneId, "active"))) {
                                for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(LISTENERS)) {
                                    listener.onAdColonyAdAvailabilityChange(true, zoneId);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        LISTENERS.remove(listener);
    }

    /** No reward zones, so no rewards to report. */
    public static void addV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
    }

    public static void pause() {
    }

    public static String statusForZone(String zoneId) {
        String status = ZONES.get(zoneId);
        return status == null ? "unknown" : status;
    }

    public static boolean isZoneV4VC(String zoneId) {
        return false;
    }
}
