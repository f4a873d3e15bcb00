/*
 * Holds a country and a language code, dropping any value that is not exactly two ASCII letters.
 */
package com.privito.sdk.device;

import android.support.annotation.Nullable;

import java.util.regex.Pattern;

public class DeviceLocale {

    private static final Pattern TWO_LETTER_PATTERN = Pattern.compile("[A-Za-z]{2}");

    @Nullable
    public final String country;

    @Nullable
    public final String language;

    DeviceLocale(@Nullable String country, @Nullable String language) {
        this.country = isValidCode(country) ? country : null;
        this.language = isValidCode(language) ? language : null;
    }

    /**
     * Example: "US" and "en" pass, while "", "USA" or "419" fail and are stored as null.
     */
    static boolean isValidCode(@Nullable CharSequence text) {
        return (text != null) && TWO_LETTER_PATTERN.matcher(text).matches();
    }

}
