/*
 * Exercises the static starters of CallbackService under Robolectric against the StandIn ad
 * server. Each test calls a starter, then reported checks that a service intent was queued, and
 * StandIn runs the queued intents through CallbackService and waits until the server logs a record
 * with the expected prefix. setUp must run first: it clears the "native" unit's key, starts the
 * server and points the handshake URL at it. tearDown stops the server and clears the key again.
 */
package com.privito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.privito.sdk.banner.StandIn;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallbackServiceTest {

    private static final String UNIT = "native";

    private final Application context = RuntimeEnvironment.getApplication();
    private final StandIn standIn = new StandIn(UNIT);

    @Before
    public void setUp() throws Exception {
        standIn.start();
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    /** Checks that the starter started the service, runs it as the system does and waits for the record. */
    private String reported(String prefix) throws Exception {
        // peekNextStartedService leaves the intent queued, so report can still take it and run it.
        assertNotNull(shadowOf(context).peekNextStartedService());
        return standIn.report(prefix);
    }

    @Test
    public void impressionIsReportedThenItsUrlsAreFetched() throws Exception {
        CallbackService.startImpressionService(context, UNIT, BannerType.NATIVE, "privito", "mt-1",
                Arrays.asList(standIn.server.baseUrl() + "/track/a/impression", "",
                        standIn.server.baseUrl() + "/track/b/impression"));

        // The prefix holds the event name, unit, network name and token; the request body follows
        // as JSON.
        String report = reported("impression " + UNIT + " privito mt-1 ");
        // The record's JSON starts at its first brace, so everything before that is cut off before
        // parsing.
        assertEquals(UNIT, new JSONObject(report.substring(report.indexOf('{')))
                .getJSONObject("adPlace").getString("id"));
        standIn.report("GET /track/b/impression");
        // indexOf gives -1 for a missing record, so this fails unless the /track/a fetch was
        // logged, and logged after the impression itself.
        assertTrue(standIn.server.records().indexOf(report) < standIn.server.records().indexOf("GET /track/a/impression"));
    }

    @Test
    public void clickVideoCompletedAndClientAdStatusAreReported() throws Exception {
        CallbackService.startClickService(context, UNIT, BannerType.NATIVE, "privito", "mt-2",
                Collections.singletonList(standIn.server.baseUrl() + "/track/a/click"));
        reported("click " + UNIT + " privito mt-2 ");
        standIn.report("GET /track/a/click");

        CallbackService.startVideoCompletedService(context, UNIT, BannerType.NATIVE, "privito", "mt-3");
        reported("videoCompleted " + UNIT + " privito mt-3 ");

        // For an external network, the AdapterStatus name comes after the token in the record, as
        // in "admob mt-4 EMPTY".
        CallbackService.startExternalNetworkService(context, UNIT, BannerType.NATIVE, "admob", "mt-4",
                AdapterStatus.EMPTY);
        reported("reportClientAd " + UNIT + " admob mt-4 EMPTY ");
    }
}
