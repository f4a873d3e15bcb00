/*
 * Loads the "native" unit through NativeAd with the story-card layout and renders the ad into an
 * activity. It checks the card's title and cover image, then checks that the ad opens and reports
 * its impression only after looper time has passed. StandIn is both the server and the event
 * callback.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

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
public class NativeAdTest {

    private final StandIn standIn = new StandIn("native");

    @Before
    public void setUp() throws Exception {
        standIn.start();
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    @Test
    public void nativeAdRendersIntoACardAndReportsItsImpression() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAd ad = new NativeAd.Builder().setAdUnitId("native").setAdViewBuilder(StoryCardNativeAdView.BUILDER)
                .setCallback(standIn).build(activity);
        ad.loadAd();
        standIn.await("loaded");
        // The ad is resumed before it is rendered and attached.
        ad.onActivityResumed();
        NativeAdView card = ad.renderAdView();
        activity.setContentView(card, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        assertEquals("Stand-in native ad", card.getTitleView().getText().toString());
        assertNotNull(card.getCoverImageView().getDrawable());
        // Only "loaded" has arrived so far; opening waits for looper time to pass.
        assertEquals(Collections.singletonList("loaded"), standIn.events);

        // Moves the main looper's clock 1.5 s forward with the card on screen, which lets the ad
        // open and start its impression report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        standIn.await("opened");
        // The token prefix "mt-native-" matches whatever token follows it.
        standIn.report("impression native privito mt-native-");
        standIn.report("GET /track/native/impression");
        assertEquals(Arrays.asList("loaded", "opened"), standIn.events);
    }
}
