package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;

/**
 * One ad unit as a banner class asks for it: its id, its format and, for standard banners, its size.
 */
public class BannerConfig {

    @NonNull
    private final String adUnitId;
    @NonNull
    private final BannerType type;
    /**
     * Null when the short constructor is used; it is passed on as AdRequestData's bannerSize.
     */
    @Nullable
    private final BannerSize size;

    public BannerConfig(@NonNull String adUnitId, @NonNull BannerType type) {
        // Formats that need no size use this one; the size stays null.
        this(adUnitId, type, null);
    }

    public BannerConfig(@NonNull String adUnitId, @NonNull BannerType type, @Nullable BannerSize size) {
        this.adUnitId = adUnitId;
        this.type = type;
        this.size = size;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @NonNull
    public BannerType getType() {
        return type;
    }

    @Nullable
    public BannerSize getSize() {
        return size;
    }
}
