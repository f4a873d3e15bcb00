package com.jirbo.adcolony;

/**
 * Stand-in for an AdColony video ad (the real SDK is an ad network service this machine can't
 * have); it plays as described in {@link AdColonyAd}.
 */
public class AdColonyVideoAd extends AdColonyAd {

    public AdColonyVideoAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }
}
