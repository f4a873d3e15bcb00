/*
 * Builds the settings for one Facebook load from two sources. ServerArgs.Builder reads the
 * placement id from the server parameter map and rejects an empty one. LocalArgs.Builder collects
 * the test device hashes from the app. Args.Builder joins them, using empty builders for any part
 * not set, so a missing server part ends in InvalidConfigurationException.
 */
package com.privito.sdk.mediation.facebook;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.mediation.InvalidConfigurationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Combined Facebook settings: the placement id comes from the server, the test device hashes
 * from the app.
 */
class Args {

    /**
     * Not empty: ServerArgs.Builder.build checks it first.
     */
    @NonNull
    final String placementId;
    /**
     * The unmodifiable list built by LocalArgs.Builder, shared with that LocalArgs rather than
     * copied.
     */
    @NonNull
    final List<String> testDeviceIds;

    /**
     * Private: only Args.Builder.build creates instances, after both parts have built.
     */
    private Args(
            @NonNull final LocalArgs localArgs,
            @NonNull final ServerArgs serverArgs
    ) {
        placementId = serverArgs.placementId;
        testDeviceIds = localArgs.testDeviceIds;
    }

    static class LocalArgs {

        @NonNull
        final List<String> testDeviceIds;

        /**
         * Private: only Builder.build constructs one.
         */
        private LocalArgs(@NonNull List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
        }

        /**
         * A builder preloaded with these hashes; adding to it leaves this instance unchanged.
         */
        @NonNull
        Builder newBuilder() {
            return new Builder(this);
        }

        static class Builder {

            @NonNull
            private final List<String> testDeviceIds;

            Builder() {
                testDeviceIds = new ArrayList<>();
            }

            /**
             * The list is copied, so additions stay out of the origin.
             */
            Builder(@NonNull final LocalArgs origin) {
                testDeviceIds = new ArrayList<>(origin.testDeviceIds);
            }

            /**
             * Duplicates are kept.
             */
            @NonNull
            Builder addTestDevice(@NonNull String deviceHash) {
                testDeviceIds.add(deviceHash);
                return this;
            }

            @NonNull
            LocalArgs build() {
                // A copy, so test devices added to this builder later do not reach built args.
                return new LocalArgs(Collections.unmodifiableList(new ArrayList<>(testDeviceIds)));
            }

        }

    }

    static class ServerArgs {

        @NonNull
        private final String placementId;

        private ServerArgs(@NonNull final String placementId) {
            this.placementId = placementId;
        }

        static class Builder {

            /**
             * Key in the server parameter map that holds the placement id.
             */
            @NonNull
            private static final String PLACEMENT_ID = "placementid";

            @Nullable
            private String placementId;

            /**
             * Leaves the id null, so build throws; Args.Builder falls back to this when no server
             * part was set.
             */
            Builder() {
            }

            Builder(@NonNull final Map<String, String> params) {
                this.placementId = params.get(PLACEMENT_ID);
            }

            @NonNull
            ServerArgs build() throws InvalidConfigurationException {
                // isEmpty covers null and "". A map without the key gives "Illegal parameter value
                // placementid=[null]".
                if (TextUtils.isEmpty(placementId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", PLACEMENT_ID, placementId));
                }
                return new ServerArgs(placementId);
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

        /**
         * Defaults are stored in the fields, so a later build reuses them; the local part builds
         * first and does not throw.
         */
        @NonNull
        Args build() throws InvalidConfigurationException {
            if (serverArgs == null) serverArgs = new ServerArgs.Builder();
            if (localArgs == null) localArgs = new LocalArgs.Builder();
            return new Args(localArgs.build(), serverArgs.build());
        }

    }

}
