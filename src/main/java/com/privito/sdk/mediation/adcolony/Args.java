/*
 * Holds the settings AdColonyVideoMediationAdapter needs to configure the SDK, merged from two
 * sources. ServerArgs is read from a request's parameter map and rejects a missing app id, zone id
 * or zone list. LocalArgs carries the store name and app version and fills blanks with defaults.
 * Args.Builder combines one builder of each, substituting empty builders when either is unset, and
 * its build throws InvalidConfigurationException only when the server part is invalid.
 */
package com.privito.sdk.mediation.adcolony;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.mediation.InvalidConfigurationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Args {

    @NonNull
    final String appId;
    @NonNull
    final String zoneId;
    @NonNull
    final List<String> zoneIds;
    @NonNull
    final String store;
    @NonNull
    final String version;

    private Args(
            @NonNull final LocalArgs localArgs,
            @NonNull final ServerArgs serverArgs
    ) {
        appId = serverArgs.appId;
        zoneId = serverArgs.zoneId;
        zoneIds = serverArgs.zoneIds;
        store = localArgs.store;
        version = localArgs.version;
    }

    @NonNull
    public String[] getZoneIds() {
        // Copies the list into a new array, the form passed to AdColony.configure.
        return zoneIds.toArray(new String[zoneIds.size()]);
    }

    static class LocalArgs {

        @NonNull
        final String store;
        @NonNull
        final String version;

        private LocalArgs(@NonNull String store, @NonNull String version) {
            this.store = store;
            this.version = version;
        }

        @NonNull
        Builder newBuilder() {
            return new Builder(this);
        }

        static class Builder {

            @Nullable
            private String store;
            @Nullable
            private String version;

            Builder() {
            }

            /**
             * Copies both values, so the new builder can change them without affecting origin.
             */
            public Builder(@NonNull final LocalArgs origin) {
                this.store = origin.store;
                this.version = origin.version;
            }

            @NonNull
            Builder setStore(@Nullable String store) {
                this.store = store;
                return this;
            }

            @NonNull
            Builder setVersion(@Nullable String version) {
                this.version = version;
                return this;
            }

            @NonNull
            LocalArgs build() {
                // TextUtils.isEmpty treats null and "" alike, so either becomes "google" or "1.0".
                // The defaults are written back into the builder, so a reused builder keeps them.
                if (TextUtils.isEmpty(store)) store = "google";
                if (TextUtils.isEmpty(version)) version = "1.0";
                return new LocalArgs(store, version);
            }

        }

    }

    static class ServerArgs {

        @NonNull
        private final String appId;
        @NonNull
        private final String zoneId;
        @NonNull
        private final List<String> zoneIds;

        private ServerArgs(
                @NonNull final String appId,
                @NonNull final String zoneId,
                @NonNull final List<String> zoneIds
        ) {
            this.appId = appId;
            this.zoneId = zoneId;
            // Kept as an unmodifiable view, so the zone list cannot be changed through ServerArgs
            // or Args.
            this.zoneIds = Collections.unmodifiableList(zoneIds);
        }

        static class Builder {

            @NonNull
            private static final String APP_ID = "appid";
            @NonNull
            private static final String ZONE_ID = "zoneid";
            @NonNull
            public static final String ZONES_IDS = "allZoneIds";

            @Nullable
            private String appId;
            @Nullable
            private String zoneId;
            @Nullable
            private List<String> zoneIds;

            Builder() {
            }

            /**
             * A key missing from the map leaves its field null, and build then rejects it.
             */
            Builder(@NonNull final Map<String, String> params) {
                this.appId = params.get(APP_ID);
                this.zoneId = params.get(ZONE_ID);
                this.zoneIds = parseZoneIds(params.get(ZONES_IDS));
            }

            @NonNull
            private static List<String> parseZoneIds(@Nullable final String ids) {
                // Example: "z1,z2" gives [z1, z2], and an absent value gives an empty list that
                // build rejects. Entries are not trimmed, so "z1, z2" keeps a leading space on the
                // second id.
                return (ids == null)
                        ? Collections.<String>emptyList()
                        : Arrays.asList(ids.split(","));
            }

            @NonNull
            ServerArgs build() throws InvalidConfigurationException {
                // Example message: an absent app id gives "Illegal parameter value appid=[null]".
                if (TextUtils.isEmpty(appId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", APP_ID, appId));
                }
                if (TextUtils.isEmpty(zoneId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", ZONE_ID, zoneId));
                }
                if (zoneIds == null || zoneIds.isEmpty()) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", ZONES_IDS, zoneIds));
                }
                return new ServerArgs(appId, zoneId, zoneIds);
            }

        }

    }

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

        @NonNull
        Args build() throws InvalidConfigurationException {
            // An unset server builder has no values and always fails in build; an unset local
            // builder yields the defaults "google" and "1.0".
            if (serverArgs == null) serverArgs = new ServerArgs.Builder();
            if (localArgs == null) localArgs = new LocalArgs.Builder();
            return new Args(localArgs.build(), serverArgs.build());
        }

    }

}
