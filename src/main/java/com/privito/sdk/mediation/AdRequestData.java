/*
 * Bundles what a network adapter needs to request its ad: the server's parameters for it, the
 * banner size, the user's birthday and gender, and the location. The registry's create builds one
 * for each client command, and every field is public and final, set once in the constructor.
 */
package com.privito.sdk.mediation;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.Map;

/**
 * What a network's adapter gets to request its ad: the server's parameters for it and the user's data.
 */
public class AdRequestData {

    @NonNull
    public final Map<String, String> serverParameters;
    /**
     * Null when the ad unit's BannerConfig was made without a size.
     */
    @Nullable
    public final BannerSize bannerSize;
    @NonNull
    public final UserProfile userProfile;
    @Nullable
    public final Location location;

    public AdRequestData(@NonNull Map<String, String> serverParameters, @Nullable BannerSize bannerSize,
                         @NonNull UserProfile userProfile, @Nullable Location location) {
        this.serverParameters = serverParameters;
        this.bannerSize = bannerSize;
        this.userProfile = userProfile;
        this.location = location;
    }

    public static class UserProfile {
        @Nullable
        public final Date birthday;
        @Nullable
        public final Gender gender;

        public UserProfile(@Nullable Date birthday, @Nullable Gender gender) {
            this.birthday = birthday;
            this.gender = gender;
        }
    }
}
