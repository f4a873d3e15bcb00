package com.privito.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.CallbackService;
import com.privito.sdk.Privito;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.banner.HandshakeStorage;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StoryCardNativeAdView;
import com.privito.sdk.banner.VideoAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.adcolony.AdColonyMediation;
import com.privito.sdk.mediation.applovin.ApplovinMediation;
import com.privito.sdk.mediation.chartboost.ChartboostMediation;
import com.privito.sdk.mediation.nativex.NativeXMediation;
import com.privito.sdk.mediation.vungle.VungleMediation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStub;

/**
 * AppLovin, Chartboost, AdColony, Vungle and NativeX ads through the public ad classes and the
 * stand-in server's GET_CLIENT_AD units, as an app that registered the five networks runs them.
 * The stand-in SDKs keep static state within a sandbox, so each unit is used by one test only.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientNetworks2Test {

    private static final String[] UNITS = {"applovin-interstitial", "applovin-native", "chartboost-interstitial",
            "chartboost-video", "chartboost-missing-id", "adcolony-video", "vungle-video", "nativex-interstitial",
            "nativex-video"};

    private final Application context = RuntimeEnvironment.getApplication();
    private AdServerStub server;
    private Activity activity;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        forgetUnits();
        server = new AdServerStub(0);
        server.start();
        EndpointMap.setHandshakeUrl(server.baseUrl());
        // As the app's start does.
        Privito.addMediationAdapter(new ApplovinMediation());
        Privito.addMediationAdapter(new ChartboostMediation());
        Privito.addMediationAdapter(new AdColonyMediation());
        Privito.addMediationAdapter(new VungleMediation());
        Privito.addMediationAdapter(new NativeXMediation());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        forgetUnits();
    }

    /** The storage is process-wide: leave the units with no key and no do-not-disturb. */
    private static void forgetUnits() throws Exception {
        for (String unit : UNITS) {
            KeyExpiry none = new KeyExpiry.KeyExpiryBuilder(new JSONObject("{\"key\":\"\",\"ttl\":0}")).build();
            HandshakeStorage.getInstance().putAdUnitSettings(unit, none, null, null);
        }
    }

    /** What the app hears, one word per call. */
    private static class Events implements AdEventCallback {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onAdOpened() {
            heard.add("opened");
        }

        @Override
        public void onAdFailed(ResponseStatus status) {
            heard.add("failed " + status);
        }

        @Override
        public void onAdClicked() {
            heard.add("clicked");
        }

        @Override
        public void onAdClosed() {
            heard.add("closed");
        }

        @Override
        public void onAdCompleted() {
            heard.add("completed");
        }
    }

    /** Idles the main looper (running the services started meanwhile) until the app heard the event. */
    private void awaitEvent(String event) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (events.heard.contains(event)) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no " + event + " in " + events.heard);
    }

    /** Runs the intents sent to CallbackService, as the system runs the service. */
    private void runStartedServices() {
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            Robolectric.buildService(CallbackService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Waits for the server's record of a report, idling the main looper meanwhile. */
    private String awaitRecord(String prefix) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            String record = server.awaitRecord(prefix, 10);
            if (record != null) {
                return record;
            }
        }
        throw new AssertionError("no record " + prefix + " in " + server.records());
    }

    private void tap(String tag) {
        activity.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads a unit's ad, shows it over the resumed activity and closes it, as the app and its user do. */
    private void loadShowAndClose(String unit, String network, boolean video, String... heard) throws Exception {
        events.heard.clear();
        InterstitialAd interstitial = video ? null : new InterstitialAd(activity, unit, events);
        VideoAd videoAd = video ? new VideoAd(activity, unit, events) : null;
        if (video) {
            videoAd.loadAd();
        } else {
            interstitial.loadAd();
        }
        awaitEvent("loaded");
        // "reportClientAd <unit> <network> <token> <status> <body>"
        assertEquals("OK", awaitRecord("reportClientAd " + unit + " " + network + " mt-" + unit + "-").split(" ")[4]);

        if (video) {
            videoAd.showAd();
        } else {
            interstitial.showAd();
        }
        awaitEvent("opened");
        awaitRecord("impression " + unit + " " + network + " mt-" + unit + "-");
        tap("close");
        awaitEvent("closed");
        if (events.heard.contains("completed")) {
            awaitRecord("videoCompleted " + unit + " " + network + " mt-" + unit + "-");
        }
        assertEquals(unit, Arrays.asList(heard), events.heard);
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

    /** One adapter serves both formats; the stand-in's ads are videos either way. */
    @Test
    public void nativeXInterstitialAndVideoLoadShowCompleteAndClose() throws Exception {
        loadShowAndClose("nativex-interstitial", "nativex", false, "loaded", "opened", "completed", "closed");
        loadShowAndClose("nativex-video", "nativex", true, "loaded", "opened", "completed", "closed");
    }

    @Test
    public void applovinNativeLoadsRendersCountsItsImpressionAndClick() throws Exception {
        NativeAdView card = StoryCardNativeAdView.BUILDER.createAdView(activity, null, null);
        activity.setContentView(card, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        NativeAd ad = new NativeAd(activity, "applovin-native", card, events);
        ad.onActivityResumed();
        ad.loadAd();
        awaitEvent("loaded");
        awaitRecord("reportClientAd applovin-native applovin mt-applovin-native-");

        ad.showAd();
        assertEquals("AppLovin stand-in ad", card.getTitleView().getText().toString());
        // The impression counts once the card has stayed in sight for the impression time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        awaitEvent("opened");
        awaitRecord("impression applovin-native applovin mt-applovin-native-");
        View callToAction = card.getCallToActionView();
        callToAction.performClick();
        awaitEvent("clicked");
        awaitRecord("click applovin-native applovin mt-applovin-native-");
        assertEquals(Arrays.asList("loaded", "opened", "clicked"), events.heard);
    }

    @Test
    public void chartboostCommandWithoutLocationIsRefusedAndTheChainMovesOn() throws Exception {
        new InterstitialAd(activity, "chartboost-missing-id", events).loadAd();
        awaitEvent("loaded");
        assertEquals(Arrays.asList("loaded"), events.heard);
    }
}
