/*
 * SHOW_AD command carrying one network's creative as HTML, a video URL, VAST markup or native
 * data, each of which may be null; the mediation token and network id go to MediationCommand.
 */
package com.privito.sdk.banner;

import android.support.annotation.Nullable;

import com.privito.sdk.mediation.NativeAdData;

public class ShowAdCommand extends MediationCommand {

    @Nullable
    protected final String html;
    @Nullable
    protected final String videoUrl;
    @Nullable
    protected final String vast;
    @Nullable
    protected final NativeAdData nativeData;

    public ShowAdCommand(@Nullable String mediationToken, String adNetworkId, @Nullable String html,
                         @Nullable String videoUrl, @Nullable String vast, @Nullable NativeAdData nativeData) {
        // Fixes the command type to SHOW_AD, so callers cannot pick another type.
        super(CommandType.SHOW_AD, mediationToken, adNetworkId);
        this.html = html;
        this.videoUrl = videoUrl;
        this.vast = vast;
        this.nativeData = nativeData;
    }

    @Nullable
    public String getHtml() {
        return html;
    }

    @Nullable
    public String getVideoUrl() {
        return videoUrl;
    }

    @Nullable
    public String getVast() {
        return vast;
    }

    @Nullable
    public NativeAdData getNativeData() {
        return nativeData;
    }

}
