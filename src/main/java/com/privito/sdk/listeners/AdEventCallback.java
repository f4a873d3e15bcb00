package com.privito.sdk.listeners;

import com.privito.sdk.mediation.ResponseStatus;

/**
 * The host's listener for the events of one ad.
 */
public interface AdEventCallback {

    void onAdLoaded();

    void onAdOpened();

    void onAdFailed(ResponseStatus status);

    void onAdClicked();

    void onAdClosed();

    /**
     * Reported apart from onAdClosed, so a host can tell the two events apart.
     */
    void onAdCompleted();
}
