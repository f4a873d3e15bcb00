/*
 * Wraps ready MRAID HTML as a fullscreen mediation adapter. Loading reports success at once
 * because the HTML already sits in the command, and showing opens MraidActivity with that HTML.
 * The broadcast receiver relays the activity's show, hide and click events back to the mediation
 * listener. invalidateAd unregisters the receiver and runs on destroy, on interrupted load, on
 * hide and on click.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.mraid.MRAIDBroadcastReceiver;
import com.privito.sdk.mraid.MraidActivity;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.Collections;

public class MraidFullscreenAdapter implements FullscreenMediationAdapter, MRAIDBroadcastReceiver.Listener {

    @NonNull
    private final Activity activity;
    @NonNull
    private final ShowAdCommand showAdCommand;
    @NonNull
    private final MediationChain.Listener mediationListener;

    @Nullable
    private MRAIDBroadcastReceiver broadcastReceiver;
    private boolean clicked;

    public MraidFullscreenAdapter(@NonNull Activity activity, @NonNull ShowAdCommand showAdCommand,
                                  @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        this.activity = activity;
        this.showAdCommand = showAdCommand;
        // Null or empty HTML is rejected here, so loadAd can report success without checking it.
        if (showAdCommand.getHtml() == null || showAdCommand.getHtml().isEmpty()) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        }
        this.mediationListener = listener;
        // The receiver is set up once per adapter; after invalidateAd nulls it, no later call
        // creates another.
        this.broadcastReceiver = new MRAIDBroadcastReceiver(activity, this);
    }

    @UiThread
    public void onActivityPaused() {
        // do nothing
    }

    @UiThread
    public void onActivityResumed() {
        // do nothing
    }

    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    public void loadAd() {
        // Start and success are reported back to back, with no asynchronous work in between.
        mediationListener.onLoadStarted(showAdCommand, NetworkTimeout.STANDARD);
        mediationListener.onLoadSucceeded(showAdCommand);
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        invalidateAd();
        mediationListener.onLoadFailed(showAdCommand, status);
    }

    public void invalidateAd() {
        // The null check makes repeated calls harmless, since destroy, hide, click and interrupted
        // loads can each reach it.
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister();
            broadcastReceiver = null;
        }
    }

    @UiThread
    public void showAd() {
        String html = showAdCommand.getHtml();
        // If MraidActivity is not declared in the manifest, the failure is only logged and no
        // listener callback fires.
        if (!TextUtils.isEmpty(html)) {
            try {
                activity.startActivity(MraidActivity.buildIntent(activity, html));
            } catch (ActivityNotFoundException exception) {
                PrivitoLogger.warn("MraidActivity not found. Did you declare MraidActivity in your manifest?");
            }
        }
    }

    @UiThread
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void mraidInterstitialShow() {
        // This adapter passes no tracking URLs on shown or click.
        mediationListener.onShown(showAdCommand, Collections.<String>emptyList());
    }

    @Override
    public void mraidInterstitialHide() {
        invalidateAd();
        mediationListener.onClosed(showAdCommand);
    }

    @Override
    public void mraidInterstitialClick() {
        // The clicked flag lets only the first click report; that click also reports the ad
        // closed, after the receiver is already unregistered.
        invalidateAd();
        if (!clicked) {
            mediationListener.onClicked(showAdCommand, Collections.<String>emptyList());
            mediationListener.onClosed(showAdCommand);
            clicked = true;
        }
    }
}
