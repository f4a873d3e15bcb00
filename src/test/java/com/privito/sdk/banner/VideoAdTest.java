/*
 * Drives VideoAd against a StandIn serving three units and checks both the ad's callbacks and what
 * the server was told. A direct video loads, opens VideoBannerActivity, and reports its impression
 * and then its completion under one token. A command without a video fails its load, and a server
 * ad whose mediation chain is interrupted mid-load ends with one failure.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.privito.sdk.vast.VideoBannerActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    private final StandIn standIn = new StandIn("video-direct", "video-html-only", "server-video");

    @Before
    public void setUp() throws Exception {
        standIn.start();
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    @Test
    public void videoPlaysToTheEndAndReportsCompletion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAd ad = new VideoAd(activity, "video-direct", true, standIn);
        ad.loadAd();
        standIn.await("loaded");
        ad.showAd();
        // showAd only starts an activity, and Robolectric records the intent without launching it,
        // so the test checks the target and then builds VideoBannerActivity from that intent by
        // hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoBannerActivity.class.getName(), intent.getComponent().getClassName());
        VideoBannerActivity video = Robolectric.buildActivity(VideoBannerActivity.class, intent).setup().get();
        standIn.await("opened");
        // The fourth space-separated field of the impression report is its token, which the
        // completion report must repeat.
        String token = standIn.report("impression video-direct privito ").split(" ")[3];

        // No video plays under Robolectric, so the VideoView's completion listener is called
        // directly, with a null player, as the end of playback.
        shadowOf(StandIn.find(video.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
        standIn.await("completed");
        standIn.report("videoCompleted video-direct privito " + token + " ");
        assertEquals(Arrays.asList("loaded", "opened", "completed"), standIn.events);
    }

    @Test
    public void aVideoCommandWithoutVideoEndsInFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VideoAd(activity, "video-html-only", true, standIn).loadAd();
        // A failure has no fixed event name to await, so this polls until any event arrives and
        // then checks that it begins with "failed ".
        StandIn.until(() -> !standIn.events.isEmpty());
        assertTrue(standIn.events.toString(), standIn.events.get(0).startsWith("failed "));
    }

    @Test
    public void aServerAdInterruptedInFlightStaysFailed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAd ad = new VideoAd(activity, "server-video", true, standIn);
        ad.loadAd();
        // mediationChain is filled in after loadAd returns, so the test waits for it before
        // interrupting.
        StandIn.until(() -> ad.mediationChain != null);
        ad.mediationChain.interruptLoad();
        // Idles the main looper for two seconds after the interrupt so that a late load or a
        // second failure would be heard; the assertion then requires exactly one "failed ERROR".
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("failed ERROR"), standIn.events);
    }
}
