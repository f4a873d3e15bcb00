package com.privito.sdk.mraid;

/**
 * Receives the state changes of an {@link MRAIDView}; every call comes on the UI thread.
 */
public interface MRAIDViewListener {

    /**
     * The ad page has finished loading and mraid is ready; called once per view.
     */
    void mraidViewLoaded(MRAIDView view);

    /**
     * The creative called mraid.expand().
     */
    void mraidViewExpand(MRAIDView view);

    /**
     * The creative called mraid.close().
     */
    void mraidViewClose(MRAIDView view);

    /**
     * The creative called mraid.resize() with its resize properties.
     *
     * @return false to refuse the resize, which reports an error to the creative.
     */
    boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY);
}
