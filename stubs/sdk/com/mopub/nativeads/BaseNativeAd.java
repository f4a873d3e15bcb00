/*
 * Stand-in for the MoPub SDK, which this machine can't have: only what the MoPub adapters call.
 * Not the real SDK.
 */
package com.mopub.nativeads;

/**
 * A loaded native ad's content; renderers say which kinds they support.
 */
public abstract class BaseNativeAd {
}
