package com.jirbo.adcolony;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
        Activity activity = AdColony.activity;
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.setClickable(true);
        TextView adView = new TextView(activity);
        adView.setText("AdColony stand-in video");
        adView.setTextColor(Color.WHITE);
        adView.setTag("ad");
        overlay.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        close.setTag("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(overlay);
                listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shown = true;
                listener.onAdColonyAdStarted(AdColonyAd.this);
            }
        });
    }
}
