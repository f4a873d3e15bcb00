package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import standin.Placeholders;

/**
 * Stand-in for the AppLovin interstitial dialog (the real SDK is an ad network service this
 * machine can't have). showAndRender lays a plain full-screen placeholder over the activity's
 * content (android.R.id.content) and reports adDisplayed on the main thread. The placeholder holds
 * a text view tagged "ad": a click on it reports adClicked; and a button tagged "close": a click
 * removes the placeholder and reports adHidden.
 */
public class AppLovinInterstitialAdDialog {

    private final Activity activity;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog(Activity activity) {
        this.activity = activity;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        Placeholders.showOverlay(activity, "AppLovin stand-in ad", new Runnable() {
            @Override
            public void run() {
                clickListener.adClicked(ad);
            }
        }, false, new Runnable() {
            @Override
            public void run() {
                displayListener.adHidden(ad);
            }
        }, new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(ad);
            }
        });
    }
}
