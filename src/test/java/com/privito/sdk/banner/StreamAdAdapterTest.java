package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A ListView over StreamAdAdapter, with the stand-in's "in-feed" unit (IN_FEED starts [1, 5],
 * period 5) and its "native" unit (no IN_FEED). The screen is tall enough to show every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StreamAdAdapterTest {

    /**
     * With starts [1, 5] and period 5, the placeable positions below 15 are 1, 5 and 10, so three
     * ads give 15 rows.
     */
    private static final int ITEMS = 12;

    private final StandIn standIn = new StandIn("in-feed", "native");
    private Activity activity;
    private StreamAdAdapter adapter;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        standIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (adapter != null) {
            adapter.onActivityDestroyed();
        }
        standIn.stop();
    }

    /** Shows a list of ITEMS rows wrapped in a StreamAdAdapter for the unit and starts loading. */
    private void showList(String unit) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < ITEMS; i++) {
            items.add("item " + i);
        }
        // The wrapped adapter's rows are plain text views, which the item checks read back.
        adapter = new StreamAdAdapter.Builder()
                .setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items))
                .setAdUnitId(unit)
                .setViewBuilder(FeedCardNativeAdView.BUILDER)
                .setEventCallback(standIn)
                .build(activity);
        listView = new ListView(activity);
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        // The adapter is resumed before loadAd, as in the other ad tests.
        adapter.onActivityResumed();
        adapter.loadAd();
    }

    private interface Condition {
        boolean met();
    }

    /** Lets the loaders, the list's layout and the visibility checks run until the condition holds. */
    private static boolean runUntil(Condition condition) throws InterruptedException {
        // Each pass checks first, then sleeps 10 ms and advances the looper 50 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (condition.met()) {
                return true;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One last check after the deadline, so a condition met during the final pass still
        // counts.
        return condition.met();
    }

    private boolean adsPlaced() throws InterruptedException {
        return runUntil(new Condition() {
            @Override
            public boolean met() {
                // Holds once all three ads are placed among the 12 items.
                return adapter.getCount() == ITEMS + 3;
            }
        });
    }

    @Test
    public void adsSitAtTheInFeedPositionsWithTheItemsInOrderAroundThem() throws Exception {
        showList("in-feed");
        assertTrue("ads not placed: " + adapter.getCount(), adsPlaced());
        // Idling lets the list finish its layout; the tall screen makes all 15 rows children of
        // the list.
        shadowOf(Looper.getMainLooper()).idle();

        // The rows run: position 0 is item 0, 1 is an ad, 2 to 4 are items 1 to 3, 5 is an ad, 6
        // to 9 are items 4 to 7, 10 is an ad, and 11 to 14 are items 8 to 11.
        List<Integer> adPositions = Arrays.asList(1, 5, 10);
        assertEquals(ITEMS + 3, listView.getChildCount());
        int item = 0;
        for (int position = 0; position < adapter.getCount(); position++) {
            View row = listView.getChildAt(position);
            if (adPositions.contains(position)) {
                assertTrue(adapter.isPlacedPosition(position));
                assertTrue(adapter.getItem(position) instanceof NativeAd);
                assertEquals("Stand-in in-feed ad",
                        ((NativeAdView) row).getTitleView().getText().toString());
            } else {
                // getOriginalPosition maps a row back to its index in the wrapped adapter.
                assertEquals(item, adapter.getOriginalPosition(position));
                assertEquals("item " + item, adapter.getItem(position));
                assertEquals("item " + item, ((TextView) row).getText().toString());
                item++;
            }
        }
        assertEquals(ITEMS, item);
    }

    @Test
    public void aVisibleAdReportsItsImpression() throws Exception {
        showList("in-feed");
        assertTrue(adsPlaced());
        assertTrue("no impression started", runUntil(new Condition() {
            @Override
            public boolean met() {
                // The impression starter queues a service; report then runs it and waits for its
                // record.
                return shadowOf(activity).peekNextStartedService() != null;
            }
        }));
        standIn.report("impression in-feed privito mt-");
    }

    @Test
    public void withoutInFeedNoAdIsPlaced() throws Exception {
        showList("native");
        // The queue fills up with three ready ads, yet none has a position to go to.
        assertTrue(runUntil(new Condition() {
            @Override
            public boolean met() {
                // The "native" unit loads ads normally but has no IN_FEED settings, so there are
                // no positions to place them in.
                return Collections.frequency(standIn.events, "loaded") == 3;
            }
        }));
        // One more second of looper time shows that no ad gets placed late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ITEMS, adapter.getCount());
        for (int position = 0; position < listView.getChildCount(); position++) {
            assertFalse(adapter.isPlacedPosition(position));
            assertEquals("item " + position, ((TextView) listView.getChildAt(position)).getText().toString());
        }
    }

    @Test
    public void aRecycledAdViewIsRenderedWithTheAdOfItsNewRow() throws Exception {
        showList("in-feed");
        assertTrue(adsPlaced());
        shadowOf(Looper.getMainLooper()).idle();
        // Row 5 holds an ad view; passing it as convertView for ad row 1 must return that same
        // view, now bound to row 1's ad.
        View recycled = listView.getChildAt(5);
        assertSame(recycled, adapter.getView(1, recycled, listView));
        assertEquals(((NativeAd) adapter.getItem(1)).id, ((NativeAdView) recycled).adId);
    }

    @Test
    public void anAdNoLongerReadyLeavesTheListOnResume() throws Exception {
        showList("in-feed");
        assertTrue(adsPlaced());
        shadowOf(Looper.getMainLooper()).idle();
        ((NativeAd) adapter.getItem(1)).setState(AdState.INITIAL);
        // Pausing and then resuming makes the adapter drop that ad, leaving 14 rows.
        adapter.onActivityPaused();
        adapter.onActivityResumed();
        // The list reads the count when it is told of the change.
        assertEquals(ITEMS + 2, listView.getCount());
    }

    /**
     * Collects the positions from 0 up to, but not including, below that the filter accepts.
     */
    private static List<Integer> placeable(String inFeed, int below) throws Exception {
        PeriodicPositionFilter filter = new PeriodicPositionFilter.Config(new JSONObject(inFeed)).build();
        List<Integer> positions = new ArrayList<>();
        for (int position = 0; position < below; position++) {
            if (filter.isPlaceable(position)) {
                positions.add(position);
            }
        }
        return positions;
    }

    @Test
    public void filterTakesTheListedPositionsThenEveryPeriodAfterTheLast() throws Exception {
        // The starts are used in sorted order: 2 and 10, then every 4 after 10: 14, 18 and 22, all
        // below 24.
        assertEquals(Arrays.asList(2, 10, 14, 18, 22),
                placeable("{\"startPositions\":[10,2],\"period\":4}", 24));
        // The duplicate 5 appears once; after it come 10 and 15, every 5 after the last start.
        assertEquals(Arrays.asList(1, 5, 10, 15),
                placeable("{\"startPositions\":[1,5,5],\"period\":5}", 20));
        // Period 0 gives only the listed positions; no start positions start at 0.
        assertEquals(Arrays.asList(3, 7), placeable("{\"startPositions\":[3,7],\"period\":0}", 30));
        // With no start positions, placement begins at 0: 0, 3, 6 and 9.
        assertEquals(Arrays.asList(0, 3, 6, 9), placeable("{\"period\":3}", 10));
        // Empty JSON builds no filter at all.
        assertEquals(null, new PeriodicPositionFilter.Config(new JSONObject("{}")).build());
    }
}
