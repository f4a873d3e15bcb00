/*
 * Defines a strategy for choosing one media file from a VAST list, possibly none.
 */
package com.privito.sdk.vast.processor;

import android.support.annotation.Nullable;

import com.privito.sdk.vast.model.VASTMediaFile;

import java.util.List;

public interface VASTMediaPicker {

    @Nullable
    VASTMediaFile pickVideo(List<VASTMediaFile> videoList);

}
