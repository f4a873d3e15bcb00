package com.nativex.monetization.mraid;

/**
 * Stand-in for what NativeX tells about an ad with each event (not the real SDK); the stand-in's
 * plain ads have nothing to tell.
 */
public class AdInfo {
}
