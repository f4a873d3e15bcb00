/*
 * Holds a validated mobile country and network code pair. Construction throws unless both are
 * digit strings of the accepted lengths.
 */
package com.privito.sdk.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MccMnc {
    @NonNull public final String mnc;
    @NonNull public final String mcc;

    public MccMnc(@Nullable String mcc, @Nullable String mnc) throws IllegalArgumentException {
        if (mcc == null || !isDigitsOnly(mcc) || mcc.length() != 3) {
            throw new IllegalArgumentException("MCC must be digits only and have 3 chars length.");
        }
        // MNC accepts two or three digits. For example, "01" and "410" pass, while "1" and "4100"
        // throw.
        if (mnc == null || !isDigitsOnly(mnc) || (mnc.length() > 3 || mnc.length() < 2)) {
            throw new IllegalArgumentException("MNC must be digits only and have from 2 to 3 chars length.");
        }
        this.mcc = mcc;
        this.mnc = mnc;
    }

    private static boolean isDigitsOnly(@NonNull CharSequence s) {
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0–9. An empty
            // string counts as digits only, but the length checks reject it.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
