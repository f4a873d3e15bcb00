/*
 * Fetches a video ad through the base class's server request, then builds a VideoAdapter from the
 * returned command and the stored close-button flag and starts its load. Pause, resume, destroy
 * and show are forwarded to that inner adapter once it exists. Before then they are ignored.
 * Destroy releases the base loader before the inner adapter.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.AdLoader;

public class VideoServerAdapter extends ServerAdapter {

    @NonNull
    private final Activity activity;

    /**
     * Package-visible and fixed at construction. It is passed unchanged to the VideoAdapter built
     * after the response.
     */
    final boolean closeButtonEnabled;

    /**
     * Null until a response yields a command with usable VAST, or with a video URL and HTML.
     */
    @Nullable
    private VideoAdapter videoAdapter;

    public VideoServerAdapter(@NonNull Activity activity, @NonNull ServerAdCommand command, @NonNull BannerConfig config, boolean closeButtonEnabled, @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        super(activity, command, config, listener);
        this.activity = activity;
        this.closeButtonEnabled = closeButtonEnabled;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (videoAdapter != null) {
            videoAdapter.onActivityPaused();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (videoAdapter != null) {
            videoAdapter.onActivityResumed();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        if (videoAdapter != null) {
            videoAdapter.onActivityDestroyed();
        }
    }

    @UiThread
    @Override
    public void showAd() {
        if (videoAdapter != null) {
            videoAdapter.showAd();
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Video is played through showAd and is never rendered into a native view.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // Not used
    }

    @Override
    public void onLoadCompleted(@NonNull AdLoader.Loadable loadable) {
        super.onLoadCompleted(loadable);
        // An empty response reports ERROR against the server command, because no show command
        // exists.
        if (command == null) {
            listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
            return;
        }
        try {
            // VideoAdapter picks VAST or URL-plus-HTML from the command. A command with neither
            // makes it throw, and that is reported here as ERROR.
            videoAdapter = new VideoAdapter(activity, command, closeButtonEnabled, listener);
        } catch (InvalidConfigurationException e) {
            listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
            return;
        }
        // Player readiness or failure then arrives through the listener bridge, keyed by the show
        // command.
        videoAdapter.loadAd();
    }
}
