/*
 * Shows an MRAID banner inside a host container. loadAd creates an MRAIDView from the command's
 * HTML and reports the load as started. When the view reports it has loaded, the adapter places it
 * in the container and reports success and display together. A browser-open request from the
 * creative opens the URL and counts as a click once per adapter, and a close request is reported
 * as closed. Expand and most native features are ignored, and resize returns false. Lifecycle
 * calls pause, resume or destroy the view while it exists.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.mraid.MRAIDNativeFeatureListener;
import com.privito.sdk.mraid.MRAIDView;
import com.privito.sdk.mraid.MRAIDViewListener;
import com.privito.sdk.utils.BrowserUtils;

import java.util.Collections;

/**
 * Mediation adapter handling MRAID banner ads.
 */
public class MraidAdapter implements StandardMediationAdapter, MRAIDNativeFeatureListener, MRAIDViewListener {

    @NonNull
    private final Activity activity;

    @NonNull
    private final ViewGroup container;

    @NonNull
    private final ShowAdCommand command;

    /**
     * Null before loadAd and again after invalidateAd or onActivityDestroyed, which is why every
     * use is null-checked.
     */
    @Nullable
    private MRAIDView mraidView;

    @NonNull
    private final MediationChain.Listener listener;

    /**
     * Set on the first browser open and never cleared, so each adapter instance reports at most
     * one click.
     */
    private boolean browserOpened;

    public MraidAdapter(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull ShowAdCommand command, @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        this.activity = activity;
        this.container = container;
        this.command = command;
        // HTML is the only content source for the view, so null or empty HTML is rejected before
        // the adapter can be used.
        if (command.getHtml() == null || command.getHtml().isEmpty()) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        }
        this.listener = listener;
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (mraidView != null) {
            mraidView.onResume();
        }
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (mraidView != null) {
            mraidView.onPause();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
        // Runs even when no view was ever created, for example when destroy comes before loadAd.
        BrowserUtils.release();
    }

    @UiThread
    @Override
    public void loadAd() {
        mraidView = new MRAIDView(
                activity,
                null,
                command.getHtml(),
                this,
                this,
                false
        );
        // Only the start is reported here; success comes later from mraidViewLoaded.
        listener.onLoadStarted(command, NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd(AdapterStatus result) {
        listener.onLoadFailed(command, result);
    }

    @Override
    public void invalidateAd() {
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
    }

    @UiThread
    @Override
    public void showAd() {
        // EMPTY
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void mraidViewLoaded(MRAIDView view) {
        // When the container is hidden, the loaded view is neither attached nor reported, so no
        // success or shown event follows for this load.
        if (container.getVisibility() != View.VISIBLE) return;
        // Clearing first leaves the new view as the container's only child.
        container.removeAllViews();
        container.addView(view);
        listener.onLoadSucceeded(command);
        // Shown is reported right after success because the view is already attached to a visible
        // container.
        listener.onShown(command, Collections.<String>emptyList());
    }

    @Override
    public void mraidViewExpand(MRAIDView view) {
        // not used
    }

    @Override
    public void mraidViewClose(MRAIDView view) {
        listener.onClosed(command);
    }

    @Override
    public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY) {
        // Returns false for every resize request, whatever its size or offset.
        return false;
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        // not used
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        // not used
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        // not used
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // The URL opens on every call, but only the first call reports a click.
        BrowserUtils.openUrl(activity, url, null, null);
        if (!browserOpened) {
            browserOpened = true;
            listener.onClicked(command, Collections.<String>emptyList());
        }
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        // not used
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        // not used
    }

}
