/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

/**
 * Receives a native ad's impression.
 */
public interface ImpressionListener {

    void onLoggingImpression(Ad ad);
}
