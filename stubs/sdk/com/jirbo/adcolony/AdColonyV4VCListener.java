package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony reward callback (not the real SDK). The stand-in has no reward zones,
 * so it never calls it.
 */
public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
