package com.vungle.publisher;

/**
 * Stand-in for the Vungle callbacks (not the real SDK). The stand-in calls them on the main
 * thread.
 */
public interface EventListener {

    void onAdEnd(boolean wasCallToActionClicked);

    void onAdStart();

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);
}
