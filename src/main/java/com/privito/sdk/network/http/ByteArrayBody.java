/*
 * Request body held in memory: a String is encoded as UTF-8, so the declared length is the byte
 * count, not the character count; for example, "héllo" gives 6.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class ByteArrayBody extends HttpBody {

    @NonNull
    private final byte[] content;
    @NonNull
    private final InputStream stream;

    public ByteArrayBody(@NonNull String content, @NonNull String contentType) throws UnsupportedEncodingException {
        this(content.getBytes("UTF-8"), contentType);
    }

    public ByteArrayBody(@NonNull byte[] content, @NonNull String contentType) {
        super(contentType, content.length);
        // Cloned, so later changes to the caller's array don't alter what writeTo sends, and every
        // writeTo call sends the same bytes.
        this.content = content.clone();
        this.stream = new ByteArrayInputStream(content);
    }

    @Override
    public void writeTo(@NonNull OutputStream out) throws IOException {
        out.write(content);
    }

}
