package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony zone availability callback (not the real SDK). Called on the main
 * thread.
 */
public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
