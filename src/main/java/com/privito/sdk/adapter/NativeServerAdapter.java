/*
 * Fetches a native ad through the base class's server request, then passes the returned command,
 * the context and the logger to a ServerNativeAdapter and starts its load. Of the server adapters
 * shown, it is the only one that supports renderAdView. It forwards rendering, lifecycle and show
 * calls to the inner adapter once that adapter exists. Before the response arrives, those calls
 * are silently dropped.
 */
package com.privito.sdk.adapter;

import android.content.Context;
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
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.AdLoader;

public class NativeServerAdapter extends ServerAdapter implements NativeMediationAdapter {

    @NonNull
    private final MediationLogger logger;

    /**
     * Null until a response yields a command that ServerNativeAdapter accepts.
     */
    @Nullable
    private ServerNativeAdapter nativeAdapter;

    public NativeServerAdapter(@NonNull Context context, @NonNull ServerAdCommand command, @NonNull BannerConfig config, @NonNull MediationChain.Listener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException {
        super(context, command, config, listener);
        this.logger = logger;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (nativeAdapter != null) {
            nativeAdapter.onActivityPaused();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (nativeAdapter != null) {
            nativeAdapter.onActivityResumed();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        if (nativeAdapter != null) {
            nativeAdapter.onActivityDestroyed();
        }
    }

    @UiThread
    @Override
    public void showAd() {
        if (nativeAdapter != null) {
            nativeAdapter.showAd();
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        if (nativeAdapter != null) {
            // Called before the load completes, this leaves the view untouched instead of failing.
            nativeAdapter.renderAdView(adView, visibilityChecker, impressionOptions);
        }
    }

    @Override
    public void invalidateAd() {
        // Not used
    }

    @Override
    public void onLoadCompleted(@NonNull AdLoader.Loadable loadable) {
        super.onLoadCompleted(loadable);
        if (command == null) {
            // A response without a banner fails against the server command, because no show
            // command exists.
            listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
            return;
        }
        try {
            // Built from the base context; this adapter never holds an Activity.
            nativeAdapter = new ServerNativeAdapter(context, command, listener, logger);
        } catch (InvalidConfigurationException e) {
            // A rejected command ends the load with ERROR and leaves nativeAdapter null, so later
            // render and show calls do nothing.
            listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
            return;
        }
        nativeAdapter.loadAd();
    }
}
