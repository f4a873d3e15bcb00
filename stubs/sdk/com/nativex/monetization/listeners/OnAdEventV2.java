package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.mraid.AdInfo;

/**
 * Stand-in for the NativeX ad event callback (not the real SDK). Called on the main thread.
 */
public interface OnAdEventV2 {

    void onEvent(AdEvent event, AdInfo adInfo, String message);
}
