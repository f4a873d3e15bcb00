package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * What a third-party network's adapter reports about its ad.
 */
public interface MediationListener {

    /**
     * Reports that loading has begun and which timeout applies to it.
     */
    void onStartLoad(@NonNull NetworkTimeout timeout);

    void onBannerLoaded();

    void onFailedToLoad(@NonNull AdapterStatus status);

    void onBannerShow();

    void onBannerClicked();

    void onBannerClose();

    void onVideoComplete();
}
