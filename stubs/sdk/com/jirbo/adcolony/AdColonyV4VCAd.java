package com.jirbo.adcolony;

/**
 * Stand-in for an AdColony rewarded video ad (the real SDK is an ad network service this machine
 * can't have); it plays as described in {@link AdColonyAd}.
 */
public class AdColonyV4VCAd extends AdColonyAd {

    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }
}
