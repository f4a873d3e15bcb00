/*
 * Runs interstitial and video ads of five mediation networks through InterstitialAd and VideoAd,
 * and an AppLovin native ad through NativeAd, checking the ordered events the StandIn heard and
 * the reports its server received. setUp registers the five adapters with Privito before each test
 * builds its activity. loadShowAndClose carries an ad from load through show to a tap on its close
 * view, reporting the client ad status, the impression and any completion. One test builds
 * AdColony video adapters directly with Heard listeners to check the results each zone gets.
 */
package com.privito.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StandIn;
import com.privito.sdk.banner.StoryCardNativeAdView;
import com.privito.sdk.banner.VideoAd;
import com.privito.sdk.mediation.adcolony.AdColonyMediation;
import com.privito.sdk.mediation.applovin.ApplovinMediation;
import com.privito.sdk.mediation.chartboost.ChartboostMediation;
import com.privito.sdk.mediation.nativex.NativeXMediation;
import com.privito.sdk.mediation.vungle.VungleMediation;
import com.jirbo.adcolony.AdColony;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AppLovin, Chartboost, AdColony, Vungle and NativeX ads through the public ad classes and the
 * stand-in server's GET_CLIENT_AD units, as an app that registered the five networks runs them.
 * The stand-in SDKs keep static state within a sandbox, so each unit is used by one test only.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientNetworks2Test {

    /**
     * The StandIn is built with exactly these unit names, and every unit a test here loads comes
     * from this list.
     */
    private static final String[] UNITS = {"applovin-interstitial", "applovin-native", "chartboost-interstitial",
            "chartboost-video", "chartboost-missing-id", "adcolony-video", "vungle-video", "nativex-interstitial",
            "nativex-video"};

    private final StandIn standIn = new StandIn(UNITS);
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn.start();
        // As the app's start does.
        Privito.addMediationAdapter(new ApplovinMediation());
        Privito.addMediationAdapter(new ChartboostMediation());
        Privito.addMediationAdapter(new AdColonyMediation());
        Privito.addMediationAdapter(new VungleMediation());
        Privito.addMediationAdapter(new NativeXMediation());
        // The activity is built after the adapters are registered, so every ad created from it can
        // find its network's adapter.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    /**
     * Finds the view by its tag under the activity's content root, clicks it, then idles the main
     * looper so callbacks posted by the click, such as the close event, run before the caller
     * awaits them.
     */
    private void tap(String tag) {
        activity.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads a unit's ad, shows it over the resumed activity and closes it, as the app and its user do. */
    private void loadShowAndClose(String unit, String network, boolean video, String... heard) throws Exception {
        standIn.events.clear();
        // The video flag picks the one ad that is built; the other stays null and every later
        // branch tests the same flag.
        InterstitialAd interstitial = video ? null : new InterstitialAd(activity, unit, standIn);
        VideoAd videoAd = video ? new VideoAd(activity, unit, standIn) : null;
        if (video) {
            videoAd.loadAd();
        } else {
            interstitial.loadAd();
        }
        // Blocks until the StandIn hears "loaded"; the status report that follows is matched on a
        // prefix ending in "mt-<unit>-", and field 4 of the report must read OK.
        standIn.await("loaded");
        // "reportClientAd <unit> <network> <token> <status> <body>"
        assertEquals("OK", standIn.report("reportClientAd " + unit + " " + network + " mt-" + unit + "-").split(" ")[4]);

        if (video) {
            videoAd.showAd();
        } else {
            interstitial.showAd();
        }
        standIn.await("opened");
        // The impression is reported once the ad has opened, before the close tap.
        standIn.report("impression " + unit + " " + network + " mt-" + unit + "-");
        tap("close");
        standIn.await("closed");
        // A completion report is looked for only when "completed" was heard, so an interstitial
        // without a video skips it, while nativex-interstitial, whose ads are videos, does not.
        if (standIn.events.contains("completed")) {
            standIn.report("videoCompleted " + unit + " " + network + " mt-" + unit + "-");
        }
        // Comparing the whole list checks both the order and that no other event, such as a
        // failure or a click, was heard; the unit name labels a mismatch.
        assertEquals(unit, Arrays.asList(heard), standIn.events);
    }

    @Test
    public void applovinInterstitialLoadsShowsAndCloses() throws Exception {
        loadShowAndClose("applovin-interstitial", "applovin", false, "loaded", "opened", "closed");
    }

    @Test
    public void chartboostInterstitialLoadsShowsAndCloses() throws Exception {
        loadShowAndClose("chartboost-interstitial", "chartboost", false, "loaded", "opened", "closed");
    }

    @Test
    public void chartboostVideoLoadsShowsCompletesAndCloses() throws Exception {
        loadShowAndClose("chartboost-video", "chartboost", true, "loaded", "opened", "completed", "closed");
    }

    @Test
    public void adColonyVideoLoadsShowsCompletesAndCloses() throws Exception {
        loadShowAndClose("adcolony-video", "adcolony", true, "loaded", "opened", "completed", "closed");
    }

    @Test
    public void vungleVideoLoadsShowsCompletesAndCloses() throws Exception {
        loadShowAndClose("vungle-video", "vungle", true, "loaded", "opened", "completed", "closed");
    }

    /**
     * One adapter serves both formats; the stand-in's ads are videos either way. The first load
     * comes while the stand-in's session is still being created.
     */
    @Test
    public void nativeXInterstitialAndVideoLoadShowCompleteAndClose() throws Exception {
        loadShowAndClose("nativex-interstitial", "nativex", false, "loaded", "opened", "completed", "closed");
        // This second load runs after the first has already completed, so it no longer arrives
        // while the session is being created.
        loadShowAndClose("nativex-video", "nativex", true, "loaded", "opened", "completed", "closed");
    }

    /** What an adapter tells the chain; a load result comes with its zone's status at that time. */
    private static class Heard implements MediationListener {
        /**
         * Filled in the order the adapter calls the listener, so the assertions check order as
         * well as content.
         */
        final List<String> events = new ArrayList<>();
        final String zone;

        Heard(String zone) {
            this.zone = zone;
        }

        @Override public void onStartLoad(NetworkTimeout timeout) { events.add("start"); }
        /**
         * Adds the zone's AdColony status at the moment of the callback, which yields, for
         * example, "loaded active" for a fresh zone or "loaded loading" for one still fetching.
         */
        @Override public void onBannerLoaded() { events.add("loaded " + AdColony.statusForZone(zone)); }
        @Override public void onFailedToLoad(AdapterStatus status) { events.add("failed " + status); }
        @Override public void onBannerShow() { events.add("shown"); }
        @Override public void onBannerClicked() { events.add("clicked"); }
        @Override public void onBannerClose() { events.add("closed"); }
        @Override public void onVideoComplete() { events.add("completed"); }
    }

    /**
     * A silent logger with debug mode off, enough for building adapters outside a mediation chain.
     */
    private static final MediationLogger LOGGER = new MediationLogger() {
        @Override public void debug(String message) { }
        @Override public void info(String message) { }
        @Override public void error(String message) { }
        @Override public void error(String message, Throwable throwable) { }
        @Override public boolean isDebugMode() { return false; }
    };

    /** An AdColony video adapter for the zone, built and loaded as the chain does. */
    private VideoMediationAdapter adColonyLoad(Heard heard) throws Exception {
        // allZoneIds holds only this adapter's zone, so each load configures just one zone.
        Map<String, String> params = new HashMap<>();
        params.put("appid", "stand-in-app");
        params.put("zoneid", heard.zone);
        params.put("allZoneIds", heard.zone);
        VideoMediationAdapter adapter = new AdColonyMediation().buildVideoAdAdapter(activity,
                new AdRequestData(params, null, new AdRequestData.UserProfile(null, null), null), false, heard,
                LOGGER);
        adapter.loadAd();
        return adapter;
    }

    @Test
    public void adColonyReportsOneResultPerLoadForItsOwnZoneAndNoneAfterDestroy() throws Exception {
        // first and second share zone-1, other has zone-2 alone, and gone's adapter on zone-3 is
        // destroyed straight after its load.
        Heard first = new Heard("zone-1"), second = new Heard("zone-1"), other = new Heard("zone-2"), gone = new Heard("zone-3");
        adColonyLoad(first);
        adColonyLoad(other);
        // Destroying right after loadAd must stop any result from reaching gone, which therefore
        // hears only "start".
        adColonyLoad(gone).onActivityDestroyed();
        // zone-1 is loading its ads when the second ad on it loads.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Loaded after a single main-looper task, while zone-1 is still busy; second hears no
        // "start" and one load result that shows the zone still loading.
        adColonyLoad(second);
        // Runs every remaining task so each adapter's pending result is delivered before the
        // assertions check that each listener got at most one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "loaded active"), first.events);
        assertEquals(Arrays.asList("loaded loading"), second.events);
        assertEquals(Arrays.asList("start", "loaded active"), other.events);
        assertEquals(Arrays.asList("start"), gone.events);
    }

    @Test
    public void applovinNativeLoadsRendersCountsItsImpressionAndClick() throws Exception {
        // The card is the content view at 300 pixels high, so it is laid out and on screen for the
        // impression tracker.
        NativeAdView card = StoryCardNativeAdView.BUILDER.createAdView(activity, null, null);
        activity.setContentView(card, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        NativeAd ad = new NativeAd(activity, "applovin-native", card, standIn);
        ad.onActivityResumed();
        ad.loadAd();
        standIn.await("loaded");
        // The client ad status is reported after the load and before showAd.
        standIn.report("reportClientAd applovin-native applovin mt-applovin-native-");

        ad.showAd();
        // showAd has already rendered the title, without any looper idling.
        assertEquals("AppLovin stand-in ad", card.getTitleView().getText().toString());
        // The impression counts once the card has stayed in sight for the impression time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        standIn.await("opened");
        standIn.report("impression applovin-native applovin mt-applovin-native-");
        View callToAction = card.getCallToActionView();
        callToAction.performClick();
        standIn.await("clicked");
        standIn.report("click applovin-native applovin mt-applovin-native-");
        // A native ad is never closed, so the events end with the click.
        assertEquals(Arrays.asList("loaded", "opened", "clicked"), standIn.events);
    }

    @Test
    public void chartboostCommandWithoutLocationIsRefusedAndTheChainMovesOn() throws Exception {
        // The refused Chartboost command adds no failure event: the only event is the load of the
        // unit's next command.
        new InterstitialAd(activity, "chartboost-missing-id", standIn).loadAd();
        standIn.await("loaded");
        assertEquals(Arrays.asList("loaded"), standIn.events);
    }
}
