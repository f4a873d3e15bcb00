/*
 * Keeps per-ad-unit settings in a shared thread-safe map: a handshake expiry, an optional
 * do-not-disturb expiration and an optional stream positioning filter. Entries are created only by
 * putAdUnitSettings with a non-null handshake. putHandshake then swaps in a new handshake while
 * keeping the other two settings. The query methods treat an unknown ad unit as expired, with no
 * valid handshake, no do-not-disturb and no positioning.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HandshakeStorage {
    @NonNull
    private static final HandshakeStorage instance = new HandshakeStorage();

    @NonNull
    private final Map<String, AdUnitSettings> data = new ConcurrentHashMap<>();

    private HandshakeStorage() { }

    /** @hide */
    @NonNull
    public static HandshakeStorage getInstance() { return instance; }

    /** @hide */
    public void putAdUnitSettings(@NonNull final String adUnitId,
                                  @Nullable final KeyExpiry handshake,
                                  @Nullable final Expiration doNotDisturb,
                                  @Nullable final PeriodicPositionFilter streamAdPositioning) {
        // A null handshake stores nothing, which keeps every stored entry's handshake non-null;
        // the handshake queries below dereference it without a check.
        if (handshake != null) {
            data.put(adUnitId, new AdUnitSettings(handshake, doNotDisturb, streamAdPositioning));
        }
    }

    /** @hide */
    public void putHandshake(@NonNull final String adUnitId, @Nullable final KeyExpiry handshake) {
        // Don't change settings for not existing ad unit settings
        if(handshake != null && data.containsKey(adUnitId)) {
            // AdUnitSettings is immutable, so replacing the handshake means copying the other two
            // settings into a new entry.
            final AdUnitSettings adUnitSettings = data.get(adUnitId);
            final AdUnitSettings newAdUnitSettings = new AdUnitSettings(handshake, adUnitSettings.doNotDisturb, adUnitSettings.streamAdPositioning);
            data.put(adUnitId, newAdUnitSettings);
        }
    }

    /** @hide */
    @Nullable
    public KeyExpiry getHandshake(@NonNull final String adUnitId) {
        return data.containsKey(adUnitId) ? data.get(adUnitId).handshake : null;
    }

    /** @hide */
    public void resetHandshake(@NonNull final String adUnitId) {
        if (data.containsKey(adUnitId)) {
            // Clears the key inside the stored handshake object itself; the entry and its other
            // settings stay in place.
            data.get(adUnitId).handshake.clearKey();
        }
    }

    public boolean isHandshakeExpired(@NonNull final String adUnitId) {
        // An unknown ad unit counts as expired here, while hasValidHandshake reports false for it.
        return !data.containsKey(adUnitId) || data.get(adUnitId).handshake.isExpired();
    }

    /**
     * It checks if the "do not disturb" expiration setting is present. If
     * "doNotDisturb" is not present then null was passed to constructor and we
     * assume in this case that user is fine with any interruptions.
     *
     */
    public boolean isDoNotDisturb(@NonNull final String adUnitId) {
        final AdUnitSettings adUnitSettings = data.get(adUnitId);
        return adUnitSettings != null && adUnitSettings.doNotDisturb != null && adUnitSettings.doNotDisturb.isValid();
    }

    public boolean hasValidHandshake(@NonNull final String adUnitId) {
        return data.containsKey(adUnitId) && data.get(adUnitId).handshake.isValid();
    }

    /** @hide */
    @Nullable
    public PeriodicPositionFilter getStreamAdPositioning(@NonNull final String adUnitId) {
        final AdUnitSettings adUnitSettings = data.get(adUnitId);
        return adUnitSettings == null ? null : adUnitSettings.streamAdPositioning;
    }

    /**
     * Immutable holder for one ad unit's settings; only handshake is guaranteed non-null.
     */
    private static class AdUnitSettings{
        @NonNull
        private final KeyExpiry handshake;
        @Nullable
        private final Expiration doNotDisturb;
        @Nullable
        private final PeriodicPositionFilter streamAdPositioning;

        private AdUnitSettings(@NonNull final KeyExpiry handshake,
                               @Nullable final Expiration doNotDisturb,
                               @Nullable final PeriodicPositionFilter streamAdPositioning) {
            this.handshake = handshake;
            this.doNotDisturb = doNotDisturb;
            this.streamAdPositioning = streamAdPositioning;
        }
    }
}
