package com.privito.sdk.consts;

import android.support.annotation.Nullable;

/**
 * The ad formats; the name is what the server and CallbackService's intents carry.
 */
public enum BannerType {
    STANDARD, FULLSCREEN, VIDEO, NATIVE;

    /**
     * @return the type with this name, or null for an unknown or missing name.
     */
    @Nullable
    public static BannerType parse(@Nullable String name) {
        for (BannerType type : values()) {
            // Exact, case-sensitive match on the constant name; a null name matches nothing, since
            // equals(null) is false.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
