/*
 * Drives StandardAd banners placed in an activity's FrameLayout against StandIn's server units.
 * The cases are a served ad, fall-through from a failing first command, an empty reply, a timed
 * refresh and loads that time out. The shown helper resumes the ad, loads it, finishes the page
 * load of the WebView its adapter builds and waits for "opened". Tests check the recorded events,
 * the server's records, the html last loaded into the banner's WebView and the ad's mediationChain
 * field.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;


import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardAdTest {

    /**
     * start and stop clear the key of all five units.
     */
    private final StandIn standIn = new StandIn("server-ad", "fallthrough", "no-fill", "banner-refresh", "admob-banner");
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        standIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    /** Loads the unit in a resumed banner and finishes loading the page its adapter builds. */
    private StandardAd shown(String unit) throws Exception {
        StandardAd ad = new StandardAd(activity, container, unit, standIn);
        // The ad is resumed before loadAd.
        ad.onActivityResumed();
        ad.loadAd();
        // Robolectric's WebView never finishes a page by itself, so the test finishes it here.
        StandIn.finishLoading(ad);
        standIn.await("opened");
        return ad;
    }

    /** The html of the ad in the container. */
    private String shownHtml() {
        assertEquals(1, container.getChildCount());
        // Reads the data string that was last passed to loadDataWithBaseURL on the banner's
        // WebView.
        return shadowOf(StandIn.find(container.getChildAt(0), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void serverAdIsFetchedThroughGetAdThenShownAndReported() throws Exception {
        shown("server-ad");
        assertTrue(shownHtml().contains("alt='server-ad'"));
        // A record such as "getAd server-ad server-banner mt-server-ad-..." splits on spaces with
        // the token at index 3.
        String getAd = standIn.records("getAd server-ad server-banner mt-server-ad-").get(0);
        String token = getAd.split(" ")[3];
        // The impression must carry the same token that the getAd request used.
        standIn.report("impression server-ad privito " + token + " ");
        assertEquals(Arrays.asList("loaded", "opened"), standIn.events);
    }

    @Test
    public void aFailingFirstCommandFallsThroughToTheNext() throws Exception {
        shown("fallthrough");
        assertTrue(shownHtml().contains("alt='fallthrough second command'"));
        // The failing first command was requested exactly once before the second command was
        // shown.
        assertEquals(1, standIn.records("getAd fallthrough no-fill ").size());
        assertEquals(Arrays.asList("loaded", "opened"), standIn.events);
    }

    @Test
    public void anEmptyReplyReachesOnAdFailed() throws Exception {
        // The ad is not resumed and no page is finished; EMPTY still arrives, and nothing is added
        // to the container.
        new StandardAd(activity, container, "no-fill", standIn).loadAd();
        standIn.await("failed EMPTY");
        assertEquals(Collections.singletonList("failed EMPTY"), standIn.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theBannerRefreshesAfterTheIntervalTheReplyGives() throws Exception {
        final StandardAd ad = shown("banner-refresh");
        final MediationChain first = ad.mediationChain;
        // After 1.9 s of looper time only one mediation request exists; 0.2 s more (2.1 s in
        // total) brings the second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, standIn.records("mediation banner-refresh").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A refresh replaces mediationChain, so the test waits until the field holds a new chain
        // object.
        StandIn.until(() -> ad.mediationChain != first);
        assertEquals(2, standIn.records("mediation banner-refresh").size());
        // The refreshed ad builds a new page, which must be finished again before it opens.
        StandIn.finishLoading(ad);
        standIn.await("opened");
        assertEquals(Arrays.asList("loaded", "opened", "loaded", "opened"), standIn.events);
        assertTrue(shownHtml().contains("alt='banner-refresh'"));
    }

    @Test
    public void everyLoadThatNeverEndsTimesOut() throws Exception {
        // The ad is never resumed and its page is never finished, so the load cannot complete.
        final StandardAd ad = new StandardAd(activity, container, "banner-refresh", standIn);
        ad.loadAd();
        StandIn.until(() -> ad.mediationChain != null);
        // 15 s of looper time is enough for the first load to end with ERROR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        standIn.await("failed ERROR");
        final MediationChain first = ad.mediationChain;
        // 2 s later a new chain has started; another 15 s ends it with a second ERROR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.until(() -> ad.mediationChain != first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StandIn.until(() -> standIn.events.size() == 2);
        assertEquals(Arrays.asList("failed ERROR", "failed ERROR"), standIn.events);
    }
}
