/*
 * Stand-in for the Audience Network SDK, which this machine can't have: only what the Facebook
 * adapters call. Not the real SDK.
 */
package com.facebook.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings shared by every ad in the process.
 */
public final class AdSettings {

    @Nullable
    private static String mediationService;
    @NonNull
    private static final Set<String> testDevices = new HashSet<>();

    private AdSettings() {
    }

    public static void setMediationService(@Nullable String service) {
        mediationService = service;
    }

    /**
     * Only stored; the SDK serves these devices test ads.
     */
    public static void addTestDevice(@NonNull String deviceHash) {
        testDevices.add(deviceHash);
    }
}
