package com.privito.sdk.mediation;

/**
 * Banner sizes in dp; the interstitial size means the whole screen, its numbers are not read.
 */
public enum BannerSize {
    BANNER_SIZE_320x50(320, 50), BANNER_SIZE_728x90(728, 90), BANNER_SIZE_INTERSTITIAL(0, 0);

    /**
     * Width and height are in dp, not pixels.
     */
    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
