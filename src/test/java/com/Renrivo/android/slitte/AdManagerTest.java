/*
 * Robolectric tests of the app's AdManager against a StandIn built with the two ad ids the tests
 * request, started before each test and stopped after it. The banner and interstitial tests
 * subscribe a recorder to the returned stream and check which entries arrive and when: the ad
 * view, the loaded marker, and, for the interstitial, completion once its close button is clicked.
 * A third test checks that availability follows a stored setting.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.Renrivo.android.chayns.api.models.Ad;
import com.Renrivo.android.slitte.ad.IAdView;
import com.Renrivo.android.slitte.manager.AdManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.privito.sdk.banner.StandIn;
import com.privito.sdk.mraid.MRAIDView;
import com.privito.sdk.mraid.MraidActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final StandIn standIn = new StandIn("banner-mraid", "interstitial-html");
    /** What the stream gave: the items (null for "loaded"), then "error" or "completed". */
    private final List<Object> stream = new ArrayList<>();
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
     * JUnit makes a new instance for each test, so every recorder starts from an empty list;
     * onError keeps only the word, not the cause.
     */
    private Subscriber<IAdView> recorder() {
        return new Subscriber<IAdView>() {
            @Override
            public void onNext(IAdView item) {
                stream.add(item);
            }

            @Override
            public void onError(Throwable e) {
                stream.add("error");
            }

            @Override
            public void onCompleted() {
                stream.add("completed");
            }
        };
    }

    @Test
    public void bannerShowsItsMraidAdInTheContainerAndReportsTheImpression() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdManager.getINSTANCE().showBanner(activity, container, new Ad(Ad.TYPE.BANNER, "banner-mraid")).subscribe(recorder());
        ((IAdView) stream.get(0)).onResume();
        // The view is resumed and its loading finished before the loaded marker is awaited.
        StandIn.finishLoading(stream.get(0));
        StandIn.until(() -> stream.size() == 2);
        assertNull(stream.get(1));
        assertTrue(container.getChildAt(0) instanceof MRAIDView);
        standIn.report("impression banner-mraid privito mt-banner-mraid-");
        // Still two entries: the impression adds no item and doesn't end the stream.
        assertEquals(2, stream.size());
    }

    @Test
    public void interstitialLoadsShowsInMraidActivityAndClosingCompletesTheStream() throws Exception {
        AdManager.getINSTANCE().showInterstial(activity, new Ad(Ad.TYPE.INTERSTITIAL, "interstitial-html")).subscribe(recorder());
        // Unlike the banner, no loading step is run here before the loaded marker is awaited.
        StandIn.until(() -> stream.size() == 2);
        assertNull(stream.get(1));
        ((IAdView) stream.get(0)).show();
        // Robolectric only records the started intent, so the test builds MraidActivity from it
        // itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MraidActivity.class.getName(), intent.getComponent().getClassName());
        MraidActivity shown = Robolectric.buildActivity(MraidActivity.class, intent).setup().get();
        StandIn.finishPage(shown.getWindow().getDecorView());
        standIn.report("impression interstitial-html privito mt-interstitial-html-");
        assertEquals(2, stream.size());

        // The close button, beside the MRAID view.
        ((ViewGroup) StandIn.find(shown.getWindow().getDecorView(), MRAIDView.class).getParent()).getChildAt(1).performClick();
        // Clicking close ends the stream through onCompleted, not onError.
        StandIn.until(() -> stream.size() == 3);
        assertEquals("completed", stream.get(2));
    }

    @Test
    public void isAvailableFollowsTheSetting() {
        Context app = RuntimeEnvironment.getApplication();
        // Settings are initialised on the application context before availability is read; with
        // the default settings, ads are available.
        SettingsManager.getINSTANCE().init(app);
        assertTrue(AdManager.getINSTANCE().isAvailable());
        // commit writes synchronously, and isAvailable is expected to see the change without
        // another init.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("enabled_ads", false).commit();
        assertFalse(AdManager.getINSTANCE().isAvailable());
    }
}
