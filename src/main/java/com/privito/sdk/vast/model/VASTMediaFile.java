package com.privito.sdk.vast.model;

import android.support.annotation.NonNull;

/**
 * One MediaFile of a VAST Linear creative: its URL and the attributes the picker weighs.
 */
public class VASTMediaFile {

    @NonNull
    private final String value;
    @NonNull
    private final String type;
    @NonNull
    private final String delivery;
    private final int width;
    private final int height;
    private final int bitrate;

    public VASTMediaFile(@NonNull String value, @NonNull String type, @NonNull String delivery, int width, int height, int bitrate) {
        this.value = value;
        this.type = type;
        this.delivery = delivery;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    /**
     * The media URL, the element's trimmed text.
     */
    @NonNull
    public String getValue() {
        return value;
    }

    /**
     * MIME type, such as video/mp4.
     */
    @NonNull
    public String getType() {
        return type;
    }

    /**
     * "progressive" or "streaming"; empty when the document leaves it out.
     */
    @NonNull
    public String getDelivery() {
        return delivery;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

}
