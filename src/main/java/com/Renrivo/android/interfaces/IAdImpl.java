/*
 * Declares how the app reaches ads: whether they can be shown at all, and streams that hand over
 * an interstitial's or a container-placed banner's IAdView.
 */
package com.Renrivo.android.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import com.Renrivo.android.chayns.api.models.Ad;
import com.Renrivo.android.slitte.ad.IAdView;

import rx.Observable;

/**
 * The ads of the app's flavour.
 */
public interface IAdImpl {

    boolean isAvailable();

    Observable<IAdView> showInterstial(Activity activity, Ad ad);

    Observable<IAdView> showBanner(Activity activity, ViewGroup container, Ad ad);
}
