/*
 * Static stream helpers. readBytes drains a stream fully into memory without closing it, so
 * callers close it afterwards, for example with closeQuietly in a finally block.
 */
package com.privito.sdk.utils;

import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        // Stops only at -1, the end of the stream; from each 8192-byte read, only the counted
        // bytes are copied.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        // Null is ignored and an IOException from close is swallowed, while other exceptions still
        // propagate.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
