/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

/**
 * An ad; listeners get the very instance whose event it is.
 */
public interface Ad {
}
