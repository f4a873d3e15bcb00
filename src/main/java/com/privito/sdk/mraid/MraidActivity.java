/*
 * Shows one HTML interstitial fullscreen and reports its outcome through MRAIDBroadcastReceiver.
 * onCreate builds an MRAIDView marked as an interstitial and lays a close button over its
 * top-right corner. The activity itself is both of the view's listeners. Every exit path goes
 * through finishWith, which sends one closing message and finishes. Once the activity is
 * finishing, later exits and a late load send nothing.
 */
package com.privito.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privito.sdk.R;
import com.privito.sdk.utils.BrowserUtils;

/**
 * Shows an HTML interstitial fullscreen with a close button. It broadcasts
 * {@link MRAIDBroadcastReceiver#MESSAGE_SHOW} once the ad has loaded, then exactly one of
 * {@link MRAIDBroadcastReceiver#MESSAGE_HIDE} (close button, back, mraid.close) or
 * {@link MRAIDBroadcastReceiver#MESSAGE_CLICK} (a link, opened in the browser), and finishes.
 */
public class MraidActivity extends Activity implements MRAIDViewListener, MRAIDNativeFeatureListener {

    /**
     * Intent extra holding the ad HTML.
     */
    @NonNull
    private static final String EXTRA_HTML = "html";

    /**
     * Converted to pixels by screen density in onCreate.
     */
    private static final int CLOSE_BUTTON_SIZE_DP = 48;

    @Nullable
    private MRAIDView mraidView;

    /**
     * The activity reads the HTML from the extra written here; an empty or missing extra closes it
     * at once.
     */
    @NonNull
    public static Intent buildIntent(@NonNull Context context, @NonNull String html) {
        return new Intent(context, MraidActivity.class).putExtra(EXTRA_HTML, html);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String html = getIntent().getStringExtra(EXTRA_HTML);
        // With no HTML there is no view to show, so the activity sends a hide and ends; mraidView
        // stays null.
        if (TextUtils.isEmpty(html)) {
            finishWith(MRAIDBroadcastReceiver.MESSAGE_HIDE);
            return;
        }
        RelativeLayout layout = new RelativeLayout(this);
        // Passing true makes the creative see placement type "interstitial"; loading starts here.
        mraidView = new MRAIDView(this, null, html, this, this, true);
        layout.addView(mraidView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The product is truncated to whole pixels. For example, at density 2.625, 48 * 2.625 =
        // 126 px.
        int buttonSize = (int) (CLOSE_BUTTON_SIZE_DP * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Added after the ad view, so the RelativeLayout draws it on top of the ad.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton closeButton = new ImageButton(this);
        closeButton.setImageResource(R.drawable.ic_highlight_off_black_24dp);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finishWith(MRAIDBroadcastReceiver.MESSAGE_HIDE);
            }
        });
        layout.addView(closeButton, closeParams);
        // Content is set only when the HTML was present.
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the ad's WebView.
        mraidView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mraidView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate ended early without HTML.
        if (mraidView != null) {
            mraidView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back goes through finishWith and sends a hide before finishing.
        finishWith(MRAIDBroadcastReceiver.MESSAGE_HIDE);
    }

    /**
     * Sends the one closing message and finishes; once finishing, later calls do nothing.
     */
    private void finishWith(@NonNull String message) {
        // The isFinishing check means at most one hide or click message goes out per activity.
        if (isFinishing()) return;
        MRAIDBroadcastReceiver.send(this, message);
        finish();
    }

    @Override
    public void mraidViewLoaded(MRAIDView view) {
        // Closed before the page had loaded: the hide already sent is the last message.
        if (isFinishing()) return;
        // The show message is sent only once the page has loaded, not when the activity starts.
        MRAIDBroadcastReceiver.send(this, MRAIDBroadcastReceiver.MESSAGE_SHOW);
    }

    @Override
    public void mraidViewExpand(MRAIDView view) {
        // already fullscreen
    }

    @Override
    public void mraidViewClose(MRAIDView view) {
        finishWith(MRAIDBroadcastReceiver.MESSAGE_HIDE);
    }

    @Override
    public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY) {
        // Every resize is refused, so the creative gets an 'error' event.
        return false;
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        // not used
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        // not used
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        // not used
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // The browser opens before the click message is sent and the activity finishes.
        BrowserUtils.openUrl(this, url, null, null);
        finishWith(MRAIDBroadcastReceiver.MESSAGE_CLICK);
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        // not used
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        // not used
    }
}
