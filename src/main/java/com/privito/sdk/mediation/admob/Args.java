/*
 * Builds the settings for one AdMob load from two sources and turns them into an AdRequest.
 * ServerArgs.Builder reads the ad unit id from the server parameter map and rejects an empty one.
 * LocalArgs.Builder collects test devices, birthday, gender and location from the app and request.
 * Args.Builder joins the two, using empty builders for any part not set, so a missing server part
 * fails with InvalidConfigurationException. LocalArgs.newBuilder starts a new builder from built
 * values, so more test devices can be added without changing the built instance.
 */
package com.privito.sdk.mediation.admob;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.mediation.Gender;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationLogger;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Combined AdMob settings: the ad unit id comes from the server, test devices from the app and
 * the user's birthday, gender and location from the request.
 */
class Args {

    /**
     * Not empty: ServerArgs.Builder.build throws before an empty id can get here.
     */
    @NonNull
    final String adUnitId;
    /**
     * Kept whole and read only when buildAdRequest runs.
     */
    @NonNull
    private final LocalArgs localArgs;

    /**
     * Private: only Args.Builder.build creates instances, and only after both parts have built
     * without error.
     */
    private Args(
            @NonNull final LocalArgs localArgs,
            @NonNull final ServerArgs serverArgs
    ) {
        adUnitId = serverArgs.adUnitId;
        this.localArgs = localArgs;
    }

    /**
     * Builds a new AdRequest on each call from the stored values; the args themselves are not
     * changed.
     */
    @NonNull
    AdRequest buildAdRequest(@NonNull MediationLogger logger) {
        // Gender maps MALE and FEMALE to their AdRequest constants; null or any other value
        // becomes GENDER_UNKNOWN. Birthday and location go in as stored, null included.
        final AdRequest.Builder builder = new AdRequest.Builder()
                .setBirthday(localArgs.birthday)
                .setGender(localArgs.gender == Gender.MALE ? AdRequest.GENDER_MALE
                        : localArgs.gender == Gender.FEMALE ? AdRequest.GENDER_FEMALE
                        : AdRequest.GENDER_UNKNOWN)
                .setLocation(localArgs.location);
        // Devices are added in list order; an empty list adds none.
        for (String deviceId : localArgs.testDevices) {
            builder.addTestDevice(deviceId);
        }
        // Goes through the adapter's logger at debug level, with the unit id and the whole device
        // list.
        logger.debug("[AdMob] ad request for " + adUnitId + ", test devices " + localArgs.testDevices);
        return builder.build();
    }

    /**
     * The app-side part of the settings; its fields do not change after build.
     */
    static class LocalArgs {

        @NonNull
        final List<String> testDevices;
        @Nullable
        final Date birthday;
        @Nullable
        final Gender gender;
        @Nullable
        final Location location;

        /**
         * Private: only Builder.build constructs one, handing in an unmodifiable list.
         */
        private LocalArgs(@NonNull List<String> testDevices, @Nullable Date birthday,
                          @Nullable Gender gender, @Nullable Location location) {
            this.testDevices = testDevices;
            this.birthday = birthday;
            this.gender = gender;
            this.location = location;
        }

        /**
         * Returns a builder preloaded with these values; changes to it do not reach this instance.
         */
        @NonNull
        Builder newBuilder() {
            return new Builder(this);
        }

        static class Builder {

            @NonNull
            private final List<String> testDevices;
            @Nullable
            private Date birthday;
            @Nullable
            private Gender gender;
            @Nullable
            private Location location;

            /**
             * Starts with no test devices and a null birthday, gender and location.
             */
            Builder() {
                testDevices = new ArrayList<>();
            }

            /**
             * The list is copied, so devices added here stay out of the origin; the Date and
             * Location objects are the origin's own, not copies.
             */
            Builder(@NonNull final LocalArgs origin) {
                testDevices = new ArrayList<>(origin.testDevices);
                birthday = origin.birthday;
                gender = origin.gender;
                location = origin.location;
            }

            /**
             * Duplicates are kept; the list is not checked for them.
             */
            @NonNull
            Builder addTestDevice(@NonNull String deviceId) {
                testDevices.add(deviceId);
                return this;
            }

            @NonNull
            Builder setBirthday(@Nullable Date birthday) {
                this.birthday = birthday;
                return this;
            }

            @NonNull
            Builder setGender(@Nullable Gender gender) {
                this.gender = gender;
                return this;
            }

            @NonNull
            Builder setLocation(@Nullable Location location) {
                this.location = location;
                return this;
            }

            @NonNull
            LocalArgs build() {
                // A copy, so test devices added to this builder later do not reach built args.
                return new LocalArgs(Collections.unmodifiableList(new ArrayList<>(testDevices)),
                        birthday, gender, location);
            }

        }

    }

    /**
     * The server-side part of the settings: only the ad unit id.
     */
    static class ServerArgs {

        @NonNull
        private final String adUnitId;

        private ServerArgs(@NonNull final String adUnitId) {
            this.adUnitId = adUnitId;
        }

        static class Builder {

            /**
             * Key in the server parameter map that holds the ad unit id.
             */
            @NonNull
            private static final String AD_UNIT_ID = "adunitid";

            @Nullable
            private String adUnitId;

            /**
             * Leaves the id null, so build throws; Args.Builder uses this when no server part was
             * set.
             */
            Builder() {
            }

            Builder(@NonNull final Map<String, String> params) {
                // A map without the key leaves the id null.
                this.adUnitId = params.get(AD_UNIT_ID);
            }

            @NonNull
            ServerArgs build() throws InvalidConfigurationException {
                // isEmpty covers both null and "". A map without the key gives the message
                // "Illegal parameter value adunitid=[null]".
                if (TextUtils.isEmpty(adUnitId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", AD_UNIT_ID, adUnitId));
                }
                return new ServerArgs(adUnitId);
            }

        }

    }

    /**
     * Joins the server and local builders; either may be left unset.
     */
    static class Builder {

        @Nullable
        private ServerArgs.Builder serverArgs;
        @Nullable
        private LocalArgs.Builder localArgs;

        @NonNull
        Builder setServerArgs(@Nullable final ServerArgs.Builder args) {
            this.serverArgs = args;
            return this;
        }

        @NonNull
        Builder setLocalArgs(@Nullable final LocalArgs.Builder args) {
            this.localArgs = args;
            return this;
        }

        /**
         * Any default builder is stored in the field, so a later build reuses it. The local part
         * is built first, and its build does not throw.
         */
        @NonNull
        Args build() throws InvalidConfigurationException {
            if (serverArgs == null) serverArgs = new ServerArgs.Builder();
            if (localArgs == null) localArgs = new LocalArgs.Builder();
            return new Args(localArgs.build(), serverArgs.build());
        }

    }

}
