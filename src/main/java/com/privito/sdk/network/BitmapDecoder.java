/*
 * Turns an image stream into a Bitmap through BitmapFactory for the image loader.
 */
package com.privito.sdk.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.InputStream;

final class BitmapDecoder {
    /**
     * One static lock shared by every caller in the process.
     */
    private static final Object lock = new Object();

    // Decoding is serialized; an out-of-memory error yields null.
    @Nullable
    static Bitmap decodeStream(@NonNull InputStream stream) {
        Bitmap bitmap = null;
        synchronized (lock) {
            try {
                // BitmapFactory also returns null for data it cannot decode, so null covers both
                // failures.
                bitmap = BitmapFactory.decodeStream(stream, null, null);
            } catch (OutOfMemoryError ignore) { }
        }
        return bitmap;
    }
}
