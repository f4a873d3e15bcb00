package com.privito.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MRAIDViewTest {

    /**
     * A single link is enough for both checks on it: the loaded data has to end with this string,
     * and clicking its link has to reach the browser listener.
     */
    private static final String HTML = "<a href='https://ad.example/landing'>ad</a>";

    /**
     * The Recorder fills this list in callback order, and the assertions compare the whole list,
     * so an extra or repeated callback fails the test.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private MRAIDView view;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        // As MraidAdapter builds it: detached, one object for both listeners, inline.
        view = new MRAIDView(activity, null, HTML, recorder, recorder, false);
        // Every test depends on the WebView being child 0 of MRAIDView; if the view's layout
        // changes, setUp breaks.
        webView = (WebView) view.getChildAt(0);
        // The test keeps the client so it can call onPageFinished and shouldOverrideUrlLoading
        // itself instead of waiting for a real load.
        client = shadowOf(webView).getWebViewClient();
    }

    private void finishLoading() {
        // Each call stands for one page-finished event, and the tests call it twice to check that
        // the second one is ignored.
        client.onPageFinished(webView, "about:blank");
    }

    @Test
    public void loadsHtmlWithBridgeAndReportsLoadedOnceWhenPageFinishes() {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The bridge script has to define window.mraid and carry the quoted inline placement,
        // which matches the false that setUp passes.
        assertTrue(load.data.contains("window.mraid") && load.data.contains("'inline'"));
        // The data must end with the creative unchanged, so the view can only add its bridge
        // before the creative.
        assertTrue(load.data.endsWith(HTML));
        // No callback fires until the page reports that it has finished.
        assertEquals(Collections.emptyList(), events);

        finishLoading();
        // A second finish must not raise a second loaded event.
        finishLoading();
        assertEquals(Collections.singletonList("loaded"), events);
        String injected = shadowOf(webView).getLastLoadedUrl();
        // After the load, the view runs script through a javascript: URL that fires the mraid
        // 'ready' event in the page.
        assertTrue(injected, injected.startsWith("javascript:") && injected.contains("'ready'"));
    }

    @Test
    public void linksOnceLoadedAndMraidOpenGoToBrowser() {
        // A navigation while the page is still loading stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://ad.example/redirect"));
        finishLoading();
        // Once loaded, an ordinary link returns true, which keeps it out of the WebView, and goes
        // to mraidNativeFeatureOpenBrowser.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://ad.example/landing"));
        // The url parameter is percent-decoded before it reaches the listener, so %3A becomes a
        // colon, %2F a slash, %3F a question mark and %3D an equals sign.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://open?url=https%3A%2F%2Fad.example%2Fx%3Fa%3D1"));
        assertEquals(Arrays.asList("loaded", "open https://ad.example/landing", "open https://ad.example/x?a=1"), events);
    }

    @Test
    public void mraidCommandsReachTheViewListener() {
        finishLoading();
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://expand"));
        // The view reads the query parameters as integers, negative ones included, and passes them
        // to mraidViewResize in the order width, height, offsetX, offsetY.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://resize?width=320&height=50&offsetX=4&offsetY=-2"));
        // The refused resize is reported to the creative as an mraid error.
        String injected = shadowOf(webView).getLastLoadedUrl();
        assertTrue(injected, injected.contains("'error'") && injected.contains("'resize'"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://close"));
        // Each command gives exactly one listener call, and the calls come in the same order as
        // the navigations.
        assertEquals(Arrays.asList("loaded", "expand", "resize 320 50 4 -2", "close"), events);
    }

    @Test
    public void pauseWhileFinishingBlanksThePage() {
        // The activity has to be finishing before onPause is called, because that state is what
        // makes the view blank the page.
        activity.finish();
        view.onPause();
        // Blanking shows up as an empty string being the last URL loaded.
        assertEquals("", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * One object serves as both listeners, matching setUp. The callbacks with empty bodies record
     * nothing, so a stray call to one of them goes unnoticed.
     */
    private class Recorder implements MRAIDViewListener, MRAIDNativeFeatureListener {

        @Override
        public void mraidViewLoaded(MRAIDView v) {
            // The view must pass itself as the argument, not some other instance.
            assertEquals(view, v);
            events.add("loaded");
        }

        @Override
        public void mraidViewExpand(MRAIDView v) {
            events.add("expand");
        }

        @Override
        public void mraidViewClose(MRAIDView v) {
            events.add("close");
        }

        @Override
        public boolean mraidViewResize(MRAIDView v, int width, int height, int offsetX, int offsetY) {
            events.add("resize " + width + " " + height + " " + offsetX + " " + offsetY);
            // Returning false refuses the resize, and that refusal is what makes the view send the
            // mraid 'error' event checked in mraidCommandsReachTheViewListener.
            return false;
        }

        @Override
        public void mraidNativeFeatureOpenBrowser(String url) {
            events.add("open " + url);
        }

        @Override
        public void mraidNativeFeatureCallTel(String url) {
        }

        @Override
        public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        }

        @Override
        public void mraidNativeFeaturePlayVideo(String url) {
        }

        @Override
        public void mraidNativeFeatureStorePicture(String url) {
        }

        @Override
        public void mraidNativeFeatureSendSms(String url) {
        }
    }
}
