/*
 * Starts the app by initialising the settings, pointing the SDK at the ad server from resources
 * and registering the network adapters. If ads are available, it subscribes to a banner placed in
 * the banner container and to an interstitial. Ads the streams hand over are kept in one list, and
 * the activity's resume, pause and destroy are forwarded to each of them. Subscriptions are kept
 * so onDestroy can end them.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.Renrivo.android.chayns.api.models.Ad;
import com.Renrivo.android.slitte.ad.IAdView;
import com.Renrivo.android.slitte.manager.AdManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.privito.sdk.Privito;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.mediation.adcolony.AdColonyMediation;
import com.privito.sdk.mediation.admob.AdMobMediation;
import com.privito.sdk.mediation.applovin.ApplovinMediation;
import com.privito.sdk.mediation.chartboost.ChartboostMediation;
import com.privito.sdk.mediation.facebook.FacebookMediation;
import com.privito.sdk.mediation.mopub.MopubMediation;
import com.privito.sdk.mediation.nativex.NativeXMediation;
import com.privito.sdk.mediation.vungle.VungleMediation;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;

/**
 * The app's start: points the SDK at the ad server of the settings and shows the banner and the
 * interstitial of the settings' ad units, when ads are on.
 */
public class MainActivity extends Activity {

    private static final String TAG = "Slitte";

    private final List<IAdView> ads = new ArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private IAdView interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run first: isEnabledAds returns false while no context has been set.
        SettingsManager.getINSTANCE().init(this);
        try {
            EndpointMap.setHandshakeUrl(getString(R.string.ad_server_url));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Rethrown unchecked, so onCreate stops here before any adapter is registered or ad
            // requested.
            throw new IllegalStateException(e);
        }
        Privito.addMediationAdapter(new AdMobMediation());
        Privito.addMediationAdapter(new FacebookMediation());
        Privito.addMediationAdapter(new MopubMediation());
        Privito.addMediationAdapter(new ApplovinMediation());
        Privito.addMediationAdapter(new ChartboostMediation());
        Privito.addMediationAdapter(new AdColonyMediation());
        Privito.addMediationAdapter(new VungleMediation());
        Privito.addMediationAdapter(new NativeXMediation());
        // With ads off, the adapters are still registered, but neither ad is requested and both
        // lists stay empty.
        if (!AdManager.getINSTANCE().isAvailable()) {
            Log.i(TAG, "ads are off");
            return;
        }
        final ViewGroup container = findViewById(R.id.banner_container);
        subscriptions.add(AdManager.getINSTANCE().showBanner(this, container,
                new Ad(Ad.TYPE.BANNER, getString(R.string.banner_unit_id))).subscribe(new AdObserver("banner")));
        subscriptions.add(AdManager.getINSTANCE().showInterstial(this,
                new Ad(Ad.TYPE.INTERSTITIAL, getString(R.string.interstitial_unit_id))).subscribe(new AdObserver("interstitial") {
            @Override
            public void onNext(IAdView ad) {
                // super.onNext keeps a non-null ad in ads, so the interstitial also gets the
                // lifecycle calls. A null item, meaning loaded, shows the ad kept from an earlier
                // item, so the stream must hand over the ad before its null.
                super.onNext(ad);
                if (ad != null) {
                    interstitial = ad;
                } else {
                    interstitial.show();
                }
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IAdView ad : ads) {
            ad.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Ads are paused before the activity's own pause, the reverse of onResume, which resumes
        // them after super.
        for (IAdView ad : ads) {
            ad.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops further items, so nothing is added to or shown from the lists
        // while the ads are destroyed.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        for (IAdView ad : ads) {
            ad.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Keeps each ad the stream hands over and logs its events: a null item means loaded.
     */
    private class AdObserver implements Observer<IAdView> {
        private final String name;

        AdObserver(String name) {
            this.name = name;
        }

        @Override
        public void onNext(IAdView ad) {
            if (ad != null) {
                ads.add(ad);
            } else {
                Log.i(TAG, name + " loaded");
            }
        }

        @Override
        public void onError(Throwable e) {
            // Failure and completion are only logged; an ad already kept stays in ads and is still
            // destroyed in onDestroy.
            Log.i(TAG, name + " failed");
        }

        @Override
        public void onCompleted() {
            Log.i(TAG, name + " closed");
        }
    }
}
