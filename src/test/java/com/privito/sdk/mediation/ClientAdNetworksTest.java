package com.privito.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.FeedCardNativeAdView;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StandIn;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.mraid.MRAIDView;
import com.privito.sdk.mediation.admob.AdMobMediation;
import com.privito.sdk.mediation.facebook.FacebookMediation;
import com.privito.sdk.mediation.mopub.MopubMediation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each network's GET_CLIENT_AD units of the stand-in server, driven through the public ad classes
 * as an app does: the network's adapter loads, shows and reports a click, and the SDK reports the
 * client ad's status, the impression and the click to the server.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ClientAdNetworksTest {

    /**
     * "{0}" names each run by its network.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> networks() {
        return Arrays.asList(new Object[][]{
                {"admob", new String[]{"admob-native", "admob-native-content"}},
                {"facebook", new String[]{"facebook-native"}},
                {"mopub", new String[]{"mopub-native"}}});
    }

    private final String network;
    private final String[] nativeUnits;
    private final StandIn standIn;
    private Activity activity;

    public ClientAdNetworksTest(String network, String[] nativeUnits) {
        this.network = network;
        this.nativeUnits = nativeUnits;
        // Each network gets its native units plus three more; "admob" gives admob-native,
        // admob-native-content, admob-banner, admob-interstitial and admob-missing-id.
        List<String> units = new ArrayList<>(Arrays.asList(nativeUnits));
        units.addAll(Arrays.asList(network + "-banner", network + "-interstitial", network + "-missing-id"));
        standIn = new StandIn(units.toArray(new String[0]));
    }

    @Before
    public void setUp() throws Exception {
        standIn.start();
        // As the app's start does.
        Privito.addMediationAdapter(new AdMobMediation());
        // All three adapters are registered on every run, so each network's units are served while
        // the other networks are registered too.
        Privito.addMediationAdapter(new FacebookMediation());
        Privito.addMediationAdapter(new MopubMediation());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    /**
     * Runs each service intent the ad started, as the system would, then checks that the server
     * heard the client ad's OK status, the impression and the click.
     */
    private void assertReported(String unit) throws Exception {
        // The returned line reads "reportClientAd <unit> <network> <token> <status> ..."; the
        // whole line is the assertion message, so a failed status shows its body.
        String status = standIn.report("reportClientAd " + unit + " ");
        assertEquals(status, "OK", status.split(" ")[4]);
        String token = status.split(" ")[3];
        // Tokens are "mt-<unit>-" followed by a part that changes, so only the prefix is checked.
        assertTrue(token.startsWith("mt-" + unit + "-"));
        // The impression and click reports must carry the same network and token as the status
        // report.
        standIn.report("impression " + unit + " " + status.split(" ")[2] + " " + token + " ");
        standIn.report("click " + unit + " " + status.split(" ")[2] + " " + token + " ");
    }

    @Test
    public void bannerLoadsShowsAndReportsItsClick() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        StandardAd ad = new StandardAd(activity, container, network + "-banner", standIn);
        ad.onActivityResumed();
        ad.loadAd();
        standIn.await("loaded");
        standIn.await("opened");
        // The network's view holds the network's placeholder banner.
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        standIn.await("clicked");
        assertReported(network + "-banner");
        ad.onActivityDestroyed();
    }

    @Test
    public void interstitialLoadsShowsAndReportsItsClick() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, network + "-interstitial", standIn);
        ad.loadAd();
        standIn.await("loaded");
        ad.showAd();
        standIn.await("opened");
        // The interstitial shows in a dialog whose content's first child is the network's view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        standIn.await("clicked");
        assertReported(network + "-interstitial");
        ad.onActivityDestroyed();
    }

    @Test
    public void nativeAdLoadsShowsAndReportsItsClick() throws Exception {
        for (String unit : nativeUnits) {
            // Events are cleared for each unit so the awaits below see only this unit's events,
            // not the previous unit's.
            standIn.events.clear();
            // A fresh card for each unit; a card is not reused across ads.
            NativeAdView view = FeedCardNativeAdView.BUILDER.createAdView(activity, null, null);
            activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            // A host may hold more than its card: every child must stay in the ad.
            View extra = new View(activity);
            view.addView(extra);
            NativeAd ad = new NativeAd(activity, unit, view, standIn);
            ad.onActivityResumed();
            ad.loadAd();
            standIn.await("loaded");
            ad.showAd();
            // Long enough for the impression tracker's visible time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            standIn.await("opened");
            assertEquals("Placeholder ad " + unit + "-id", view.getTitleView().getText().toString());
            // Both the title and the extra child must still be attached, so wrapping the card in
            // the network's view must keep all of its children.
            assertTrue(view.getTitleView().isAttachedToWindow() && extra.isAttachedToWindow());
            // MoPub takes clicks on the whole ad view, the others on its asset views.
            ("mopub".equals(network) ? view : view.getCallToActionView()).performClick();
            standIn.await("clicked");
            assertReported(unit);
            ad.onActivityDestroyed();
        }
    }

    /**
     * The network's config refuses a GET_CLIENT_AD without its id, so the chain moves on to the
     * unit's next command, an MRAID banner.
     */
    @Test
    public void missingAdUnitIdIsRefusedAndTheChainMovesOn() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        StandardAd ad = new StandardAd(activity, container, network + "-missing-id", standIn);
        ad.onActivityResumed();
        ad.loadAd();
        StandIn.finishLoading(ad);
        standIn.await("loaded");
        // The container holds the MRAID banner from the unit's next command, not a network view.
        assertTrue(container.getChildAt(0) instanceof MRAIDView);
        ad.onActivityDestroyed();
    }
}
