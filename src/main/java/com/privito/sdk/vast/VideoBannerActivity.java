/*
 * Plays a video full screen, then replaces it with an HTML end card that has replay and close
 * buttons, and reports each stage as an in-process local broadcast. buildIntent packs the video
 * URI, the HTML and the close-button flag, and onCreate reads them back before building the views.
 * The root layout stacks the browser container under the video container. Completion removes the
 * video container to reveal the browser, and replay adds it back. A Handler reposts a runnable
 * each second to show the seconds left, and isCompleted and isClicked keep the complete and click
 * events to one each.
 */
package com.privito.sdk.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.privito.sdk.vast.util.VASTLog;

/**
 * Video activity, it shows video and HTML code
 */
public class VideoBannerActivity extends Activity {

    /**
     * Video URI key
     */
    @NonNull
    private final static String VIDEO_URL = "VIDEO_URL";
    /**
     * Html Body key
     */
    @NonNull
    private final static String HTML_BODY = "HTML_BODY";
    /**
     * Enable close button key
     */
    @NonNull
    private final static String CLOSE_BUTTON_ENABLED = "CLOSE_BUTTON_ENABLED";
    /**
     * If video already completed
     */
    private boolean isCompleted;
    /**
     * If video already clicked
     */
    private boolean isClicked;
    /**
     * Video view
     */
    private VideoView videoView;
    /**
     * Timer about how much time left to play video
     */
    private TextView videoTimer;
    /**
     * Video URI
     */
    private Uri videoUri;
    /**
     * If show close button
     */
    private boolean closeButtonEnabled;
    /**
     * Html Body
     */
    private String htmlBody;
    /**
     * Container for web view
     */
    private RelativeLayout mainBrowserView;
    /**
     * Container for video
     */
    private RelativeLayout mainVideoView;
    /**
     * Contains all containers
     */
    private RelativeLayout mainRootView;
    /**
     * Handler, to run update timer
     */
    @NonNull
    private final Handler handler = new Handler();
    /**
     * Runnable for update timer
     */
    @NonNull
    private final Runnable updateTimerThread = new Runnable() {
        public void run() {
            // Integer division truncates, e.g. duration 30000 ms and position 12400 ms give 17600
            // / 1000 = 17; the same count picks the plural form and fills the text.
            int secondsLeft = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
            videoTimer.setText(getResources().getQuantityString(R.plurals.timeout_for_video, secondsLeft, secondsLeft));
            // Reposting itself keeps the countdown ticking every second until a removeCallbacks
            // call in onPrepared, onCompletion or onPause stops it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Build Intent for current activity
     *
     * @param context     Application context
     * @param videoUrl    Video url
     * @param htmlBody    Html code
     * @param closeButton if enabled close button
     * @return Video activity intent
     */
    @NonNull
    public static Intent buildIntent(@NonNull final Context context, @NonNull final Uri videoUrl,
                                     @NonNull final String htmlBody, final boolean closeButton) {
        // Uri is Parcelable, so it travels through the Parcelable putExtra overload and onCreate
        // reads it with getParcelableExtra.
        return new Intent(context, VideoBannerActivity.class)
                .putExtra(VIDEO_URL, videoUrl)
                .putExtra(HTML_BODY, htmlBody)
                .putExtra(CLOSE_BUTTON_ENABLED, closeButton);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mask and value are the same flag, so each call just sets that bit without clearing other
        // window flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Keeps the display on while this window is visible, as long as the video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // Without an intent the URI and HTML stay null and the close button on the video stays
        // off.
        if (intent != null) {
            videoUri = intent.getParcelableExtra(VIDEO_URL);
            htmlBody = intent.getStringExtra(HTML_BODY);
            // Defaults to false, so the video has no close button unless the caller asked for one.
            closeButtonEnabled = intent.getBooleanExtra(CLOSE_BUTTON_ENABLED, false);
        }

        // The containers must exist before the init methods add views to them. The intent extras
        // are read first because initBrowser uses htmlBody and initVideoView uses
        // closeButtonEnabled. The timer is added after the video so it is drawn above it.
        initContainers();
        initBrowser();
        initVideoView();
        initVideoTimer();

        // The end card is loaded now but kept hidden behind the video until onCompletion shows it.
        mainBrowserView.setVisibility(View.INVISIBLE);
        mainVideoView.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        setContentView(mainRootView, rootParams);
    }

    /**
     * Init app containers
     */
    private void initContainers() {
        // The root is black, so empty space around a letterboxed video shows black.
        mainRootView = new RelativeLayout(this);
        mainBrowserView = new RelativeLayout(this);
        mainVideoView = new RelativeLayout(this);
        final RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainRootView.setBackgroundColor(Color.BLACK);
        // The browser container is added first and the video container second, so the video is
        // drawn above the browser while both are present.
        mainRootView.addView(mainBrowserView, mainParams);
        mainRootView.addView(mainVideoView, mainParams);
    }

    /**
     * Init video view and add it to the layout
     */
    private void initVideoView() {
        videoView = new VideoView(this);
        // Adding with width and height gives the view RelativeLayout.LayoutParams from its parent,
        // which is why the cast on the next statement holds.
        mainVideoView.addView(videoView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams videoViewParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        videoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The end card always gets a close button; the video only gets one when the intent asked
        // for it.
        if (closeButtonEnabled) {
            addCloseButton(mainVideoView);
        }

        videoView.setVideoURI(videoUri);
        VASTLog.d("Video banner loaded successfully from: " + videoUri);
        // Listeners are attached before startVideo runs inside setupVideoViewListeners, so none of
        // the prepare, error or completion callbacks can be missed.
        setupVideoViewListeners();
    }

    /**
     * Setup VideoView listeners
     */
    private void setupVideoViewListeners() {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener; the activity reports the error and closes instead of showing
            // the end card.
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VASTLog.d("Video play error");
                sendMessage(VastBroadcastReceiver.MESSAGE_ERROR);
                mainRootView.removeView(mainVideoView);
                finish();
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(final MediaPlayer mp) {
                // Shows the full remaining time at once, since the runnable's first tick is a
                // second away.
                int secondsLeft = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
                videoTimer.setText(getResources().getQuantityString(R.plurals.timeout_for_video, secondsLeft, secondsLeft));
                // onResume has already posted the runnable; removing it first leaves only one
                // pending tick so the countdown does not advance twice per second.
                handler.removeCallbacks(updateTimerThread);
                handler.postDelayed(updateTimerThread, 1000);
                VASTLog.d("Video prepared");
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A replay ends in this listener again; the flag keeps the complete event to one
                // broadcast, and it also lets the back button work.
                if (!isCompleted) {
                    sendMessage(VastBroadcastReceiver.MESSAGE_COMPLETE);
                    isCompleted = true;
                }

                VASTLog.d("Video stoped");
                handler.removeCallbacks(updateTimerThread);
                // Dropping the video container from the root and raising the browser reveals the
                // HTML end card; replay adds the container back.
                mainRootView.removeView(mainVideoView);
                mainBrowserView.bringToFront();
                mainBrowserView.setVisibility(View.VISIBLE);
            }
        });

        startVideo();
    }

    /**
     * Start video playing
     */
    private void startVideo() {
        try {
            // Both flags start false for each show, so the first completion and the first link
            // click each send their event.
            isCompleted = false;
            isClicked = false;
            videoView.start();
            // The show event goes out right after start is requested, before the media is
            // prepared; if start throws, the exception is only logged and no show event is sent.
            sendMessage(VastBroadcastReceiver.MESSAGE_SHOW);
        } catch (Exception e) {
            VASTLog.e("Video file playing error: ", e);
        }
    }

    /**
     * Init video timer view
     */
    private void initVideoTimer() {
        videoTimer = new TextView(this);
        // Added after the video view in the same container, so the timer text draws above the
        // picture.
        mainVideoView.addView(videoTimer, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams timerLayoutParams = (RelativeLayout.LayoutParams) videoTimer.getLayoutParams();
        timerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The text stays empty until onPrepared fills in the first count.
        videoTimer.setText(null);
        videoTimer.bringToFront();
    }

    /**
     * Init web view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initBrowser() {
        WebView browserWebView = new WebView(this);
        browserWebView.setScrollContainer(false);
        browserWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        browserWebView.setVerticalScrollBarEnabled(false);
        browserWebView.setHorizontalScrollBarEnabled(false);
        try {
            browserWebView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            VASTLog.e("Direct Deals html code wrong: ", e);
        }
        browserWebView.setWebViewClient(mWebClient);
        // With a null base URL the HTML is loaded as data; any link the user taps goes through
        // mWebClient.
        browserWebView.loadDataWithBaseURL(null, htmlBody, "text/html", "UTF-8", null);
        mainBrowserView.addView(browserWebView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The replay button sits at the top-left and the close button at the top-right of the end
        // card.
        addRepeatButton();
        addCloseButton(mainBrowserView);
    }

    /**
     * Add replay button into browser view container
     */
    private void addRepeatButton() {
        // A square button sized by getButtonSize; with no vertical rule it sits at the top.
        RelativeLayout.LayoutParams replayParams = new RelativeLayout.LayoutParams(getButtonSize(), getButtonSize());
        replayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ImageButton replayButton = new ImageButton(this);
        replayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp));
        replayButton.setLayoutParams(replayParams);
        replayButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        replayButton.setPadding(0, 0, 0, 0);
        replayButton.setBackgroundColor(Color.TRANSPARENT);
        replayButton.setEnabled(true);
        replayButton.setVisibility(View.VISIBLE);
        replayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // onCompletion removed the video container, so it is added back as the last child
                // and covers the end card again.
                mainRootView.addView(mainVideoView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mainBrowserView.setVisibility(View.INVISIBLE);
                // After completion, start plays the video from the beginning; isCompleted stays
                // true, so this second run sends no complete event.
                videoView.start();
                // onCompletion stopped the countdown; the replay starts it again.
                handler.postDelayed(updateTimerThread, 1000);
            }
        });

        mainBrowserView.addView(replayButton);
    }

    /**
     * Add close button to specified container
     *
     * @param layout Application container
     */
    private void addCloseButton(RelativeLayout layout) {
        // Square button in the top-right corner of whichever container it is added to.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(getButtonSize(), getButtonSize());
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ImageButton closeButton = new ImageButton(this);
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_highlight_off_black_24dp));
        closeButton.setLayoutParams(closeParams);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setEnabled(true);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.bringToFront();

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The close event is sent before finish, whether the button sits on the video or
                // on the end card.
                VideoBannerActivity.this.sendMessage(VastBroadcastReceiver.MESSAGE_CLOSE);
                VideoBannerActivity.this.finish();
            }
        });

        layout.addView(closeButton);
    }

    private static final double SCALE_BUTTON_SIZE = 0.1;

    /**
     * Get button size in pixels
     *
     * @return button size
     */
    private int getButtonSize() {
        // Ten percent of the shorter screen side, e.g. a 1080 x 1920 display gives 0.1 * 1080 =
        // 108 pixels.
        return (int) (SCALE_BUTTON_SIZE * Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels));
    }

    /**
     * Web view client
     */
    @NonNull
    private final WebViewClient mWebClient = new WebViewClient() {
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
        }

        // Returning true stops the WebView from loading any link itself; links are handed to other
        // apps. Hierarchical URIs such as https links open as they are. In opaque ones, text after
        // "redirect_to:" is opened. Otherwise text after "app_id:" goes on a Play Store details
        // URL, e.g. "x:app_id:com.example.game" opens ...details?id=com.example.game.
        public boolean shouldOverrideUrlLoading(final WebView view, @NonNull final String url) {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                VASTLog.d("Hierarchical uri: " + url);
                showRedirection(url);
            } else {
                int redirectPosition = url.indexOf("redirect_to:");
                int marketPosition = url.indexOf("app_id:");
                String newURL = "unknown";
                // redirect_to is checked first, so a URL holding both markers follows the
                // redirect.
                if (redirectPosition >= 0) {
                    newURL = url.substring(redirectPosition + "redirect_to:".length());
                    showRedirection(newURL);
                } else if (marketPosition >= 0) {
                    newURL = url.substring(marketPosition + "app_id:".length());
                    showRedirection("http://play.google.com/store/apps/details?id=" + newURL);
                } else {
                    VASTLog.d("Unknown type of link: " + url);
                }
                VASTLog.d("newURL: " + newURL);
            }

            VASTLog.d("Redirect to: " + url);
            // Every tapped link, even one of unknown type, counts as a click once and then closes
            // the activity.
            if (!isClicked) {
                sendMessage(VastBroadcastReceiver.MESSAGE_CLICK);
                isClicked = true;
            }

            sendMessage(VastBroadcastReceiver.MESSAGE_CLOSE);
            finish();
            return true;
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the video and removing the timer runnable freeze the countdown while the
        // activity is not in front.
        videoView.pause();
        videoView.setKeepScreenOn(false);
        handler.removeCallbacks(updateTimerThread);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so this start and tick overlap the first ones;
        // onPrepared clears the duplicate tick.
        videoView.start();
        videoView.setKeepScreenOn(true);
        handler.postDelayed(updateTimerThread, 1000);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back does nothing while the video is still playing; once it has completed, back sends
        // the close event and leaves.
        if (isCompleted) {
            sendMessage(VastBroadcastReceiver.MESSAGE_CLOSE);
            super.onBackPressed();
        }
    }

    /**
     * Show redirection from loaded url to specified
     *
     * @param shownURL url to open
     */
    private void showRedirection(final String shownURL) {
        try {
            // The URL opens in whatever app handles ACTION_VIEW for it; if none does, the
            // exception is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shownURL)));
        } catch (ActivityNotFoundException e) {
            VASTLog.d(String.format("May be used wrong URL [%s], exception: %s", shownURL, e.toString()));
        } catch (Exception e) {
            VASTLog.d("Exception: " + e.toString());
        }
        // The activity closes whether or not another app could open the URL.
        finish();
    }

    /**
     * Send local broadcast notification about video events: video_showed, video_failed, video_clicked, video_completed, video_closed
     *
     * @param message Video event name
     */
    private void sendMessage(final String message) {
        VASTLog.d(String.format("Video activity sent message [%s]", message));
        // The event name goes in the "message" extra on the action from DirectDealsPlayer;
        // LocalBroadcastManager delivers it only to receivers in this app's process.
        Intent intent = new Intent(DirectDealsPlayer.DIRECT_DEALS_EVENTS);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
