/*
 * Stand-in for the Google Mobile Ads SDK, which this machine can't have: only what the AdMob
 * adapters call. Not the real SDK.
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * What an ad is requested with: test devices and the user's birthday, gender and location.
 */
public class AdRequest {

    /** The ad unit id is missing. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** No ad for this request. */
    public static final int ERROR_CODE_NO_FILL = 2;

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    @NonNull
    final Set<String> testDevices;
    @Nullable
    final Date birthday;
    final int gender;
    @Nullable
    final Location location;

    private AdRequest(@NonNull Builder builder) {
        testDevices = new HashSet<>(builder.testDevices);
        birthday = builder.birthday;
        gender = builder.gender;
        location = builder.location;
    }

    public static class Builder {

        @NonNull
        private final Set<String> testDevices = new HashSet<>();
        @Nullable
        private Date birthday;
        private int gender = GENDER_UNKNOWN;
        @Nullable
        private Location location;

        @NonNull
        public Builder addTestDevice(@NonNull String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        @NonNull
        public Builder setBirthday(@Nullable Date birthday) {
            this.birthday = birthday;
            return this;
        }

        @NonNull
        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        @NonNull
        public Builder setLocation(@Nullable Location location) {
            this.location = location;
            return this;
        }

        @NonNull
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
