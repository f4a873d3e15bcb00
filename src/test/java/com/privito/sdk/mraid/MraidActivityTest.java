/*
 * Runs MraidActivity from its start intent until it finishes and checks the broadcasts it sends,
 * as heard by an MRAIDBroadcastReceiver listener that logs show, hide and click into events. The
 * activity's content holds a layout with the MRAIDView at child 0 and the close control at child
 * 1, and the helpers reach the WebView through it. Broadcasts are only delivered while the main
 * looper runs, so each step calls idle() before events is checked. The receiver is registered
 * before each activity starts and unregistered after each test.
 */
package com.privito.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MraidActivityTest {

    /**
     * The receiver and the activity intents both use this application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private MRAIDBroadcastReceiver receiver;

    @Before
    public void setUp() {
        // Registered as MraidFullscreenAdapter does, before the activity starts.
        receiver = new MRAIDBroadcastReceiver(app, new MRAIDBroadcastReceiver.Listener() {
            @Override
            public void mraidInterstitialShow() {
                events.add("show");
            }

            @Override
            public void mraidInterstitialHide() {
                events.add("hide");
            }

            @Override
            public void mraidInterstitialClick() {
                events.add("click");
            }
        });
    }

    @After
    public void tearDown() {
        receiver.unregister();
    }

    private static ViewGroup layout(Activity activity) {
        // This is the activity's own layout, the first child under android.R.id.content; the
        // close-button test uses its child 1 as the close control.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebView webView(Activity activity) {
        return (WebView) ((MRAIDView) layout(activity).getChildAt(0)).getChildAt(0);
    }

    private static void idle() {
        // Runs all queued main-looper tasks, which is when pending broadcasts reach the listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity as MraidFullscreenAdapter.showAd does and finishes loading its page. */
    private MraidActivity loadedActivity() {
        MraidActivity activity = Robolectric.buildActivity(MraidActivity.class,
                MraidActivity.buildIntent(app, "<a href='https://ad.example/landing'>ad</a>")).setup().get();
        // Lets any broadcast from creation arrive, so the next assertion proves nothing was sent
        // before the page loaded.
        idle();
        assertEquals(Collections.emptyList(), events);
        WebView webView = webView(activity);
        // Finishing the page load is the step that sends show, so this helper returns an activity
        // that has announced itself exactly once.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        idle();
        assertEquals(Collections.singletonList("show"), events);
        return activity;
    }

    @Test
    public void closeButtonSendsHideAndFinishes() {
        MraidActivity activity = loadedActivity();
        // Clicking child 1, the close control, sends hide and finishes the activity.
        layout(activity).getChildAt(1).performClick();
        idle();
        assertEquals(Arrays.asList("show", "hide"), events);
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void linkSendsClickAndOpensBrowserThenNothingMore() {
        MraidActivity activity = loadedActivity();
        WebView webView = webView(activity);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://ad.example/landing"));
        // Pressing back after a click adds no hide, so the click is the last broadcast even though
        // the activity finishes.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("show", "click"), events);
        assertTrue(activity.isFinishing());
        // The link leaves the activity as an ACTION_VIEW intent whose data is the URL that was
        // clicked.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ad.example/landing", browser.getDataString());
    }

    @Test
    public void emptyHtmlSendsHideAtOnce() {
        // create() alone is enough here, because empty HTML makes the activity send hide and
        // finish without ever sending show.
        MraidActivity activity = Robolectric.buildActivity(MraidActivity.class, MraidActivity.buildIntent(app, "")).create().get();
        idle();
        assertEquals(Collections.singletonList("hide"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unregisteredReceiverHearsNothing() {
        // After unregistering, a new activity's hide does not reach the listener. tearDown then
        // unregisters a second time, so this test also needs a repeated unregister to be harmless.
        receiver.unregister();
        Robolectric.buildActivity(MraidActivity.class, MraidActivity.buildIntent(app, "")).create();
        idle();
        assertEquals(Collections.emptyList(), events);
    }
}
