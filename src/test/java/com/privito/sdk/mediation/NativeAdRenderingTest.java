/*
 * Fetches the "native" unit's SHOW_AD params from the StandIn server, first posting a handshake
 * and then a mediation request carrying its key, and parses them into NativeAdData. The data's
 * images are loaded with NativeAdImageLoader and rendered into each card type, whose texts,
 * rating, image sizes and visibility are checked. Other tests cover what a click opens, an image
 * load replaced by a newer one, and parsing with no native section. ImpressionTracker is checked
 * against the visible time, hiding, an off-screen card and polling on a background thread, and
 * ScheduledVisibilityTracker against views added during a check and the end of its thread on
 * destroy.
 */
package com.privito.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privito.sdk.banner.FeedCardNativeAdView;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StandIn;
import com.privito.sdk.banner.StoryCardNativeAdView;
import com.privito.sdk.banner.VideoCardNativeAdView;
import com.privito.sdk.network.ImageLoaderDispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives NativeAdData, NativeAdImageLoader, NativeAdView and ImpressionTracker in the order
 * ServerNativeAdapter does, with the stand-in's "native" unit.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdRenderingTest {

    /**
     * Built without unit names; every test here uses only its "native" unit.
     */
    private final StandIn standIn = new StandIn();
    private Activity activity;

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
     * Calling setDoOutput(true) and then writing the body makes HttpURLConnection send a POST; the
     * reply is read byte by byte to end of stream and decoded as UTF-8, and an error status makes
     * getInputStream throw, failing the test.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
        }
        return bytes.toString("UTF-8");
    }

    /** The SHOW_AD params of the "native" unit as the mediation reply gives them, one string per key. */
    private NativeAdData showAdNativeData() throws Exception {
        // The handshake's key is sent back inside the mediation request body, and the server's
        // reply to that request holds the unit's commands.
        String key = new JSONObject(post(standIn.server.baseUrl() + "/v4/handshake?adPlaceId=native", "{}"))
                .getJSONObject("handshake").getString("key");
        JSONObject reply = new JSONObject(post(standIn.server.baseUrl() + "/units/native/mediation",
                "{\"handshake\":{\"key\":\"" + key + "\"}}"));
        // Only the first command is read; for the "native" unit it is the SHOW_AD command whose
        // params this returns.
        JSONObject json = reply.getJSONArray("commands").getJSONObject(0).getJSONObject("params");
        Map<String, String> params = new HashMap<>();
        // optString turns a nested object or array into its JSON text, so a value like adChoice
        // reaches the Map constructor as a string, as the mediation reply gives it.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String name = it.next();
            params.put(name, json.optString(name));
        }
        // The Map constructor of the builder reads those string values; build returns null when
        // there is no native section, as a later test shows.
        return new NativeAdData.Builder(params).build();
    }

    private NativeAdData.AdData loadImages(NativeAdData data) throws InterruptedException {
        // A one-element array lets the anonymous listener hand the result back to this method.
        final NativeAdData.AdData[] loaded = new NativeAdData.AdData[1];
        new NativeAdImageLoader(activity.getResources(), new ImageLoaderDispatcher(activity))
                .load(data.adData, new NativeAdImageLoader.Listener() {
                    @Override
                    public void onAllImageLoaded(@NonNull NativeAdData.AdData adData) {
                        loaded[0] = adData;
                    }

                    @Override
                    public void onFailedToLoad() {
                        fail("images failed to load");
                    }
                });
        // Up to 250 rounds of a 20 ms sleep plus a main-looper idle, about five seconds in all, so
        // the downloads on other threads can post their result to the main looper.
        for (int i = 0; i < 250 && loaded[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("images not loaded in time", loaded[0]);
        return loaded[0];
    }

    /**
     * A set drawable and max width and height equal to the given pixel size, for example 64 by 64
     * for the icon.
     */
    private static void assertImage(ImageView view, int width, int height) {
        assertNotNull(view.getDrawable());
        assertEquals(width, view.getMaxWidth());
        assertEquals(height, view.getMaxHeight());
    }

    /** The view hangs under the card and neither it nor a parent up to the card is hidden. */
    private static void assertShownIn(View card, View view) {
        // Walks up the parents from the view until it reaches the card; if the walk runs past the
        // root, v becomes null and the not-null check fails. The card itself is never checked.
        for (View v = view; v != card; v = (View) v.getParent()) {
            assertNotNull(view + " is not under the card", v);
            assertEquals(View.VISIBLE, v.getVisibility());
        }
    }

    @Test
    public void loadedAdRendersIntoEveryCardWithImageSizes() throws Exception {
        NativeAdData.AdData adData = loadImages(showAdNativeData());
        NativeAdView.Builder[] builders = {FeedCardNativeAdView.BUILDER, StoryCardNativeAdView.BUILDER,
                VideoCardNativeAdView.BUILDER};
        for (NativeAdView.Builder builder : builders) {
            // A fresh card per builder, each rendered from the same loaded data.
            NativeAdView card = builder.createAdView(activity, null, null);
            card.renderAdData(adData);
            assertEquals("Stand-in native ad", card.getTitleView().getText().toString());
            assertEquals("A native ad served by AdServerStub.", card.getTextView().getText().toString());
            assertEquals("Open", card.getCallToActionView().getText().toString());
            // Compared within 0.01, since the rating is a float.
            assertEquals(4.5f, card.getStarRatingView().getRating(), 0.01f);
            assertEquals(View.VISIBLE, card.getStarRatingView().getVisibility());
            assertImage(card.getIconView(), 64, 64);
            assertNotNull(card.getAdChoiceIconView().getDrawable());
            assertShownIn(card, card.getAdChoiceIconView());
            // Only cards that have a cover view are checked for it, at 320 by 180.
            if (card.getCoverImageView() != null) {
                assertImage(card.getCoverImageView(), 320, 180);
                assertShownIn(card, card.getCoverImageView());
            }
        }
    }

    @Test
    public void newImageLoadReplacesOneStillDownloading() throws Exception {
        NativeAdData.AdData first = showAdNativeData().adData;
        // A copy of the data that differs only in its image URL, which points at an image that
        // loads at 320 by 50.
        NativeAdData.AdData second = first.newBuilder().setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
            @Override
            public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder builder) {
                return builder.setUrl(standIn.server.baseUrl() + "/media/banner.png");
            }
        }).build();
        final List<String> heard = new ArrayList<>();
        NativeAdImageLoader loader = new NativeAdImageLoader(activity.getResources(), new ImageLoaderDispatcher(activity));
        // Both loads go to the same loader back to back, so the first is still downloading when
        // the second starts.
        loader.load(first, imageListener("first", heard));
        loader.load(second, imageListener("second", heard));
        StandIn.until(() -> heard.toString().contains("second"));
        // Only the second load is heard: the replaced first load calls its listener neither for
        // success nor for failure.
        assertEquals(Arrays.asList("second 320x50"), heard);
    }

    private static NativeAdImageLoader.Listener imageListener(final String name, final List<String> heard) {
        return new NativeAdImageLoader.Listener() {
            @Override
            public void onAllImageLoaded(@NonNull NativeAdData.AdData adData) {
                heard.add(name + " " + adData.image.sizePixels.width + "x" + adData.image.sizePixels.height);
            }

            @Override
            public void onFailedToLoad() {
                heard.add(name + " failed");
            }
        };
    }

    @Test
    public void adChoiceWithoutNativeParsesToNoAd() throws Exception {
        String adChoice = "{\"icon\":\"http://127.0.0.1/a.png\",\"clickUrl\":\"http://127.0.0.1/c\"}";
        String callbacks = "{\"click\":[],\"impression\":[]}";
        // The JSONObject constructor and the string-map constructor both build null when an
        // adChoice and callbacks come with no native section.
        assertNull(new NativeAdData.Builder(new JSONObject("{\"adChoice\":" + adChoice + ",\"callbacks\":" + callbacks + "}")).build());
        Map<String, String> params = new HashMap<>();
        params.put("adChoice", adChoice);
        params.put("callbacks", callbacks);
        assertNull(new NativeAdData.Builder(params).build());
    }

    @Test
    public void clickWithNoAppForEitherUrlOpensNothing() {
        // With activity checking on, Robolectric throws when no activity resolves a started
        // intent, so this test passes only if openDestinationUrl copes with both the market URL
        // and the web URL going unresolved.
        shadowOf(activity.getApplication()).checkActivities(true);
        new NativeAdData.ClickUrl("market://details?id=none", "http://127.0.0.1/landing").openDestinationUrl(activity);
    }

    @Test
    public void clickOnClickableViewOpensDirectUrl() throws Exception {
        final NativeAdData data = showAdNativeData();
        NativeAdView card = StoryCardNativeAdView.BUILDER.createAdView(activity, null, null);
        card.renderAdData(loadImages(data));
        // As ServerNativeAdapter.setClickListeners does.
        for (View view : card.getClickableViews()) {
            // Every clickable view gets the same listener, which opens the data's destination URL.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.openDestinationUrl(activity);
                }
            });
        }
        card.getCallToActionView().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(standIn.server.baseUrl() + "/landing/native", intent.getDataString());
        // Masking with FLAG_ACTIVITY_NEW_TASK checks that this flag is set whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The AdChoices icon opens its own landing URL, not the ad's.
        card.getAdChoiceIconView().performClick();
        assertEquals(standIn.server.baseUrl() + "/landing/adchoices",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Counts impressions the way ServerNativeAdapter does, with its own recorded flag. */
    private static class Impressions implements ImpressionTracker.ImpressionInterface {
        /**
         * Counts each recordImpression call; the tracker itself decides whether to call it,
         * reading the separate recorded flag.
         */
        int count;
        boolean recorded;
        /**
         * The thread of the most recent recordImpression, checked by the background-polling test.
         */
        Thread thread;

        @Override
        public void recordImpression(View view) {
            count++;
            thread = Thread.currentThread();
        }

        @Override
        public boolean isImpressionRecorded() {
            return recorded;
        }

        @Override
        public void setImpressionRecorded() {
            recorded = true;
        }
    }

    /**
     * Renders real data into a story card, makes it the 300-pixel-high content view, and idles so
     * it is attached and laid out before any tracker looks at it.
     */
    private NativeAdView attachedCard() throws Exception {
        NativeAdView card = StoryCardNativeAdView.BUILDER.createAdView(activity, null, null);
        card.renderAdData(loadImages(showAdNativeData()));
        activity.setContentView(card, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    /**
     * Advances Robolectric's clock by the given time and runs every main-looper task due by then.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void impressionCountsOnceAfterTheViewStaysVisibleForTheImpressionTime() throws Exception {
        NativeAdView card = attachedCard();
        ImpressionTracker tracker = new ImpressionTracker(activity);
        Impressions impressions = new Impressions();
        tracker.addView(card, impressions, new StandaloneVisibilityChecker(), ImpressionOptions.getImpressionOptions());
        // Not yet counted after 800 ms, but counted once 1400 ms have passed, so the impression
        // time lies between those two figures.
        idleFor(800);
        assertEquals(0, impressions.count);
        idleFor(600);
        assertEquals(1, impressions.count);
        // Rendered again into the same view: the recorded flag keeps it from counting twice.
        tracker.addView(card, impressions, new StandaloneVisibilityChecker(), ImpressionOptions.getImpressionOptions());
        // Three more seconds still leave a single count after the card is added again.
        idleFor(3000);
        assertEquals(1, impressions.count);
        // Stops the tracker so that nothing from it runs into the next test.
        tracker.destroy();
    }

    @Test
    public void hiddenViewCountsNoImpressionAndHidingRestartsTheTime() throws Exception {
        NativeAdView card = attachedCard();
        // Hidden before it is added, so three seconds of tracking count nothing.
        card.setVisibility(View.INVISIBLE);
        ImpressionTracker tracker = new ImpressionTracker(activity);
        Impressions impressions = new Impressions();
        tracker.addView(card, impressions, new StandaloneVisibilityChecker(), ImpressionOptions.getImpressionOptions());
        idleFor(3000);
        assertEquals(0, impressions.count);

        // Visible for 300 ms, gone for 300 ms, then visible for 800 ms: 1100 ms visible in all
        // counts nothing, because the time restarts after the card is hidden.
        card.setVisibility(View.VISIBLE);
        idleFor(300);
        card.setVisibility(View.GONE);
        idleFor(300);
        card.setVisibility(View.VISIBLE);
        idleFor(800);
        assertEquals(0, impressions.count);
        // Another 400 ms makes 1200 ms of unbroken visibility, which counts one impression.
        idleFor(400);
        assertEquals(1, impressions.count);
        tracker.destroy();
    }

    @Test
    public void mostlyOffScreenViewCountsNoImpression() throws Exception {
        NativeAdView card = attachedCard();
        // Only a sliver of the card stays inside the window.
        card.setTranslationY(-290);
        // With the card shifted up 290 of its 300 pixels, about 10 pixels stay in the window, and
        // three seconds count nothing.
        ImpressionTracker tracker = new ImpressionTracker(activity);
        Impressions impressions = new Impressions();
        tracker.addView(card, impressions, new StandaloneVisibilityChecker(), ImpressionOptions.getImpressionOptions());
        idleFor(3000);
        assertEquals(0, impressions.count);
        tracker.destroy();
    }

    @Test
    public void impressionFromBackgroundPollingIsRecordedOnTheMainThread() throws Exception {
        NativeAdView card = attachedCard();
        // A non-Activity context makes the tracker poll on its own thread.
        Context context = activity.getApplicationContext();
        // The tracker is given the application context rather than the activity.
        ImpressionTracker tracker = new ImpressionTracker(context);
        Impressions impressions = new Impressions();
        tracker.addView(card, impressions, new StandaloneVisibilityChecker(), ImpressionOptions.getImpressionOptions());
        // Polls report the view before and after the impression time while the main thread is
        // not idled; they must leave the recording to it.
        Thread.sleep(300);
        // Moves the clock two seconds while the polling thread runs, so the polls after it see the
        // view visible past the impression time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Thread.sleep(300);
        // Idles the main looper in 100 ms steps, up to 200 times, until the impression posted to
        // it has been recorded.
        for (int i = 0; i < 200 && impressions.count == 0; i++) {
            Thread.sleep(20);
            idleFor(100);
        }
        assertEquals(1, impressions.count);
        // The impression must be recorded on the main looper's thread, not the polling one.
        assertSame(Looper.getMainLooper().getThread(), impressions.thread);
        tracker.destroy();
    }

    @Test
    public void pollingTrackerKeepsCheckingWhileViewsAreAddedAndEndsItsThreadOnDestroy() throws Exception {
        // A snapshot of the threads alive before the tracker exists, used at the end to find the
        // threads it started.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        final AtomicBoolean armed = new AtomicBoolean();
        final CountDownLatch checking = new CountDownLatch(1);
        final CountDownLatch added = new CountDownLatch(1);
        final CountDownLatch reported = new CountDownLatch(1);
        // Always reports the view visible. Once armed, the first call counts down checking and
        // then waits up to 300 ms for added, which keeps a check in progress while the test adds a
        // view.
        VisibilityChecker checker = new VisibilityChecker() {
            @Override
            public boolean isVisible(View view, @NonNull VisibilityOptions options) {
                // Once armed, the first check waits while the test adds a view.
                if (armed.get() && checking.getCount() == 1) {
                    checking.countDown();
                    try {
                        added.await(300, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return true;
            }
        };
        ScheduledVisibilityTracker tracker = new ScheduledVisibilityTracker();
        // Counts down reported only for a report made after the held check began, that is, one
        // that follows the add.
        tracker.setListener((visible, invisible) -> {
            if (checking.getCount() == 0) {
                reported.countDown();
            }
        });
        View[] views = {new View(activity), new View(activity), new View(activity)};
        tracker.addView(views[0], checker, new VisibilityOptions(50));
        tracker.addView(views[1], checker, new VisibilityOptions(50));
        // Lets some checks run before the checker is armed.
        Thread.sleep(150);
        armed.set(true);
        assertTrue(checking.await(2, TimeUnit.SECONDS));
        // Added while the armed check is still waiting on added; the tracker must report again
        // after this.
        tracker.addView(views[2], checker, new VisibilityOptions(50));
        added.countDown();
        assertTrue("no check after the add", reported.await(2, TimeUnit.SECONDS));

        tracker.destroy();
        // Waits until no thread missing from the snapshot with a name starting "pool-", the prefix
        // of Executors' default thread names, is still alive.
        StandIn.until(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("pool-") && thread.isAlive()) {
                    return false;
                }
            }
            return true;
        });
    }
}
