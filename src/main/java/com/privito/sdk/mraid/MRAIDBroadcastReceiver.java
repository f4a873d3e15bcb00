package com.privito.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.privito.sdk.mraid.internal.MRAIDLog;

/**
 * Hears the show, hide and click events {@link MraidActivity} sends as local broadcasts. It
 * registers itself through LocalBroadcastManager when built, so it is not in the manifest.
 */
@SuppressLint("Registered")
public class MRAIDBroadcastReceiver extends BroadcastReceiver {

    @NonNull
    static final String ACTION = "mraid_interstitial_events";
    @NonNull
    static final String EXTRA_MESSAGE = "message";
    @NonNull
    static final String MESSAGE_SHOW = "mraid_showed";
    @NonNull
    static final String MESSAGE_HIDE = "mraid_hidden";
    @NonNull
    static final String MESSAGE_CLICK = "mraid_clicked";

    @NonNull
    private final Context context;
    @NonNull
    private final Listener listener;

    public MRAIDBroadcastReceiver(@NonNull Context context, @NonNull Listener listener) {
        // Holds the application context, so a receiver kept past an activity does not keep that
        // activity alive.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // Registered on construction, so each receiver built must later call unregister() or it
        // stays registered with the process-wide LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * Sends one event to every registered receiver.
     */
    static void send(@NonNull Context context, @NonNull String message) {
        MRAIDLog.d("MRAID activity sent message [" + message + "]");
        // Local broadcasts stay in this process. Every receiver registered for ACTION hears each
        // message, not only the one that started a given activity.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(EXTRA_MESSAGE, message));
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        final String message = intent.getStringExtra(EXTRA_MESSAGE);
        switch (message) {
            case MESSAGE_SHOW:
                listener.mraidInterstitialShow();
                break;
            case MESSAGE_HIDE:
                listener.mraidInterstitialHide();
                break;
            case MESSAGE_CLICK:
                listener.mraidInterstitialClick();
                break;
            default:
                MRAIDLog.d("Unknown message [" + message + "]");
        }
    }

    public interface Listener {

        /**
         * The interstitial has loaded and is on screen.
         */
        void mraidInterstitialShow();

        /**
         * The interstitial was closed without a click.
         */
        void mraidInterstitialHide();

        /**
         * A link in the interstitial was opened; the interstitial has closed.
         */
        void mraidInterstitialClick();
    }
}
