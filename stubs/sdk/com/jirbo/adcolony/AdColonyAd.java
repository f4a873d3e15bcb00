package com.jirbo.adcolony;

import standin.Placeholders;

/**
 * Stand-in for an AdColony ad (the real SDK is an ad network service this machine can't have). It
 * is ready once its zone is active. show lays a plain full-screen placeholder over the content
 * (android.R.id.content) of the activity AdColony was configured or resumed with, and reports
 * onAdColonyAdStarted on the main thread. The placeholder holds a text view tagged "ad" and a
 * button tagged "close": a click on the button removes it and reports onAdColonyAdAttemptFinished,
 * shown if the start was reported before.
 */
public class AdColonyAd {

    final String zoneId;
    AdColonyAdListener listener;
    private boolean shown;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean isReady() {
        return "active".equals(AdColony.statusForZone(zoneId));
    }

    public boolean shown() {
        return shown;
    }

    public boolean noFill() {
        return !isReady();
    }

    public boolean notShown() {
        return !shown;
    }

    public void show() {
        Placeholders.showOverlay(AdColony.activity, "AdColony stand-in video", null, false, new Runnable() {
            @Override
            public void run() {
                listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                shown = true;
                listener.onAdColonyAdStarted(AdColonyAd.this);
            }
        });
    }
}
