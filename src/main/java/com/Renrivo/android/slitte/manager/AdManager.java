/*
 * Turns ad descriptions into Rx observables that build, load and hand back SDK ad objects, and
 * reports whether ads are enabled in settings. Each subscription creates a new ad object, and the
 * SDK callback then drives the stream. Subscribers receive the ad object and also a null item when
 * loading succeeds, so they must tell the two apart.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.Renrivo.android.chayns.api.models.Ad;
import com.Renrivo.android.interfaces.IAdImpl;
import com.Renrivo.android.slitte.ad.AdBanner;
import com.Renrivo.android.slitte.ad.AdInterstitial;
import com.Renrivo.android.slitte.ad.IAdView;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ResponseStatus;

import rx.Observable;
import rx.Subscriber;

public class AdManager implements IAdImpl {

    /**
     * Created when the class loads; getINSTANCE returns this same object every time.
     */
    private static AdManager INSTANCE = new AdManager();

    public static AdManager getINSTANCE() {
        return INSTANCE;
    }


    @Override
    public boolean isAvailable() {
        return SettingsManager.getINSTANCE().isEnabledAds();
    }


    @Override
    public Observable<IAdView> showInterstial(final Activity activity, final Ad ad) {
        return Observable.create(new Observable.OnSubscribe<IAdView>() {
            @Override
            public void call(final Subscriber<? super IAdView> subscriber) {

                // If the ad is null or of another type, nothing is sent, not even completion.
                if (ad != null && ad.getType() == Ad.TYPE.INTERSTITIAL) {
                    AdInterstitial adInterstitial = new AdInterstitial(activity, ad.getUnitId(), new AdEventCallback() {
                        @Override
                        public void onAdLoaded() {
                            // A null item signals that loading succeeded; it is separate from the
                            // ad object emitted below.
                            subscriber.onNext(null);
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdFailed(ResponseStatus responseStatus) {
                            // The SDK status is dropped, so subscribers get a bare Throwable with
                            // no message.
                            subscriber.onError(new Throwable());
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdClosed() {
                            // Closing the interstitial is the only event that completes this
                            // stream.
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onAdCompleted() {

                        }
                    });
                    // The ad is emitted after load() is called, so a load callback that fires at
                    // once would send its null item before the ad.
                    adInterstitial.load();
                    subscriber.onNext(adInterstitial);
                }
            }
        });
    }

    @Override
    public Observable<IAdView> showBanner(final Activity activity, final ViewGroup container, final Ad ad) {

        return Observable.create(new Observable.OnSubscribe<IAdView>() {
            @Override
            public void call(final Subscriber<? super IAdView> subscriber) {

                if (ad != null && ad.getType() == Ad.TYPE.BANNER) {

                    final AdBanner adBanner = new AdBanner(activity, container, ad.getUnitId(), new AdEventCallback() {
                        @Override
                        public void onAdLoaded() {
                            subscriber.onNext(null);
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdFailed(ResponseStatus responseStatus) {
                            subscriber.onError(new Throwable());
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        // Closing does not complete the banner stream; of the callbacks, only a
                        // failure ends it.
                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdCompleted() {

                        }
                    });
                    // The banner is emitted before load(), the reverse of the interstitial order,
                    // so subscribers hold the view before any load event.
                    subscriber.onNext(adBanner);
                    adBanner.load();
                }
            }
        });
    }
}
