package com.privito.sdk.vast.processor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.privito.sdk.vast.model.VASTMediaFile;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the progressive (or unspecified delivery) mp4, 3gpp and webm files, which VideoView plays
 * once downloaded, and picks the one whose area is nearest the screen's; the lower bitrate wins a
 * tie.
 */
public class DefaultMediaPicker implements VASTMediaPicker {

    @NonNull
    private static final List<String> TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    private final long screenArea;

    public DefaultMediaPicker(@NonNull Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenArea = (long) metrics.widthPixels * metrics.heightPixels;
    }

    @Nullable
    @Override
    public VASTMediaFile pickVideo(List<VASTMediaFile> videoList) {
        VASTMediaFile best = null;
        for (VASTMediaFile file : videoList) {
            if (TextUtils.isEmpty(file.getValue()) || !TYPES.contains(file.getType())
                    || !(file.getDelivery().isEmpty() || "progressive".equals(file.getDelivery()))) {
                continue;
            }
            if (best == null || distance(file) < distance(best)
                    || (distance(file) == distance(best) && file.getBitrate() < best.getBitrate())) {
                best = file;
            }
        }
        return best;
    }

    private long distance(@NonNull VASTMediaFile file) {
        return Math.abs((long) file.getWidth() * file.getHeight() - screenArea);
    }

}
