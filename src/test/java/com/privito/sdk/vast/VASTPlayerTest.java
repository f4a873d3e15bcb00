/*
 * Loads VAST documents and direct-deal videos from the standIn server, plays them through
 * VideoBannerActivity, and checks both the order of listener events and the tracking requests the
 * server records. Loads report through the main looper from other threads, so await runs the
 * looper until the expected event has been heard. play() only starts VideoBannerActivity through
 * an intent; startedVideo builds the activity from that intent after checking that it points at
 * the downloaded video file. The last test calls DefaultMediaPicker directly to check which media
 * file it chooses.
 */
package com.privito.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.privito.sdk.banner.StandIn;
import com.privito.sdk.utils.StreamUtils;
import com.privito.sdk.vast.model.VASTMediaFile;
import com.privito.sdk.vast.processor.DefaultMediaPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VASTPlayerTest {

    /**
     * The server here is used only for its media, landing and tracking paths, so no ad-unit ids
     * are given.
     */
    private final StandIn standIn = new StandIn();
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    /**
     * Each callback adds one string to the given list, and an error adds its code after the word
     * error.
     */
    private VASTPlayer.VASTPlayerListener recorder(final List<String> list) {
        return new VASTPlayer.VASTPlayerListener() {
            public void vastReady() { list.add("ready"); }
            public void vastError(int errorcode) { list.add("error " + errorcode); }
            public void vastShow() { list.add("show"); }
            public void vastClick() { list.add("click"); }
            public void vastComplete() { list.add("complete"); }
            public void vastDismiss() { list.add("dismiss"); }
            public void vastClose() { list.add("close"); }
        };
    }

    private String media(String name) throws Exception {
        // Reads a served file as text so a test can edit a VAST document before passing it to
        // loadVideo.
        return new String(StreamUtils.readBytes(new URL(standIn.server.baseUrl() + "/media/" + name).openStream()), "UTF-8");
    }

    /** Runs the main looper until the listener heard the event (loads run on other threads). */
    private void await(String event) throws InterruptedException {
        // Up to 500 rounds of idle plus a 10 ms sleep, which gives the load about five seconds.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the event never arrives, the failure message lists everything that was heard.
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    /** The VideoBannerActivity that play() asked for, checking that it gets the cached video. */
    private VideoBannerActivity startedVideo() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoBannerActivity.class.getName(), intent.getComponent().getClassName());
        Uri video = intent.getParcelableExtra("VIDEO_URL");
        assertTrue(video.getPath().endsWith("video.mp4"));
        // The cached file has to be at that local path and be 66 bytes long before the activity is
        // built.
        assertEquals(66, new File(video.getPath()).length());
        return Robolectric.buildActivity(VideoBannerActivity.class, intent).setup().get();
    }

    @Test
    public void inlineVastPlaysThroughTheActivityAndFiresItsTracking() throws Exception {
        List<String> bystander = new ArrayList<>();
        // This player is never loaded or played; it only checks that activity events do not reach
        // a second player.
        new DirectDealsPlayer(activity, false, recorder(bystander));
        VASTPlayer player = new VASTPlayer(activity, true, recorder(events));
        player.loadVideo(media("vast-inline.xml"));
        await("ready");
        player.play();
        VideoBannerActivity video = startedVideo();
        await("show");
        // Calling the VideoView's completion listener ends playback without decoding any video.
        shadowOf(StandIn.find(video.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
        await("complete");
        WebView endCard = StandIn.find(video.getWindow().getDecorView(), WebView.class);
        String clickThrough = standIn.server.baseUrl() + "/landing/video-vast";
        // After completion, the end card's HTML links to the click-through URL from the VAST
        // document.
        assertTrue(shadowOf(endCard).getLastLoadDataWithBaseURL().data.contains("href='" + clickThrough + "'"));
        // Following that link raises click and then close, and finishes the activity.
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, clickThrough);
        await("close");
        assertEquals(Arrays.asList("ready", "show", "complete", "click", "close"), events);
        assertTrue(video.isFinishing());
        for (String event : new String[]{"impression", "creativeView", "start", "complete", "click", "close"}) {
            // Each tracking event from the document has to reach the server under its own path,
            // and the test waits up to 5000 ms for each.
            assertNotNull(event, standIn.server.awaitRecord("GET /track/vast/" + event, 5000));
        }
        // Only the player that plays hears the activity.
        assertEquals(Collections.emptyList(), bystander);
    }

    @Test
    public void wrapperIsFollowedToItsInlineAdAndBothLevelsAreTracked() throws Exception {
        VASTPlayer player = new VASTPlayer(activity, false, recorder(events));
        player.loadVideo(media("vast-wrapper.xml"));
        await("ready");
        // A zero wait means the inline document must already have been fetched by the time ready
        // is heard.
        assertNotNull(standIn.server.awaitRecord("GET /media/vast-inline.xml", 0));
        player.play();
        startedVideo();
        await("show");
        assertNotNull(standIn.server.awaitRecord("GET /track/vast-wrapper/impression", 5000));
        // Showing the ad fires the impression URLs of both the wrapper and the inline ad.
        assertNotNull(standIn.server.awaitRecord("GET /track/vast/impression", 5000));
    }

    @Test
    public void unusableDocumentsReportAnErrorAndFireTheirErrorUrls() throws Exception {
        // Changing the media type leaves no playable file, which gives error 403 and fires the
        // inline document's error URL.
        new VASTPlayer(activity, false, recorder(events)).loadVideo(media("vast-inline.xml").replace("video/mp4", "video/x-flv"));
        await("error 403");
        assertNotNull(standIn.server.awaitRecord("GET /track/vast/error", 5000));

        // Pointing the wrapper at a document that does not exist gives error 301 and fires the
        // wrapper's own error URL.
        new VASTPlayer(activity, false, recorder(events)).loadVideo(media("vast-wrapper.xml").replace("vast-inline.xml", "missing.xml"));
        await("error 301");
        assertNotNull(standIn.server.awaitRecord("GET /track/vast-wrapper/error", 5000));

        // Unparsable XML gives error 100, and no error URL can be read from it.
        new VASTPlayer(activity, false, recorder(events)).loadVideo("<VAST><Ad>");
        await("error 100");
        assertEquals(Arrays.asList("error 403", "error 301", "error 100"), events);
        // None of the failed loads fetched the video.
        assertNull(standIn.server.awaitRecord("GET /media/video.mp4", 0));
    }

    @Test
    public void directDealCachesTheVideoAndPlaysItWithTheHtml() throws Exception {
        DirectDealsPlayer player = new DirectDealsPlayer(activity, false, recorder(events));
        String html = "<html><body><a href='" + standIn.server.baseUrl() + "/landing/video-direct'>go</a></body></html>";
        // A direct deal takes a video URL and HTML, and the HTML is handed unchanged to the
        // activity's WebView.
        player.loadVideo(standIn.server.baseUrl() + "/media/video.mp4", html);
        await("ready");
        player.play();
        VideoBannerActivity video = startedVideo();
        assertEquals(html, shadowOf(StandIn.find(video.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data);
        // The countdown is drawn above the video, not under it.
        VideoView videoView = StandIn.find(video.getWindow().getDecorView(), VideoView.class);
        ViewGroup box = (ViewGroup) videoView.getParent();
        // A later child of the same parent is drawn on top, so the TextView's higher index puts it
        // above the video.
        assertTrue(box.indexOfChild(StandIn.find(box, TextView.class)) > box.indexOfChild(videoView));
        await("show");
        // The video download is the only request; a direct deal fires no tracking URLs here.
        assertEquals(Collections.singletonList("GET /media/video.mp4"), standIn.server.records());
    }

    @Test
    public void aDirectDealLoadReportsOnlyItsFirstOutcome() throws Exception {
        // A failed download is not followed by the timeout error.
        new DirectDealsPlayer(activity, false, recorder(events)).loadVideo(standIn.server.baseUrl() + "/media/missing.mp4", "<html/>");
        // A missing file gives error 8, and 30 seconds of looper time afterwards must not add the
        // timeout error.
        await("error 8");
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("error 8"), events);

        // A download that outlasts the timeout is not reported as ready after the timeout error.
        List<String> slow = new ArrayList<>();
        // This socket on a free port accepts no connection until the test reaches accept, so the
        // download stalls.
        ServerSocket silent = new ServerSocket(0);
        new DirectDealsPlayer(activity, false, recorder(slow)).loadVideo("http://127.0.0.1:" + silent.getLocalPort() + "/slow.mp4", "<html/>");
        // 30 seconds of looper time runs past the timeout, which reports error 8 while the
        // download is still waiting.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("error 8"), slow);
        Socket socket = silent.accept();
        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        // Reads request headers up to the blank line, then answers, so the stalled download only
        // finishes after its timeout.
        while (!request.readLine().isEmpty()) { }
        socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("UTF-8"));
        socket.close();
        silent.close();
        // The players share one worker, so this load's reply comes after the slow one's.
        new DirectDealsPlayer(activity, false, recorder(events)).loadVideo(standIn.server.baseUrl() + "/media/video.mp4", "<html/>");
        await("ready");
        assertEquals(Collections.singletonList("error 8"), slow);
    }

    @Test
    public void pickerKeepsProgressivePlayableFilesAndTakesTheOneNearestTheScreen() {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        int w = screen.widthPixels;
        int h = screen.heightPixels;
        // Apart from small, the files are near the screen size. Of small, webm and gpp the picker
        // takes gpp, over small at half the screen and over webm with its empty delivery.
        VASTMediaFile small = new VASTMediaFile("small", "video/mp4", "progressive", w / 2, h / 2, 100);
        VASTMediaFile webm = new VASTMediaFile("webm", "video/webm", "", w, h + 10, 800);
        VASTMediaFile gpp = new VASTMediaFile("3gpp", "video/3gpp", "progressive", w, h + 10, 400);
        List<VASTMediaFile> files = Arrays.asList(
                new VASTMediaFile("streamed", "video/mp4", "streaming", w, h, 100),
                new VASTMediaFile("flash", "video/x-flv", "progressive", w, h, 100),
                small, webm, gpp);
        DefaultMediaPicker picker = new DefaultMediaPicker(activity);
        assertEquals(gpp, picker.pickVideo(files));
        // When small is the only remaining file it is chosen, whatever its size.
        assertEquals(small, picker.pickVideo(Arrays.asList(files.get(0), files.get(1), small)));
        // With only the streamed and flash files the picker returns null.
        assertNull(picker.pickVideo(files.subList(0, 2)));
    }
}
