/*
 * Plays a server-supplied video ad through one of two players chosen at construction. A VAST
 * player is used when the command carries VAST markup; otherwise a direct-deals player is given a
 * video URL and HTML. Both players report through one VastPlayerListenerAdapter, which turns
 * player events into load, show, click, completion and close calls on the mediation listener.
 * loadAd and showAd go straight to the chosen delegate. Lifecycle callbacks do nothing here.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.vast.DirectDealsPlayer;
import com.privito.sdk.vast.VASTPlayer;

import java.util.Collections;

public class VideoAdapter implements VideoMediationAdapter {

    /**
     * Fixed at construction, so the player type cannot change for the life of the adapter.
     */
    @NonNull
    private final VideoPlayerDelegate delegate;

    /**
     * Declared as the general command type though a ShowAdCommand is stored. It is read only by
     * interruptLoadAd.
     */
    @NonNull
    private final MediationCommand command;

    @NonNull
    private final MediationChain.Listener listener;

    public VideoAdapter(@NonNull Context context, @NonNull ShowAdCommand command, boolean closeButtonEnabled, @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        // Built before the branch so that either delegate type receives the same listener bridge.
        VASTPlayer.VASTPlayerListener playerListener = new VastPlayerListenerAdapter(command, listener);
        // VAST takes priority. With VAST "x" and a video URL both set, the VAST player is used and
        // the URL is ignored. With no VAST, the URL and the HTML must both be non-empty; a URL
        // with empty HTML makes the constructor throw.
        if (!TextUtils.isEmpty(command.getVast())) {
            delegate = new VastPlayerDelegate(context, command.getVast(), closeButtonEnabled, playerListener);
        } else if (!TextUtils.isEmpty(command.getVideoUrl()) && !TextUtils.isEmpty(command.getHtml())) {
            delegate = new DirectDealsDelegate(context, command.getVideoUrl(), command.getHtml(), closeButtonEnabled, playerListener);
        } else {
            throw new InvalidConfigurationException("Received wrong video url or html for server video controller");
        }
        this.command = command;
        this.listener = listener;
    }

    /**
     * Pause, resume and destroy are not passed on; the players get no lifecycle calls from this
     * adapter.
     */
    @UiThread
    @Override
    public void onActivityPaused() {
    }

    @UiThread
    @Override
    public void onActivityResumed() {
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
    }

    @UiThread
    @Override
    public void loadAd() {
        delegate.loadVideo();
    }

    @Override
    public void interruptLoadAd(AdapterStatus result) {
        // Passes the caller's status through unchanged.
        listener.onLoadFailed(command, result);
    }

    @UiThread
    @Override
    public void showAd() {
        delegate.play();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // Not used
    }

    /**
     * Bridges player callbacks to the mediation listener, reporting every event against the same
     * show command.
     */
    private static class VastPlayerListenerAdapter implements VASTPlayer.VASTPlayerListener {

        @NonNull
        private final ShowAdCommand command;

        @NonNull
        private final MediationChain.Listener listener;

        public VastPlayerListenerAdapter(@NonNull ShowAdCommand command, @NonNull MediationChain.Listener listener) {
            this.command = command;
            this.listener = listener;
        }

        @Override
        public void vastReady() {
            listener.onLoadSucceeded(command);
        }

        @Override
        public void vastError(int errorcode) {
            // The player's error code is dropped, and every failure is reported as ERROR.
            listener.onLoadFailed(command, AdapterStatus.ERROR);
        }

        @Override
        public void vastShow() {
            // Shown and clicked events are reported with an empty string list.
            listener.onShown(command, Collections.<String>emptyList());
        }

        @Override
        public void vastClick() {
            listener.onClicked(command, Collections.<String>emptyList());
        }

        @Override
        public void vastComplete() {
            // Completion is reported separately from close, so a video can complete without being
            // closed.
            listener.onVideoCompleted(command);
        }

        @Override
        public void vastDismiss() {
            // not used
        }

        @Override
        public void vastClose() {
            listener.onClosed(command);
        }
    }

    /**
     * Hides which player is in use, so VideoAdapter calls play and loadVideo the same way for
     * both.
     */
    private interface VideoPlayerDelegate {

        void play();

        void loadVideo();

    }

    private static class VastPlayerDelegate implements VideoPlayerDelegate {

        /**
         * The markup is held until loadVideo hands it to the player; the constructor builds the
         * player without it.
         */
        @NonNull
        private final String xml;

        @NonNull
        private final VASTPlayer player;

        public VastPlayerDelegate(@NonNull Context context, @NonNull String xml, boolean closeButtonEnabled, @NonNull VASTPlayer.VASTPlayerListener listener) throws InvalidConfigurationException {
            this.xml = xml;
            player = new VASTPlayer(context, closeButtonEnabled, listener);
        }

        @Override
        public void play() {
            player.play();
        }

        @Override
        public void loadVideo() {
            player.loadVideo(xml);
        }
    }

    private static class DirectDealsDelegate implements VideoPlayerDelegate {

        /**
         * The URL and HTML are held until loadVideo passes both to the player together.
         */
        @NonNull
        private final String url;

        @NonNull
        private final String html;

        @NonNull
        private final DirectDealsPlayer player;

        public DirectDealsDelegate(@NonNull Context context, @NonNull String url, @NonNull String html, boolean closeButtonEnabled, @NonNull VASTPlayer.VASTPlayerListener listener) throws InvalidConfigurationException {
            this.url = url;
            this.html = html;
            player = new DirectDealsPlayer(context, closeButtonEnabled, listener);
        }

        @Override
        public void play() {
            player.play();
        }

        @Override
        public void loadVideo() {
            player.loadVideo(url, html);
        }
    }

}
