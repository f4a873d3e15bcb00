/*
 * Fetches a banner through the base class's server request, then builds an MraidAdapter from the
 * returned command and the host container and starts its load. Pause, resume and show do nothing
 * until that inner adapter exists, and after that they are forwarded to it. Destroy first releases
 * the base loader, then destroys the inner adapter. The container is kept only to pass on when the
 * inner adapter is built.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.AdLoader;

public class MraidServerAdapter extends ServerAdapter {

    @NonNull
    private final ViewGroup container;

    @NonNull
    private final Activity activity;

    /**
     * Null until a response yields a command with non-empty HTML. The MraidAdapter constructor
     * throws otherwise, and this field stays null.
     */
    @Nullable
    private MraidAdapter mraidAdapter;

    public MraidServerAdapter(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull ServerAdCommand command, @NonNull BannerConfig config, @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        super(activity, command, config, listener);
        this.activity = activity;
        this.container = container;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (mraidAdapter != null) {
            mraidAdapter.onActivityPaused();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (mraidAdapter != null) {
            mraidAdapter.onActivityResumed();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        if (mraidAdapter != null) {
            mraidAdapter.onActivityDestroyed();
        }
    }

    @UiThread
    @Override
    public void showAd() {
        if (mraidAdapter != null) {
            // The inner showAd is empty; the banner is attached when its view reports loaded, not
            // here.
            mraidAdapter.showAd();
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // MRAID banners go into the container and never into a native view.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // Not used
    }

    @Override
    public void onLoadCompleted(@NonNull AdLoader.Loadable loadable) {
        super.onLoadCompleted(loadable);
        // No banner in the response fails the load against the server command, since no show
        // command is available.
        if (command == null) {
            listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
            return;
        }
        try {
            mraidAdapter = new MraidAdapter(activity, container, command, listener);
        } catch (InvalidConfigurationException e) {
            listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
            return;
        }
        // From here on, load results come from the inner adapter and are reported against the show
        // command rather than mediationCommand.
        mraidAdapter.loadAd();
    }
}
