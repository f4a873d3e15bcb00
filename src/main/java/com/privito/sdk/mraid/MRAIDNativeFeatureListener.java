package com.privito.sdk.mraid;

/**
 * Receives the device features an {@link MRAIDView} creative asks for; every call comes on the UI
 * thread.
 */
public interface MRAIDNativeFeatureListener {

    void mraidNativeFeatureCallTel(String url);

    /**
     * eventJSON is the creative's argument after JSON.stringify, already URL-decoded by
     * getQueryParameter.
     */
    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeaturePlayVideo(String url);

    /**
     * A link in the creative was followed or the creative called mraid.open(url).
     */
    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureStorePicture(String url);

    void mraidNativeFeatureSendSms(String url);
}
