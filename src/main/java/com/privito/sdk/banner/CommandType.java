/*
 * Kinds of mediation step, parsed from text by fromValue.
 */
package com.privito.sdk.banner;

import android.support.annotation.Nullable;

public enum CommandType {
    GET_CLIENT_AD,
    GET_SERVER_AD,
    SHOW_AD,
    UNKNOWN;

    @Nullable
    public static CommandType fromValue(@Nullable String value) {
        for (CommandType type : CommandType.values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
