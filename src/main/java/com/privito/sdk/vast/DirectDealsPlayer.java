/*
 * Downloads a video from a URL into an app cache folder on a background thread, then opens a video
 * activity that plays the saved file. loadVideo posts a load request to a worker Handler on one
 * HandlerThread shared by all instances. At the same time it schedules a delayed error on the
 * main-thread UiHandler as a timeout. The worker replies to the UiHandler with a ready or error
 * message; the UiHandler reports only the first outcome to the listener and stores the file Uri.
 * play uses that Uri, registers a VastBroadcastReceiver for the activity's events and starts the
 * activity, while each construction also starts a task that deletes stale cache files.
 */
package com.privito.sdk.vast;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.privito.sdk.vast.util.NetworkTools;
import com.privito.sdk.vast.util.VASTLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class DirectDealsPlayer {

    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    /**
     * Serves twice: as the download's read timeout and as the delay of the timeout error that
     * loadVideo schedules, so a load with no reply within 30 seconds is reported as error 8.
     */
    private static final int FILE_LOADING_TIMEOUT = 30 * 1000;
    /**
     * ClearCacheTask deletes files in the cache folder that were last modified more than 12 hours
     * before it runs.
     */
    private static final long CACHE_TTL = TimeUnit.HOURS.toMillis(12);
    @NonNull
    private static final String CACHE_NAME = "privito-cache";
    /**
     * MSG_LOAD goes to the worker handler; MSG_ERROR and MSG_READY go back to the UiHandler,
     * carrying the error code in arg1 and the ready file Uri in obj.
     */
    private static final int MSG_LOAD = 100;
    private static final int MSG_ERROR = 101;
    private static final int MSG_READY = 102;
    /**
     * One worker looper serves every instance and is created lazily by the first constructor;
     * since all loads share its single thread, they run one after another in the order they were
     * sent.
     */
    @Nullable
    private static Looper sLooper = null;

    /**
     * Action of the local broadcasts that play listens for with a VastBroadcastReceiver.
     */
    @NonNull
    public static final String DIRECT_DEALS_EVENTS = "direct_deals_events";

    @NonNull
    private final Context context;
    @NonNull
    private final Handler workerHandler;
    @NonNull
    private final UiHandler uiHandler;
    @Nullable
    private final VASTPlayer.VASTPlayerListener listener;
    private final boolean closeButtonEnabled;

    @Nullable
    private Uri videoUri;
    /**
     * The HTML passed to loadVideo, which play forwards unchanged to the activity.
     */
    @Nullable
    private String html;
    /**
     * True from loadVideo until the UiHandler handles the first reply or the timeout; while it is
     * false, the UiHandler ignores messages.
     */
    private boolean loading;

    /**
     * Keeps a strong reference to the context for play, while the worker gets only a weak one. The
     * synchronized block on the class makes concurrent constructors start a single HandlerThread,
     * and later instances reuse its looper.
     */
    public DirectDealsPlayer(@NonNull Context context, boolean closeButtonEnabled, @Nullable VASTPlayer.VASTPlayerListener listener) {
        this.context = context;
        this.listener = listener;
        // Each new player starts a cache clearing run, which may overlap a load already running
        // for another player.
        new ClearCacheTask(context).execute();
        this.closeButtonEnabled = closeButtonEnabled;
        synchronized (DirectDealsPlayer.class) {
            if (sLooper == null) {
                final HandlerThread thread = new HandlerThread("DirectDealsPlayer");
                thread.start();
                sLooper = thread.getLooper();
            }
        }
        this.workerHandler = new WorkerHandler(context, sLooper);
        this.uiHandler = new UiHandler(Looper.getMainLooper());
    }

    /**
     * Gives a fresh empty file by deleting any existing one first. Returns false, after logging,
     * when the delete or the create fails or an IOException occurs; if the delete fails, no create
     * is attempted.
     */
    private static boolean createFile(@NonNull File file) {
        boolean result = false;
        try {
            if (file.exists() && !file.delete()) {
                VASTLog.e("Failed delete cache file [" + file + "]");
            } else if (!file.createNewFile()) {
                VASTLog.e("Failed create cache file [" + file + "]");
            } else {
                result = true;
            }
        } catch (IOException e) {
            VASTLog.e("Failed on cache file [" + file + "]", e);
        }
        return result;
    }

    @Nullable
    private static File getCacheDirectory(Context context) {
        File cacheDir = null;
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            VASTLog.e("Failed determine cache path");
        } else {
            dir = new File(dir, CACHE_NAME);
            // The cache clearing task and the worker may both create the folder at once; either
            // one's mkdirs makes it.
            if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
                VASTLog.e("Failed create cache path [" + dir + "]");
            } else {
                cacheDir = dir;
            }
        }
        return cacheDir;
    }

    /**
     * Payload of a MSG_LOAD message: the URL to fetch and the handler the worker answers on, so
     * the worker needs no reference to the player.
     */
    private static final class WorkerArgs {
        @NonNull
        private final String url;
        @NonNull
        private final Handler handler;

        private WorkerArgs(@NonNull String url, @NonNull Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        private void replyReady(@NonNull Uri uri) {
            handler.obtainMessage(MSG_READY, uri).sendToTarget();
        }

        private void replyError(int errorCode) {
            final Message msg = handler.obtainMessage(MSG_ERROR);
            msg.arg1 = errorCode;
            msg.sendToTarget();
        }
    }

    /**
     * Runs on the shared worker looper and holds the context weakly; if the context has been
     * collected, the load ends without a reply, and only the timeout scheduled by loadVideo
     * reports an error.
     */
    private static class WorkerHandler extends Handler {
        @NonNull
        private final WeakReference<Context> contextRef;

        public WorkerHandler(@NonNull Context context, @NonNull Looper looper) {
            super(looper);
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_LOAD) {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                final WorkerArgs args = (WorkerArgs) msg.obj;
                // With no network, error code 1 is sent right away, before any file is made.
                if (!NetworkTools.connectedToInternet(context)) {
                    args.replyError(1);
                    return;
                }
                final File cacheDir = getCacheDirectory(context);
                if (cacheDir == null) {
                    args.replyError(8);
                    return;
                }
                // The name is the current millis plus the last URL path segment: at time 123456, a
                // URL ending in /clips/ad.mp4 gives 123456ad.mp4, and a URL with no path segment
                // gives just 123456.
                final String name = Uri.parse(args.url).getLastPathSegment();
                final File file = new File(cacheDir, System.currentTimeMillis() + (name == null ? "" : name));
                boolean hasNoFile = !createFile(file);
                if (hasNoFile || !file.canWrite() || !file.canRead()) {
                    // Retry once before giving up on the cache file
                    boolean hasFile = createFile(file);
                    boolean canWrite = file.canWrite();
                    boolean canRead = file.canRead();
                    // The second createFile deletes whatever the first attempt left and creates
                    // the file again; if it still fails or the file is not readable and writable,
                    // error 8 is sent.
                    if (!hasFile || !canWrite || !canRead) {
                        if (!file.canWrite()) {
                            VASTLog.e("Can't write to cache file [" + file + "]");
                        }
                        if (!file.canRead()) {
                            VASTLog.e("Failed read cache file [" + file + "]");
                        }
                        args.replyError(8);
                        return;
                    }
                }
                URL url;
                HttpURLConnection connection = null;
                InputStream inStream = null;
                OutputStream outStream = null;
                try {
                    url = new URL(args.url);

                    try {
                        connection = (HttpURLConnection) url.openConnection();
                    } catch (InterruptedIOException e) {
                        VASTLog.i("HttpURLConnection opened already.");
                    }

                    // If openConnection threw InterruptedIOException, connection is null and the
                    // method returns without a reply, as with a null stream below; the timeout
                    // from loadVideo then reports error 8.
                    if (connection == null) {
                        return;
                    }
                    connection.setConnectTimeout(CONNECTION_TIMEOUT);
                    connection.setReadTimeout(FILE_LOADING_TIMEOUT);
                    // Disabling caches makes each load fetch from the network rather than the HTTP
                    // cache.
                    connection.setUseCaches(false);
                    connection.connect();
                    final InputStream tempStream = connection.getInputStream();
                    if (tempStream == null) {
                        return;
                    }
                    inStream = new BufferedInputStream(tempStream, 0x1000);
                    outStream = new FileOutputStream(file);
                    final byte[] data = new byte[0x1000];
                    int count;
                    // Copies in 4 KB chunks until read returns -1 at end of stream;
                    // FileOutputStream opened the file from its start, so it holds just the
                    // response body.
                    while ((count = inStream.read(data)) > 0) {
                        outStream.write(data, 0, count);
                    }
                    outStream.flush();
                    // The ready reply carries a file Uri pointing at the downloaded copy.
                    if (file.canRead()) {
                        args.replyReady(Uri.fromFile(file));
                    } else {
                        args.replyError(8);
                    }
                } catch (Exception e) {
                    VASTLog.e("Video banner loading error", e);
                    args.replyError(8);
                } finally {
                    // Closes the output, the input and then the connection; exceptions from
                    // closing are dropped because a reply has already been sent.
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Runs on the main looper and, as an inner class, reads and writes the player's loading and
     * videoUri fields directly.
     */
    private class UiHandler extends Handler {

        public UiHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only the first outcome of a load is reported: a reply after the timeout error is dropped.
            if (!loading) {
                return;
            }
            loading = false;
            switch (msg.what) {
                case MSG_ERROR:
                    // When the worker's error comes first, this removes the pending timeout so it
                    // cannot fire later; when the timeout itself is handled, nothing is left to
                    // remove.
                    removeMessages(MSG_ERROR);
                    if (listener != null) {
                        listener.vastError(msg.arg1);
                    }
                    break;
                case MSG_READY:
                    // A ready reply cancels the pending timeout before storing the Uri and
                    // notifying the listener.
                    removeMessages(MSG_ERROR);
                    videoUri = (Uri) msg.obj;
                    if (listener != null) {
                        listener.vastReady();
                    }
                    break;

            }
        }

    }

    /**
     * Deletes each file in the cache folder whose lastModified is older than now minus CACHE_TTL:
     * a file written 13 hours ago is removed, while one from 11 hours ago is kept. Files that fail
     * to delete are left in place.
     */
    private static class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        @NonNull
        private final Context context;

        private ClearCacheTask(@NonNull Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            VASTLog.d("start cache clearing");
            File cacheDir = getCacheDirectory(context);
            if (cacheDir != null) {
                File[] files = cacheDir.listFiles();
                // listFiles returns null on an I/O error; nothing is deleted then.
                if (files != null) {
                    for (File file : files) {
                        VASTLog.d("Check file: " + file);
                        if (file.exists() && (file.lastModified() < System.currentTimeMillis() - CACHE_TTL)) {
                            if (file.delete()) {
                                VASTLog.d("Deleting...");
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Marks the player as loading, hands the URL and the UiHandler to the worker, and schedules
     * error 8 after FILE_LOADING_TIMEOUT; the UiHandler reports whichever of the worker reply and
     * this timer it sees first.
     */
    public void loadVideo(String bannerUrl, String html) {
        this.html = html;
        loading = true;
        final Message msg = workerHandler.obtainMessage(MSG_LOAD, new WorkerArgs(bannerUrl, uiHandler));
        workerHandler.sendMessage(msg);
        // Report an error if loading does not finish in time
        final Message timer = uiHandler.obtainMessage(MSG_ERROR);
        timer.arg1 = 8;
        uiHandler.sendMessageDelayed(timer, FILE_LOADING_TIMEOUT);
    }

    /**
     * videoUri is set only by a ready reply, so before that it is still null here. The receiver for
     * DIRECT_DEALS_EVENTS is registered here, so only the player that plays hears the activity's
     * events; it is unregistered when a close or failure message arrives.
     */
    public void play() {
        VASTLog.d("play");
        LocalBroadcastManager.getInstance(context).registerReceiver(new VastBroadcastReceiver(this.listener), new IntentFilter(DIRECT_DEALS_EVENTS));
        // Passes the Uri stored by the ready reply, the HTML from loadVideo and the close button
        // flag into the activity intent.
        context.startActivity(VideoBannerActivity.buildIntent(context, videoUri, html, closeButtonEnabled));
    }

}
