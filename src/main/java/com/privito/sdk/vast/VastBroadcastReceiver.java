/*
 * Turns local broadcasts from the video activity into listener callbacks, with the string extra
 * "message" selecting click, close, complete, error or show. DirectDealsPlayer.play registers one
 * instance per playback under DIRECT_DEALS_EVENTS. Close and failure unregister it; the other
 * messages leave it registered.
 */
package com.privito.sdk.vast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.privito.sdk.vast.util.VASTLog;

/**
 * Silences the lint warning for a receiver missing from the manifest, since instances are
 * registered at run time through LocalBroadcastManager.
 */
@SuppressLint("Registered")
public class VastBroadcastReceiver extends BroadcastReceiver {

    @NonNull
    public static final String MESSAGE_CLICK = "video_clicked";
    @NonNull
    public static final String MESSAGE_SHOW = "video_showed";
    @NonNull
    public static final String MESSAGE_DISMISS = "video_dismissed";
    @NonNull
    public static final String MESSAGE_CLOSE = "video_closed";
    @NonNull
    public static final String MESSAGE_ERROR = "video_failed";
    @NonNull
    public static final String MESSAGE_COMPLETE = "video_completed";

    /**
     * May be null; every callback is guarded, so events are then only logged, and close and
     * failure still unregister the receiver.
     */
    @Nullable
    private final VASTPlayer.VASTPlayerListener listener;

    public VastBroadcastReceiver(@Nullable VASTPlayer.VASTPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        final String message = intent.getStringExtra("message");
        VASTLog.d("Direct deals receiver got message: " + message);
        switch (message) {
            case MESSAGE_CLICK:
                if (listener != null) {
                    listener.vastClick();
                }
                break;
            case MESSAGE_CLOSE:
                if (listener != null) {
                    listener.vastClose();
                }
                // Closing and failure end the playback and unregister the receiver. After them,
                // later events for this player are no longer delivered.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                break;
            case MESSAGE_COMPLETE:
                if (listener != null) {
                    listener.vastComplete();
                }
                break;
            case MESSAGE_ERROR:
                if (listener != null) {
                    // A failure inside the activity is reported as error code 7, a different code
                    // from those the player's loading sends.
                    listener.vastError(7);
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                break;
            case MESSAGE_SHOW:
                if (listener != null) {
                    listener.vastShow();
                }
                break;
            // Dismiss has no callback and shares the default branch, so it is logged as unknown
            // like any unrecognised message.
            case MESSAGE_DISMISS:
            default:
                VASTLog.d("Unknown message [" + message + "]");
        }
    }

}
