/*
 * Sends real mediation, handshake and getAd requests from the SDK to a standIn server started for
 * each test with the ad-unit ids in UNITS. Each test then checks the request bodies the server
 * recorded and the parsed replies. Requests run on a separate thread through offMain, apart from
 * the first test, which loads through AdLoader. Handshake keys persist across requests for a unit
 * in the HandshakeStorage singleton, and several tests depend on that: they reuse a key, lose it
 * after an error reply, or are blocked by do-not-disturb. The last test sets process-wide user
 * data on Privito and resets the user fields in a finally block.
 */
package com.privito.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.HandshakeStorage;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.banner.StandIn;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.Gender;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.response.MediationClient;
import com.privito.sdk.network.response.MediationResponse;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    /**
     * The server is started with these unit ids. Each test uses the unit whose replies it checks,
     * for example "dnd" for do-not-disturb.
     */
    private static final String[] UNITS = {"fallthrough", "banner-mraid", "dnd", "server-native"};

    private final Context context = RuntimeEnvironment.getApplication();
    private final StandIn standIn = new StandIn(UNITS);

    @Before
    public void setUp() throws Exception {
        standIn.start();
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    /** Runs a request off the main thread (the device profile needs the main looper) and returns its result. */
    private static <T> T offMain(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        StandIn.until(task::isDone);
        try {
            return task.get(1, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Rethrowing the cause lets tests catch NetworkException or IOException directly
            // instead of ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    private MediationResponse mediation(final String unit) throws Exception {
        return offMain(new Callable<MediationResponse>() {
            @Override
            public MediationResponse call() throws Exception {
                // Each call builds a new BannerRequest, so a second request for the same unit
                // differs only by what HandshakeStorage kept.
                return (MediationResponse) new BannerRequest(unit, BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50).send(context);
            }
        });
    }

    private static JSONObject body(String record) throws Exception {
        // A record is a label followed by its JSON body, for example a "handshake fallthrough"
        // prefix, so the body is parsed from the first '{'.
        return new JSONObject(record.substring(record.indexOf('{')));
    }

    @Test
    public void mediationShakesHandsThenRunsTheCommandListInOrder() throws Exception {
        // MediationClient is a Loadable here and runs through AdLoader, which covers the path from
        // the worker to the callback.
        final MediationClient client = new MediationClient(context,
                new BannerConfig("fallthrough", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50));
        // A one-element array lets the anonymous callback set a flag that the test thread can
        // read.
        final boolean[] completed = new boolean[1];
        AdLoader loader = new AdLoader("test-loader");
        loader.startLoading(client, new AdLoader.LoadCallback() {
            @Override
            public void onLoadCompleted(AdLoader.Loadable loadable) {
                completed[0] = true;
            }

            @Override
            public void onLoadCanceled(AdLoader.Loadable loadable) {
            }

            @Override
            public void onLoadError(AdLoader.Loadable loadable, IOException e) {
                // An error fails the test right away instead of letting until run to its limit.
                throw new AssertionError(e);
            }
        });
        StandIn.until(() -> completed[0]);
        loader.release();
        assertTrue(completed[0]);

        List<String> records = standIn.server.records();
        // Record 0 is the handshake and record 1 the mediation request, so the handshake has to
        // come first.
        assertTrue(records.get(0).startsWith("handshake fallthrough "));
        assertEquals("STANDARD", body(records.get(0)).getJSONObject("adPlace").getString("type"));
        JSONObject sent = body(records.get(1));
        assertEquals("fallthrough", sent.getJSONObject("adPlace").getString("id"));
        assertEquals(320, sent.getJSONObject("adPlace").getJSONObject("size").getInt("w"));
        // The key sent with the mediation request is the one HandshakeStorage saved from the
        // handshake reply.
        assertEquals(HandshakeStorage.getInstance().getHandshake("fallthrough").getKey(),
                sent.getJSONObject("handshake").getString("key"));

        MediationResponse response = client.getResponse();
        assertEquals(ResponseStatus.OK, response.getStatus());
        assertEquals(60, response.getRefreshIntervalSeconds());
        List<MediationCommand> commands = response.getCommands();
        assertEquals(2, commands.size());
        // The server's list arrives in order: a server-ad command with request data "no-fill"
        // first, then a show command from the privito network whose HTML links to the unit's
        // landing path.
        assertEquals("no-fill", ((ServerAdCommand) commands.get(0)).getRequestData());
        ShowAdCommand show = (ShowAdCommand) commands.get(1);
        assertEquals("privito", show.getAdNetworkId());
        assertTrue(show.getHtml().contains(standIn.server.baseUrl() + "/landing/fallthrough"));
        assertTrue(show.getMediationToken().startsWith("mt-fallthrough-"));
        // Both commands of one reply carry the same mediation token.
        assertEquals(show.getMediationToken(), commands.get(0).getMediationToken());
    }

    @Test
    public void aStoredValidKeyIsSentBackWithoutAnotherHandshake() throws Exception {
        mediation("banner-mraid");
        String key = HandshakeStorage.getInstance().getHandshake("banner-mraid").getKey();
        // Clearing the records leaves only the second request's records to inspect.
        standIn.server.clearRecords();

        assertEquals(ResponseStatus.OK, mediation("banner-mraid").getStatus());
        // A valid stored key skips the handshake and is sent as it is.
        assertTrue(standIn.records("handshake").isEmpty());
        assertEquals(key, body(standIn.records("mediation").get(0)).getJSONObject("handshake").getString("key"));
    }

    @Test
    public void anErrorReplyClearsTheKeySoTheNextRequestShakesHandsAgain() throws Exception {
        mediation("banner-mraid");
        // After forgetKeys the server no longer accepts the key that was stored earlier.
        standIn.server.forgetKeys();

        // The rejected key gives ERROR and removes the stored key. The one handshake recorded so
        // far is the first request's.
        assertEquals(ResponseStatus.ERROR, mediation("banner-mraid").getStatus());
        assertFalse(HandshakeStorage.getInstance().hasValidHandshake("banner-mraid"));
        assertEquals(1, standIn.records("handshake").size());

        assertEquals(ResponseStatus.OK, mediation("banner-mraid").getStatus());
        // The third request has to shake hands again, which makes two handshakes in total.
        assertEquals(2, standIn.records("handshake").size());
    }

    @Test
    public void doNotDisturbStopsRequestsForThatUnit() throws Exception {
        // The first request to "dnd" succeeds, and its reply puts that unit into do-not-disturb.
        assertEquals(ResponseStatus.OK, mediation("dnd").getStatus());
        standIn.server.clearRecords();
        try {
            // The second request fails with NetworkException before anything is sent, so the
            // server records nothing.
            mediation("dnd");
            fail("request sent during do-not-disturb");
        } catch (NetworkException expected) {
            assertTrue(standIn.server.records().isEmpty());
        }
        // Do-not-disturb covers only "dnd"; other units still get OK.
        assertEquals(ResponseStatus.OK, mediation("banner-mraid").getStatus());
    }

    @Test
    public void serverAdIsFetchedByItsRequestData() throws Exception {
        final BannerConfig config = new BannerConfig("server-native", BannerType.NATIVE);
        // The third argument comes back as the banner's mediation token and is sent as
        // mediationToken. The fourth is the request data the server looks the ad up by.
        final GetAdCall call = new GetAdCall(context, config, "tok-1", "server-native");
        offMain(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                call.load();
                return null;
            }
        });
        ShowAdCommand banner = call.getBanner();
        assertEquals("tok-1", banner.getMediationToken());
        assertNotNull(banner.getNativeData());
        JSONObject sent = body(standIn.records("getAd").get(0));
        assertEquals("server-native", sent.getJSONObject("adPlace").getString("id"));
        assertEquals("tok-1", sent.getString("mediationToken"));

        try {
            offMain(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // For request data "no-fill" the server's getAd reply is EMPTY, and load has
                    // to throw IOException instead of returning an ad.
                    new GetAdCall(context, config, "tok-2", "no-fill").load();
                    return null;
                }
            });
            fail("an EMPTY getAd reply gave an ad");
        } catch (IOException expected) {
            // no ad for an unknown requestData
        }
    }

    @Test
    public void userDataAndAvailableNetworksGoIntoTheInventory() throws Exception {
        Privito.setUserGender(Gender.FEMALE);
        // Calendar months start at zero, so month 4 has to appear as 05 in the birthday that is
        // sent.
        Privito.setUserBirthday(new GregorianCalendar(1990, 4, 17).getTime());
        Privito.setUserInterests(Arrays.asList("sailing", "chess"));
        // One network is reported available and one is not; only the first may appear in
        // clientAdapters.
        Privito.addMediationAdapter(config("Stand-In-Net", true));
        Privito.addMediationAdapter(config("absent-net", false));
        Locale locale = Locale.getDefault();
        // The assertions expect the birthday written in ASCII digits, so setting an Arabic default
        // locale checks that the formatting does not follow the default locale.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            mediation("banner-mraid");
        } finally {
            Locale.setDefault(locale);
            Privito.setUserGender(null);
            Privito.setUserBirthday(null);
            Privito.setUserInterests(null);
        }
        JSONObject inventory = body(standIn.records("mediation").get(0)).getJSONObject("inventory");
        JSONObject user = inventory.getJSONObject("user");
        assertEquals("FEMALE", user.getString("gender"));
        assertEquals("1990-05-17", user.getString("birthday"));
        // The interests keep the order in which they were set.
        assertEquals("[\"sailing\",\"chess\"]", user.getJSONArray("interests").toString());
        String adapters = inventory.getJSONObject("sdk").getJSONArray("clientAdapters").toString();
        // The available network's name is sent lower-cased, and the unavailable one is left out.
        assertTrue(adapters.contains("\"stand-in-net\"") && !adapters.contains("absent-net"));
        assertEquals(Privito.sdkVersion(), inventory.getJSONObject("sdk").getString("version"));
    }

    /** A network config that only has names and availability; it builds no adapters. */
    private static MediationConfig config(final String name, final boolean available) {
        // A dynamic proxy that answers only names, name and available. Any other call throws
        // UnsupportedOperationException, so the test fails if the SDK asks the config for anything
        // else.
        return (MediationConfig) Proxy.newProxyInstance(MediationConfig.class.getClassLoader(),
                new Class<?>[]{MediationConfig.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "names": return Collections.singletonList(name);
                        case "name": return name;
                        case "available": return available;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
