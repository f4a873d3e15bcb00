package com.nativex.monetization.enums;

/**
 * Stand-in for the NativeX ad events (the real SDK is an ad network service this machine can't
 * have).
 */
public enum AdEvent {
    ERROR, FETCHED, DISMISSED, NO_AD, VIDEO_COMPLETED, DISPLAYED, USER_NAVIGATES_OUT_OF_APP
}
