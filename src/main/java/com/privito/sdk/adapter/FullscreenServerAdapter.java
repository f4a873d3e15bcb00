/*
 * Fetches a fullscreen ad in two stages: the base class runs the server request, then the returned
 * command is handed to an MraidFullscreenAdapter, which loads and shows the ad. Pause, resume,
 * destroy and show calls are forwarded to that inner adapter once it exists. Until then they are
 * ignored, so calls that arrive while the server request is still running have no effect.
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

public class FullscreenServerAdapter extends ServerAdapter {

    @NonNull
    private final Activity activity;

    @Nullable
    private MraidFullscreenAdapter fullscreenAdapter;

    public FullscreenServerAdapter(@NonNull Activity activity, @NonNull ServerAdCommand command, @NonNull BannerConfig config, @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        super(activity, command, config, listener);
        this.activity = activity;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (fullscreenAdapter != null) {
            fullscreenAdapter.onActivityPaused();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (fullscreenAdapter != null) {
            fullscreenAdapter.onActivityResumed();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        // Base teardown runs first, so the server loader is released before the inner adapter is
        // destroyed.
        super.onActivityDestroyed();
        if (fullscreenAdapter != null) {
            fullscreenAdapter.onActivityDestroyed();
        }
    }

    @UiThread
    @Override
    public void showAd() {
        if (fullscreenAdapter != null) {
            fullscreenAdapter.showAd();
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Fullscreen ads are shown through showAd and are never rendered into a native view.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // Not used
    }

    @Override
    public void onLoadCompleted(@NonNull AdLoader.Loadable loadable) {
        super.onLoadCompleted(loadable);
        // A null command means the response carried no banner. Failure is reported against the
        // server command because no show command exists yet.
        if (command == null) {
            listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
            return;
        }
        try {
            fullscreenAdapter = new MraidFullscreenAdapter(activity, command, listener);
        } catch (InvalidConfigurationException e) {
            listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
            return;
        }
        // The inner load is the second stage, and its events reach the same listener keyed by the
        // show command.
        fullscreenAdapter.loadAd();
    }
}
