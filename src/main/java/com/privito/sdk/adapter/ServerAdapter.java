/*
 * Base for adapters whose ad comes from a second server request. The constructor builds a
 * GetAdCall from the command's mediation token and request data. loadAd runs that call on a lazily
 * created AdLoader with this object as the callback. onLoadCompleted stores the returned banner in
 * command, and subclasses override it, call super first, then build their inner adapter from
 * command. Cancellation, I/O errors and interrupts all end in onLoadFailed against
 * mediationCommand.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.network.AdLoader;
import com.privito.sdk.network.GetAdCall;

import java.io.IOException;

public abstract class ServerAdapter implements FullscreenMediationAdapter, StandardMediationAdapter, VideoMediationAdapter, AdLoader.LoadCallback {

    @NonNull
    protected final ServerAdCommand mediationCommand;

    /**
     * Set only by onLoadCompleted. It is null before the response arrives and also when the
     * response carried no banner.
     */
    @Nullable
    protected ShowAdCommand command;

    @NonNull
    protected final BannerConfig bannerConfig;

    @NonNull
    protected final MediationChain.Listener listener;

    @NonNull
    protected final Context context;

    @NonNull
    private final AdLoader.Loadable loadable;

    @Nullable
    private AdLoader loader;

    public ServerAdapter(@NonNull Context context, @NonNull ServerAdCommand command, @NonNull BannerConfig config, @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        // Null or empty request data makes the constructor throw, so an adapter never exists
        // without a request payload.
        if (TextUtils.isEmpty(command.getRequestData())) {
            throw new InvalidConfigurationException("Not all mandatory parameters are present");
        }

        mediationCommand = command;
        bannerConfig = config;
        this.listener = listener;
        this.context = context;
        loadable = new GetAdCall(this.context, this.bannerConfig, command.getMediationToken(), command.getRequestData());
    }

    @CallSuper
    @UiThread
    @Override
    public void onActivityDestroyed() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @CallSuper
    @UiThread
    @Override
    public void loadAd() {
        // Every call starts the same loadable. getLoader reuses the current loader unless
        // onActivityDestroyed or interruptLoadAd released it.
        getLoader().startLoading(loadable, this);
    }

    @Override
    public void interruptLoadAd(AdapterStatus result) {
        // The request in flight is stopped, so no later completion builds the inner adapter.
        if (loader != null) {
            loader.release();
            loader = null;
        }
        listener.onLoadFailed(mediationCommand, result);
    }

    @CallSuper
    @Override
    public void onLoadCompleted(@NonNull AdLoader.Loadable loadable) {
        // The cast assumes a GetAdCall; the only loadable this class starts is the one built in
        // the constructor.
        command = ((GetAdCall) loadable).getBanner();
    }

    @Override
    public void onLoadCanceled(@NonNull AdLoader.Loadable loadable) {
        // Cancellation and I/O errors are not told apart; both report ERROR.
        listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
    }

    @Override
    public void onLoadError(@NonNull AdLoader.Loadable loadable, IOException e) {
        listener.onLoadFailed(mediationCommand, AdapterStatus.ERROR);
    }

    @NonNull
    private AdLoader getLoader() {
        // Created lazily on first load, and created again after a release has cleared it.
        if (loader == null) {
            loader = new AdLoader("Privito_Loader_ServerAdMediation");
        }
        return loader;
    }

}
